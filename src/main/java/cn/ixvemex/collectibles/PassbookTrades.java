package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Lets players trade with merchants directly against the coins in their passbooks.
 *
 * <ul>
 *   <li>While a player has a {@link MerchantMenu} open, each server tick tops up the coin payment
 *       slots of the selected offer, drawing coins from the inventory, then Curios, then carried
 *       passbooks. Players with an open merchant menu are tracked in {@link #TRADING}.</li>
 *   <li>When the menu closes, coins left in the payment slots are given back to the player and
 *       loose coins are stored into the carried passbooks as far as they have room.</li>
 * </ul>
 *
 * The selected offer is read from the trade container's selection hint field, which is found once
 * by probing; if it cannot be found, coins are only kept on hand and no payment is filled.
 */
@EventBusSubscriber(modid = "collectibles")
public final class PassbookTrades {
    /** Reflective handles (found lazily): menu's internal trade container, and its selection hint. */
    private static Field tradeContainerField;
    /**
     * Set before the search runs, so the search happens at most once per server run; if no field
     * is found, tradeContainerField stays null and every later lookup returns null.
     */
    private static boolean fieldSearched;
    private static Field hintField;
    /**
     * Probing is limited to 64 attempts in total across all menus and players; after that,
     * hintField stays null and the selected offer is never known.
     */
    private static int probeTries;

    /** Players that had a merchant menu open and have not yet been settled. */
    private static final Map<UUID, Boolean> TRADING = new HashMap<>();

    private PassbookTrades() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Disconnecting players are dropped from tracking without moving any coins.
            if (player.hasDisconnected()) {
                TRADING.remove(player.getUUID());
                continue;
            }
            AbstractContainerMenu menu = player.containerMenu;
            if (menu instanceof MerchantMenu merchantMenu) {
                // Re-marked every tick while the menu is open, so a menu swap seen only by the
                // tick loop is still settled.
                TRADING.put(player.getUUID(), Boolean.TRUE);
                try {
                    fund(merchantMenu, player);
                } catch (StackOverflowError | RuntimeException e) {
                    // A failure here must never break the trade.
                    CollectiblesMod.LOGGER.debug("存折直付补款失败：{}", e.toString());
                }
            } else if (TRADING.remove(player.getUUID()) != null) {
                // Merchant menu gone without a close event: bank the loose coins.
                storeAllCoins(player);
            }
        }
    }

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        if (!(event.getContainer() instanceof MerchantMenu menu)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.hasDisconnected()) {
            // Leaving mid-trade: clear state but do not move any coins.
            TRADING.remove(player.getUUID());
        } else if (TRADING.remove(player.getUUID()) != null) {
            // Runs before storeAllCoins so coins returned from the payment slots have already been
            // given back when banking starts.
            sweepPayment(menu, player);
            // Bank loose coins into the carried passbooks as far as they have room.
            storeAllCoins(player);
        }
    }

    private static void fund(MerchantMenu menu, ServerPlayer player) {
        MerchantContainer container = tradeContainer(menu);
        if (container == null) {
            // Trade container not reachable: just keep some coins on hand.
            keepCashOnHand(player);
            return;
        }
        int index = selectionIndex(menu, container);
        if (index < 0) {
            // Selected offer unknown: fill no payment, just keep some coins on hand.
            keepCashOnHand(player);
            return;
        }
        MerchantOffers offers = menu.getOffers();
        // The hint can be stale or out of range for the current offer list; such ticks do nothing.
        if (offers.isEmpty() || index >= offers.size()) {
            return;
        }
        MerchantOffer offer = offers.get(index);
        // Only in-stock offers paid in coins within the stack cap are funded.
        if (offer == null || offer.isOutOfStock() || offer.getResult().isEmpty()) {
            return;
        }
        // A cost above the cap could not fit in one slot, so such offers are left to the player.
        int cap = VillagerRemap.coinStackCap();
        ItemStack costA = offer.getCostA();
        if (!GoldCoinItem.isCoin(costA) || costA.getCount() > cap) {
            return;
        }
        // Top up the selected offer's payment slots to its full cost.
        boolean changed = topUp(container, 0, costA.getCount(), player, cap);
        ItemStack costB = offer.getCostB();
        // A second cost that is not coins leaves slot 1 untouched, for the player to fill.
        if (GoldCoinItem.isCoin(costB) && costB.getCount() <= cap) {
            changed |= topUp(container, 1, costB.getCount(), player, cap);
        }
        if (changed) {
            // Only sent when a slot actually changed, to avoid resending every tick.
            menu.broadcastChanges();
        }
    }

    /**
     * Brings payment slot {@code slotIndex} to {@code target} coins, drawing missing coins from the
     * player or giving the excess back. Returns whether the slot changed.
     */
    private static boolean topUp(MerchantContainer container, int slotIndex, int target, Player player, int cap) {
        ItemStack current = container.getItem(slotIndex);

        int have;
        if (current.isEmpty()) {
            have = 0;
        } else if (!GoldCoinItem.isCoin(current)) {
            return false;
        } else {
            // Clamped so a huge coin total cannot overflow the int comparison with target.
            have = (int) Math.min(GoldCoinItem.total(current), Integer.MAX_VALUE);
        }

        if (have == target) {
            return false;
        }
        if (have < target) {
            // Draws only the shortfall. Example: have 3, target 10, took 4 leaves 7 in the slot.
            int took = takeCoins(player, target - have);
            if (took <= 0) {
                return false;
            }
            // The caller keeps target at or below cap, so pull normally fits; anything over the
            // cap goes back to the player.
            int pull = have + took;
            int keep = Math.min(pull, cap);
            // keep is at least took, which is positive here, so the count is never below 1.
            container.setItem(slotIndex, new ItemStack(ModItems.GOLD_COIN.get(), Math.max(1, keep)));
            if (pull > keep) {
                WalletService.give(player, (long) pull - keep);
            }
            return true;
        }
        // Example: have 12, target 8 sets the slot to 8 and gives 4 back.
        int excess = have - target;
        container.setItem(slotIndex,
                target <= 0 ? ItemStack.EMPTY : new ItemStack(ModItems.GOLD_COIN.get(), Math.min(target, cap)));
        WalletService.give(player, excess);
        return true;
    }

    /**
     * Takes up to {@code want} coins from the inventory, then Curios, then carried passbooks.
     * Returns how many were taken.
     */
    private static int takeCoins(Player player, int want) {
        if (want <= 0) {
            return 0;
        }
        // The drawing order is inventory, then Curios, then passbooks; each later source is asked
        // only for what is still missing.
        int got = WalletService.takeCoinsFromInventory(player, want);
        if (got < want) {
            got += CuriosBridge.consumeCoins(player, want - got);
        }
        if (got < want) {
            got += drainBooks(player, want - got);
        }
        // One wallet sync covers all sources, and only when something was taken.
        if (got > 0) {
            WalletService.syncWallet(player);
        }
        return got;
    }

    /** Empties coins left in the payment slots and gives them back to the player. */
    private static void sweepPayment(MerchantMenu menu, Player player) {
        MerchantContainer container = tradeContainer(menu);
        if (container == null) {
            return;
        }
        // Slots 0 and 1 are the two payment slots. A non-coin stack in them is left in place.
        for (int index : new int[] { 0, 1 }) {
            ItemStack stack = container.getItem(index);
            if (GoldCoinItem.isCoin(stack)) {
                int swept = (int) Math.min(GoldCoinItem.total(stack), Integer.MAX_VALUE);
                if (swept > 0) {
                    container.setItem(index, ItemStack.EMPTY);
                    WalletService.give(player, swept);
                }
            }
        }
    }

    /**
     * Moves loose coins from the inventory and Curios into the carried passbooks, as far as they
     * have room.
     */
    private static void storeAllCoins(ServerPlayer player) {
        if (!WalletService.hasPassbook(player)) {
            return;
        }
        // Limiting the take to free book room means refundBooks should store everything taken.
        int room = bookRoom(player);
        if (room <= 0) {
            return;
        }
        int cash = WalletService.physicalCoins(player);
        if (cash <= 0) {
            return;
        }
        int want = Math.min(cash, room);
        int taken = WalletService.takeCoinsFromInventory(player, want);
        if (taken < want) {
            taken += CuriosBridge.consumeCoins(player, want - taken);
        }
        if (taken > 0) {
            refundBooks(player, taken);
        }
        // Synced even when nothing moved.
        WalletService.syncWallet(player);
    }

    /**
     * Keeps up to two coin stacks of cash in the inventory by drawing from the carried passbooks;
     * whatever does not fit in the inventory goes back into the books.
     */
    private static void keepCashOnHand(Player player) {
        int cap = VillagerRemap.coinStackCap();
        // The target is two full stacks. Example: cap 64 while holding 100 coins gives missing 28.
        int missing = cap * 2 - WalletService.physicalCoins(player);
        if (missing <= 0) {
            return;
        }
        // Never asks for more than the bank holds.
        int drained = drainBooks(player, Math.min(missing, WalletService.bankCoins(player)));
        if (drained > 0) {
            long left = WalletService.giveCoinsToInventory(player, drained);
            if (left > 0) {
                // Coins that do not fit in the inventory go back to the books rather than being
                // lost.
                refundBooks(player, (int) Math.min(left, Integer.MAX_VALUE));
            }
            WalletService.syncWallet(player);
        }
    }

    /** The selected trade index, or -1 if it cannot be read. */
    private static int selectionIndex(MerchantMenu menu, MerchantContainer container) {
        // A try is counted even when probeHint returns early because the slots are full, so
        // repeated trading with a filled payment uses up tries.
        if (hintField == null && probeTries < 64) {
            probeTries++;
            try {
                probeHint(menu, container);
            } catch (Throwable ignored) {
                // No hint reading possible -> stay fail-safe (selectionIndex returns -1).
                return -1;
            }
        }
        if (hintField == null) {
            return -1;
        }
        try {
            // Returns whatever the field holds. The caller still checks it against the offer
            // count.
            return hintField.getInt(container);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Finds the single {@code int} field of {@link MerchantContainer} that
     * {@link MerchantMenu#setSelectionHint} writes, by setting the hint to a few values and checking
     * which field follows them. Only runs while both payment slots are empty; all int fields are
     * restored afterwards.
     */
    private static void probeHint(MerchantMenu menu, MerchantContainer container) {
        if (!paymentEmpty(container)) {
            return;   // probing would disturb a payment in the slots
        }
        List<Field> ints = new ArrayList<>();
        for (Field field : MerchantContainer.class.getDeclaredFields()) {
            // Every instance int field is a candidate. setSelectionHint is called four times for
            // each one.
            if (!Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                field.setAccessible(true);
                ints.add(field);
            }
        }
        // With fewer than two int fields, nothing is set and a later call probes again.
        if (ints.size() < 2) {
            return;
        }
        Map<Field, Integer> saved = new HashMap<>();
        for (Field field : ints) {
            try {
                saved.put(field, field.getInt(container));
            } catch (IllegalAccessException e) {
                return;   // unreadable field: stay fail-safe
            }
        }
        List<Field> candidates = new ArrayList<>();
        for (Field field : ints) {
            boolean matches = true;
            // A field matches only if it follows all of the values 0 to 3.
            for (int probe = 0; probe < 4; probe++) {
                menu.setSelectionHint(probe);
                try {
                    if (field.getInt(container) != probe) {
                        matches = false;
                        break;
                    }
                } catch (Throwable e) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                candidates.add(field);
            }
        }
        // Restore every int field the probes may have changed.
        for (Map.Entry<Field, Integer> entry : saved.entrySet()) {
            try {
                entry.getKey().setInt(container, entry.getValue());
            } catch (Throwable ignored) {
                // best effort
            }
        }
        // Exactly one match is required; if none or several match, the field stays unset.
        if (candidates.size() == 1) {
            hintField = candidates.get(0);
        }
        // 0 or >=2 matches: can't identify the hint field safely -> stay fail-safe (-1).
    }

    private static boolean paymentEmpty(MerchantContainer container) {
        return container.getItem(0).isEmpty() && container.getItem(1).isEmpty();
    }

    /**
     * The menu's internal {@link MerchantContainer} (not exposed publicly). Found by type rather
     * than name: the first instance field of that type.
     */
    private static MerchantContainer tradeContainer(MerchantMenu menu) {
        if (!fieldSearched) {
            fieldSearched = true;
            for (Field field : MerchantMenu.class.getDeclaredFields()) {
                // Matched by exact type and order of declaration, not by name; the first match
                // wins.
                if (!Modifier.isStatic(field.getModifiers())
                        && field.getType() == MerchantContainer.class) {
                    try {
                        field.setAccessible(true);
                        tradeContainerField = field;
                        break;
                    } catch (Throwable ignored) {
                        // A failed setAccessible is not retried, because fieldSearched is already
                        // true.
                        return null;
                    }
                }
            }
        }
        if (tradeContainerField == null) {
            return null;
        }
        try {
            return (MerchantContainer) tradeContainerField.get(menu);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Takes up to want coins out of the carried passbooks. Returns how many were taken. */
    private static int drainBooks(Player player, int want) {
        int taken = 0;
        // Books are drained in the order returned, so earlier books empty first.
        for (ItemStack stack : WalletService.carriedPassbooks(player)) {
            if (taken >= want) {
                break;
            }
            int have = BankPassbookItem.getCoins(stack);
            int take = Math.min(have, want - taken);
            if (take > 0) {
                BankPassbookItem.setCoins(stack, have - take);
                taken += take;
            }
        }
        if (taken > 0) {
            WalletService.syncWallet(player);
        }
        return taken;
    }

    /** Total free coin capacity left across the carried passbooks. */
    private static int bookRoom(Player player) {
        // Summed as long so many large books cannot overflow; the result is clamped to int.
        long room = 0;
        for (ItemStack stack : WalletService.carriedPassbooks(player)) {
            // An over-full book adds 0, not a negative amount. Example: max 1000 with books
            // holding 300 and 1200 gives room 700.
            room += Math.max(0, ModConfigs.bookMaxCoins() - BankPassbookItem.getCoins(stack));
        }
        return (int) Math.min(room, Integer.MAX_VALUE);
    }

    /** Credits amount into the carried passbooks; returns the leftover (0 = fully stored). */
    private static int refundBooks(Player player, int amount) {
        int left = amount;
        for (ItemStack stack : WalletService.carriedPassbooks(player)) {
            if (left <= 0) {
                break;
            }
            int have = BankPassbookItem.getCoins(stack);
            // Each book is filled up to bookMaxCoins in order. The amount that did not fit is
            // returned.
            int put = Math.min(Math.max(0, ModConfigs.bookMaxCoins() - have), left);
            if (put > 0) {
                BankPassbookItem.setCoins(stack, have + put);
                left -= put;
            }
        }
        // Syncs only if at least one coin was stored.
        if (left != amount) {
            WalletService.syncWallet(player);
        }
        return left;
    }
}
