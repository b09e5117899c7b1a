/*
 * Keeps a player's coin wealth in two forms: physical coins in the main inventory, offhand and
 * Curios slots, and the balances stored in carried passbooks. Payments take physical coins first
 * (inventory, offhand, then Curios through CuriosBridge) and fall back to passbooks in
 * `carriedPassbooks` order. Income goes into passbooks or the inventory depending on config and
 * capacity, and anything that still does not fit is dropped at the player's feet. Deposits,
 * payments and inventory changes call `syncWallet` so the open menus and Curios passbooks are
 * broadcast. Totals are summed as long and clamped to Integer.MAX_VALUE.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 统一的钱包服务：玩家每次支付都会遍历全部可容器（含 Curios）。
 */
public final class WalletService {
    /**
     * Above this many 64-coin stacks, `dropCoins` switches to dropping fewer, larger denomination
     * parts.
     */
    private static final int DROP_STACK_LIMIT = 40;
    /** 大量掉落时拆分的份数，避免掉落实体过多。 */
    private static final int BIG_DROP_PARTS = 20;

    private WalletService() {
    }

    /** 一次支付的来源拆分（用于记账/UI 提示）。 */
    public record Payment(int physical, int bank) {
        public int total() {
            return physical + bank;
        }

        public boolean fromBank() {
            return bank > 0;
        }
    }

    // ---------- 余额 ----------

    /** 物理金币总数（背包+副手+Curios，long 防溢出后钳制）。 */
    public static int physicalCoins(Player player) {
        // Adds the per-stack amount from GoldCoinItem.total over the main inventory and offhand,
        // then adds the Curios count from CuriosBridge.
        long total = 0L;
        for (ItemStack stack : player.getInventory().items) {
            if (GoldCoinItem.isCoin(stack)) {
                total += GoldCoinItem.total(stack);
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (GoldCoinItem.isCoin(stack)) {
                total += GoldCoinItem.total(stack);
            }
        }
        total += CuriosBridge.physicalCoins(player);
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /** 全部持有的存钱罐的总存款。 */
    public static int bankCoins(Player player) {
        long total = 0L;
        // Each carried passbook contributes its stored coins; the sum is clamped before it is
        // narrowed to int.
        for (ItemStack passbook : carriedPassbooks(player)) {
            total += BankPassbookItem.getCoins(passbook);
        }
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /** 物理 + 存款。 */
    public static int totalWealth(Player player) {
        return (int) Math.min((long) physicalCoins(player) + bankCoins(player), Integer.MAX_VALUE);
    }

    /**
     * Curios 中装备的第一本存钱罐，没有则返回 {@link ItemStack#EMPTY}。
     */
    public static ItemStack equippedPassbook(Player player) {
        // Looks only at Curios slots and ignores hands and inventory.
        for (ItemStack stack : CuriosBridge.stacksOf(player)) {
            if (stack.getItem() instanceof BankPassbookItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * “当前存钱罐”= {@link #carriedPassbooks(Player)} 中的第一本。
     * 没有存钱罐则返回 {@link ItemStack#EMPTY}。
     */
    public static ItemStack carriedPassbook(Player player) {
        List<ItemStack> books = carriedPassbooks(player);
        return books.isEmpty() ? ItemStack.EMPTY : books.get(0);
    }

    /** 所有持有的存钱罐（主手、副手、装备、背包依次排列），用于存取/取钱消费。 */
    public static List<ItemStack> carriedPassbooks(Player player) {
        // The selected hotbar stack is also an element of inv.items, so identity checks keep it
        // from being listed twice. Curios stacks that are the same objects as either hand are
        // skipped as well.
        List<ItemStack> out = new ArrayList<>();
        Inventory inv = player.getInventory();
        ItemStack held = inv.getSelected();
        if (held.getItem() instanceof BankPassbookItem) {
            out.add(held);
        }
        // Guards an empty offhand list before indexing it.
        ItemStack off = inv.offhand.isEmpty() ? ItemStack.EMPTY : inv.offhand.get(0);
        if (off.getItem() instanceof BankPassbookItem) {
            out.add(off);
        }
        for (ItemStack stack : CuriosBridge.stacksOf(player)) {
            if (stack.getItem() instanceof BankPassbookItem && stack != held && stack != off) {
                out.add(stack);
            }
        }
        for (ItemStack stack : inv.items) {
            if (stack != held && stack.getItem() instanceof BankPassbookItem) {
                out.add(stack);
            }
        }
        return out;
    }

    /**
     * 当前“装备中”的存钱罐（手持 + 装备，排除纯背包的）。
     */
    public static List<ItemStack> heldPassbooks(Player player) {
        // Unlike `carriedPassbooks`, this does not exclude Curios stacks that are also held in a
        // hand.
        List<ItemStack> held = new ArrayList<>(3);
        Inventory inv = player.getInventory();
        ItemStack main = inv.getSelected();
        if (main.getItem() instanceof BankPassbookItem) {
            held.add(main);
        }
        ItemStack off = inv.offhand.isEmpty() ? ItemStack.EMPTY : inv.offhand.get(0);
        if (off.getItem() instanceof BankPassbookItem) {
            held.add(off);
        }
        for (ItemStack stack : CuriosBridge.stacksOf(player)) {
            if (stack.getItem() instanceof BankPassbookItem) {
                held.add(stack);
            }
        }
        return held;
    }

    /**
     * 把 amount 直接计入指定存钱罐（不动物理金币）。存钱罐硬封顶至 {@link ModConfigs#bookMaxCoins()}。
     *
     * @return 溢出未装下的金额（满罐或容量不足时 > 0）。
     */
    public static long depositIntoPassbook(Player player, ItemStack book, long amount) {
        // Example: with a cap of 1000, a book holding 900 and 250 coins to deposit, room is 100,
        // 100 is stored and 150 is returned. A book already at or above the cap returns the full
        // amount and is not synced.
        if (amount <= 0L) {
            return 0L;
        }
        if (book.isEmpty() || !(book.getItem() instanceof BankPassbookItem)) {
            return amount;
        }
        long had = BankPassbookItem.getCoins(book);
        long room = Math.max(0L, ModConfigs.bookMaxCoins() - had);
        long deposited = Math.min(room, amount);
        if (deposited <= 0L) {
            return amount;
        }
        BankPassbookItem.setCoins(book, (int) Math.min(had + deposited, Integer.MAX_VALUE));
        syncWallet(player);
        return amount - deposited;
    }

    // ---------- 扣款（物理 → 存款自动兜底）----------

    public static boolean hasPassbook(Player player) {
        return !carriedPassbooks(player).isEmpty();
    }

    public static boolean canPay(Player player, int amount) {
        // Compares against the clamped total wealth, so any non-positive amount passes.
        return totalWealth(player) >= amount;
    }

    public static boolean pay(Player player, int amount) {
        return payDetailed(player, amount) != null;
    }

    /**
     * 真正付款：先物理金币，不足再扣存款。失败返回 {@code null}。
     *
     * @return 物理/存款拆分，供调用方记账与提示。
     */
    public static Payment payDetailed(Player player, int amount) {
        // Non-positive amounts succeed as an empty payment and nothing is touched.
        if (amount <= 0) {
            return new Payment(0, 0);
        }
        if (!canPay(player, amount)) {
            return null;
        }

        // Physical coins come first: the main inventory and offhand, then Curios for the
        // remainder.
        int physicalPaid = takeCoinsFromInventory(player, amount);
        if (physicalPaid < amount) {
            physicalPaid += CuriosBridge.consumeCoins(player, amount - physicalPaid);
        }
        int remaining = amount - physicalPaid;
        int bankPaid = 0;
        if (remaining > 0) {
            // Drains passbooks in `carriedPassbooks` order, each down to at most zero, until the
            // remainder is covered.
            for (ItemStack book : carriedPassbooks(player)) {
                if (remaining <= 0) {
                    break;
                }
                int had = BankPassbookItem.getCoins(book);
                int deducted = Math.min(had, remaining);
                if (deducted > 0) {
                    BankPassbookItem.setCoins(book, had - deducted);
                    remaining -= deducted;
                    bankPaid += deducted;
                }
            }
        }
        syncWallet(player);
        // Returns null if passbooks could not cover the rest; only a full payment yields a
        // Payment.
        return remaining <= 0 ? new Payment(physicalPaid, bankPaid) : null;
    }

    // ---------- 入账 ----------

    /**
     * 把金额分给玩家：开启自动入账时先存入持有的存钱罐，其余放进背包，
     * 背包放不下的再存入存钱罐，仍有剩余的掉落在脚下。
     */
    public static void give(Player player, long amount) {
        long left = Math.max(0L, amount);
        if (player == null || left <= 0L) {
            return;
        }
        // The passbook list is gathered once and used for both deposit passes; its entries are the
        // live stacks, so deposits change them directly.
        List<ItemStack> bound = carriedPassbooks(player);
        // With auto-deposit on, the books are filled first and the method returns early if they
        // absorb everything. Otherwise coins go to the inventory, then any overflow goes back to
        // the books, and the rest is dropped.
        if (ModConfigs.autoDepositCoins() && !bound.isEmpty()) {
            for (ItemStack book : bound) {
                if (left <= 0L) {
                    break;
                }
                left = depositIntoPassbook(player, book, left);
            }
            if (left <= 0L) {
                return;
            }
        }
        left = giveCoinsToInventory(player, left);
        if (left > 0L && !bound.isEmpty()) {
            for (ItemStack book : bound) {
                if (left <= 0L) {
                    break;
                }
                left = depositIntoPassbook(player, book, left);
            }
        }
        if (left > 0L) {
            dropCoins(player, left);
        }
        syncWallet(player);
    }

    /** 物理金币只装“现在就能放进背包”的部分，返回装不下的余量（调用方决定丢罐/丢地）。 */
    public static long giveCoinsToInventory(Player player, long amount) {
        // Null players and non-positive amounts return 0 instead of the amount, so the caller has
        // nothing left to drop.
        long left = Math.max(0L, amount);
        if (player == null || left <= 0L) {
            return 0L;
        }
        NonNullList<ItemStack> inv = player.getInventory().items;
        int stackMax = Math.max(1, ModItems.GOLD_COIN.get().getDefaultMaxStackSize());
        while (left > 0L) {
            // Works in chunks of stackMax × 64, which is 4096 when stackMax is 64. Each chunk
            // fills existing plain-coin stacks first, then empty slots. Only the main inventory is
            // filled, never the offhand.
            int chunk = (int) Math.min(left, stackMax * 64L);
            int moved = mergeIntoCoinStacks(inv, chunk, stackMax);
            // Empty slots are used only for what the plain-coin stacks could not take in this
            // chunk.
            if (moved < chunk) {
                moved += fillEmptySlots(inv, chunk - moved, stackMax);
            }
            // Stops when nothing fit, or when a chunk fit only partly, which means the main
            // inventory is full.
            if (moved <= 0) {
                break;
            }
            left -= moved;
            if (moved < chunk) {
                break;
            }
        }
        if (left < 0L) {
            left = 0L;
        }
        syncWallet(player);
        return left;
    }

    /** 从玩家库存扣 want 个金币（先背包主栏，再副手）。 */
    public static int takeCoinsFromInventory(Player player, int want) {
        // Curios slots are not touched here; `payDetailed` takes from them separately.
        if (want <= 0) {
            return 0;
        }
        // The running total is passed as `already`, so the offhand pass takes only what the main
        // inventory could not supply.
        long removed = takeFromSlots(player.getInventory().items, want, 0L);
        if (removed < want) {
            removed += takeFromSlots(player.getInventory().offhand, want, removed);
        }
        if (removed > 0L) {
            syncWallet(player);
        }
        return (int) removed;
    }

    // ---------- 掉落 ----------

    /**
     * 在脚下掉出 amount 个金币。
     * <ul>
     *   <li>不超过 {@code 40×64=2560} 个时每堆 ≤64；</li>
     *   <li>超出时拆成约 20 份，较大的份用 {@link GoldCoinItem#denom(int)} 生成；</li>
     *   <li>若 drop 没有生成掉落物，则直接生成掉落物实体兜底。</li>
     * </ul>
     */
    public static void dropCoins(Player player, long amount) {
        long left = Math.max(0L, amount);
        // Nothing is dropped on the client or for a removed player.
        if (player == null || left <= 0L || player.level().isClientSide() || player.isRemoved()) {
            return;
        }
        // Example: 2000 coins round up to 32 stacks, which is within the limit, so they drop as 31
        // stacks of 64 and one of 16.
        long stackCount = (left + 63L) / 64L;
        if (stackCount > DROP_STACK_LIMIT) {
            // Example: 3000 coins need 47 stacks, so each part is max(65, min(150, book cap)).
            // With a book cap of at least 150, that is 20 denomination drops of 150. The minimum
            // of 65 keeps every part above 64 except a final remainder.
            long part = Math.max(65L, Math.min((left + BIG_DROP_PARTS - 1L) / BIG_DROP_PARTS,
                    ModConfigs.bookMaxCoins()));
            while (left > 0L) {
                long give = Math.min(part, left);
                left -= give;
                ItemStack drop = give <= 64L
                        ? new ItemStack(ModItems.GOLD_COIN.get(), (int) give)
                        : GoldCoinItem.denom((int) Math.min(give, Integer.MAX_VALUE));
                spawnDrop(player, drop);
            }
            return;
        }
        while (left > 0L) {
            int give = (int) Math.min(64L, left);
            left -= give;
            spawnDrop(player, new ItemStack(ModItems.GOLD_COIN.get(), give));
        }
    }

    public static void syncWallet(Player player) {
        // Runs only on the server. It syncs Curios passbooks, the inventory menu, and any other
        // container menu the player has open.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        CuriosBridge.syncPassbooks(player);
        player.inventoryMenu.broadcastChanges();
        if (player.containerMenu != null && player.containerMenu != player.inventoryMenu) {
            player.containerMenu.broadcastChanges();
        }
    }

    public static List<ItemStack> walletSlots(Player player) {
        // The list is a new container, but it holds the player's live stacks, so changing a stack
        // affects the player while adding or removing list entries does not.
        List<ItemStack> slots = new ArrayList<>(player.getInventory().items);
        slots.addAll(player.getInventory().offhand);
        CuriosBridge.collect(player, slots);
        return slots;
    }

    private static int mergeIntoCoinStacks(NonNullList<ItemStack> slots, int want, int max) {
        int moved = 0;
        for (int i = 0; i < slots.size() && moved < want; i++) {
            ItemStack slot = slots.get(i);
            // 只合并面额为 1 的普通金币堆，不动大面额金币。
            if (GoldCoinItem.isCoin(slot) && GoldCoinItem.value(slot) <= 1) {
                int space = max - slot.getCount();
                if (space > 0) {
                    int add = Math.min(space, want - moved);
                    slot.grow(add);
                    moved += add;
                }
            }
        }
        return moved;
    }

    private static int fillEmptySlots(NonNullList<ItemStack> slots, int want, int max) {
        int moved = 0;
        for (int i = 0; i < slots.size() && moved < want; i++) {
            if (slots.get(i).isEmpty()) {
                // Each empty slot receives a new coin stack of up to max, so one call can place at
                // most max coins per empty slot.
                int add = Math.min(max, want - moved);
                ItemStack fresh = new ItemStack(ModItems.GOLD_COIN.get(), add);
                fresh.setPopTime(5);
                slots.set(i, fresh);
                moved += add;
            }
        }
        return moved;
    }

    private static void spawnDrop(Player player, ItemStack stack) {
        // Drops a copy, so the caller's stack is never placed in the world. If `player.drop` gives
        // no entity, an item entity is spawned 0.3 blocks above the player's feet with a 20-tick
        // pickup delay.
        ItemEntity spawned = player.drop(stack.copy(), false);
        if (spawned != null || player.isRemoved()) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        ItemEntity entity = new ItemEntity(level, player.getX(), player.getY() + 0.3D, player.getZ(),
                stack.copy());
        entity.setPickUpDelay(20);
        level.addFreshEntity(entity);
    }

    private static long takeFromSlots(List<ItemStack> slots, int want, long already) {
        long removed = already;
        for (int i = 0; i < slots.size() && removed < want; i++) {
            ItemStack slot = slots.get(i);
            if (!GoldCoinItem.isCoin(slot)) {
                continue;
            }
            // GoldCoinItem.consume is asked only for the amount still missing. Slots it empties
            // are set to ItemStack.EMPTY, and only the amount removed by this call is returned.
            long took = GoldCoinItem.consume(slot, want - removed);
            if (took > 0L) {
                removed += took;
                if (slot.isEmpty()) {
                    slots.set(i, ItemStack.EMPTY);
                }
            }
        }
        return removed - already;
    }
}
