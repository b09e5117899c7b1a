package cn.ixvemex.collectibles.items;

import cn.ixvemex.collectibles.CuriosBridge;
import cn.ixvemex.collectibles.ModConfigs;
import cn.ixvemex.collectibles.WalletService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 银行存折 / Bank passbook.
 *
 * <p>Holds the owner's gold-coin balance as data on the item stack. Right-click
 * deposits coins from the inventory; shift right-click withdraws up to 64.
 */
public class BankPassbookItem extends Item {

    /** Coin balance stored on the item. */
    public static final String TAG_COINS = "collectibles_bank_coins";

    public BankPassbookItem(Properties properties) {
        super(properties);
    }

    /** Stored coin balance (0 when the tag is absent). */
    public static int getCoins(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        // A negative stored value reads as 0.
        return Math.max(0, CoinTags.getInt(stack, TAG_COINS, 0));
    }

    /** Set the stored balance, clamped to the configured cap. */
    public static void setCoins(ItemStack stack, int coins) {
        // Clamps to the range 0 to the cap. With a cap of 1000, setCoins(1200) stores 1000, and a
        // lowered cap truncates the balance on the next write.
        int clamped = Math.max(0, Math.min(coins, ModConfigs.bookMaxCoins()));
        CoinTags.setInt(stack, TAG_COINS, clamped);
    }

    /**
     * Move up to {@code requested} coins from the player's inventory into the
     * book, bounded by the remaining cap and available coins.
     */
    public static int deposit(Player player, ItemStack book, int requested) {
        // Negative when the cap was lowered below the stored balance. Any capacity of 0 or less
        // moves nothing.
        int capacity = ModConfigs.bookMaxCoins() - getCoins(book);
        if (capacity <= 0) {
            return 0;
        }
        int toTake = Math.min(capacity, requested);
        int taken = WalletService.takeCoinsFromInventory(player, toTake);
        if (taken > 0) {
            // Re-reads the balance and adds only what was actually taken from the inventory.
            setCoins(book, getCoins(book) + taken);
            WalletService.syncWallet(player);
        }
        return taken;
    }

    /**
     * Withdraw up to {@code requested} coins from the book into the player's
     * inventory; only the coins actually delivered leave the book.
     */
    public static int withdraw(Player player, ItemStack book, int requested) {
        int stored = getCoins(book);
        // Negative requests become 0, and the request never exceeds the balance.
        long want = Math.min(stored, Math.max(0, requested));
        long leftover = WalletService.giveCoinsToInventory(player, want);
        // leftover is the part that didn't fit in the inventory. For example, stored 100, request
        // 64, leftover 10: 54 are delivered and the book keeps 46.
        long delivered = Math.max(0, want - leftover);
        if (delivered > 0) {
            // delivered is never more than stored, so the result is 0 to stored and fits an int.
            setCoins(book, (int) Math.max(0, stored - delivered));
            WalletService.syncWallet(player);
        }
        return (int) Math.min(delivered, Integer.MAX_VALUE);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            int withdrawn = withdraw(player, stack, 64);
            chime(level, player, 0.9F);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("collectibles.book.withdrawn", withdrawn),
                        true);
            }
            return InteractionResultHolder.success(stack);
        }
        // A full book returns pass without moving coins or chiming.
        if (getCoins(stack) >= ModConfigs.bookMaxCoins()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("collectibles.book.full"), true);
            }
            return InteractionResultHolder.pass(stack);
        }
        // Deposits as much as fits. deposit bounds this by the remaining capacity and the coins
        // held.
        int deposited = deposit(player, stack, Integer.MAX_VALUE);
        chime(level, player, 1.4F);
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("collectibles.book.deposited", deposited), true);
        }
        return InteractionResultHolder.success(stack);
    }

    /**
     * A null player means no listener is excluded from hearing the sound.
     */
    private static void chime(Level level, Player player, float pitch) {
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.6F, pitch);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("collectibles.book.balance", getCoins(stack))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("collectibles.book.hint").withStyle(ChatFormatting.GRAY));
        // Curios hints, only when Curios is loaded.
        if (CuriosBridge.isPresent()) {
            tooltip.add(Component.translatable("collectibles.curio.slots").withStyle(ChatFormatting.GREEN));
            if (ModConfigs.autoDepositCoins()) {
                tooltip.add(Component.translatable("collectibles.book.auto_deposit").withStyle(ChatFormatting.YELLOW));
            }
        }
    }
}
