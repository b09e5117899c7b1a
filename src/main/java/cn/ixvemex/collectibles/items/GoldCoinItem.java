package cn.ixvemex.collectibles.items;

import cn.ixvemex.collectibles.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Gold coin: 1 point of currency per item; can optionally carry denomination
 * data ({@link #TAG_VALUE}) so a single coin stands for a larger amount.
 * Other code only needs {@link #value(ItemStack)} and
 * {@link #consume(ItemStack, long)}.
 */
public class GoldCoinItem extends Item {
    /** Amount per denominated coin (item data). */
    public static final String TAG_VALUE = "CoinValue";

    /** Random serial given to every freshly minted denominated coin so such
     * coins don't stack with each other. */
    public static final String TAG_SID = "CoinSid";
    /**
     * A thread-local instance, so serials can be drawn on any thread.
     */
    private static final RandomSource SID_RANDOM = RandomSource.createNewThreadLocalInstance();

    public GoldCoinItem(Properties properties) {
        super(properties);
    }

    /** Whether the stack is a gold coin. */
    public static boolean isCoin(ItemStack stack) {
        // Empty stacks are never coins.
        return !stack.isEmpty() && stack.is(ModItems.GOLD_COIN.get());
    }

    /** Amount represented by one item: denominated coins return tag value,
     * ordinary coins return 1. */
    public static int value(ItemStack stack) {
        // A missing tag, or a stored value of 0 or less, counts as 1. This does not check that the
        // stack is a coin.
        return Math.max(1, CoinTags.getInt(stack, TAG_VALUE, 1));
    }

    /** Coin balance of the whole stack: count * value. */
    public static long total(ItemStack stack) {
        // Computed as a long because 64 coins near Integer.MAX_VALUE would overflow an int.
        return isCoin(stack) ? (long) stack.getCount() * value(stack) : 0L;
    }

    /** Whether this is an already minted large-denomination coin (VALUE>1). */
    public static boolean isDenominated(ItemStack stack) {
        return isCoin(stack) && value(stack) > 1;
    }

    /** Mint one large-denomination coin worth {@code faceValue}. */
    public static ItemStack denom(int faceValue) {
        ItemStack stack = new ItemStack(ModItems.GOLD_COIN.get(), 1);
        CompoundTag tag = new CompoundTag();
        // Face values below 2 are minted as 2, so a minted coin always counts as denominated.
        tag.putInt(TAG_VALUE, Math.max(2, faceValue));
        // Random serial keeps two coins of the same face value from stacking.
        tag.putInt(TAG_SID, SID_RANDOM.nextInt());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Split an amount of coins into a series of item stacks (no large denominations; 64 per stack max).
     */
    public static List<ItemStack> createStacks(long amount) {
        List<ItemStack> out = new ArrayList<>();
        long left = Math.max(0, amount);
        // Uses > rather than >= so an exact 64 lands in the final branch. For example, 130 gives
        // 64, 64, 2, and 128 gives 64, 64.
        while (left > 64) {
            out.add(new ItemStack(ModItems.GOLD_COIN.get(), 64));
            left -= 64;
        }
        if (left > 0) {
            out.add(new ItemStack(ModItems.GOLD_COIN.get(), (int) left));
        }
        return out;
    }

    /**
     * Deduct up to {@code want} coins from this stack. A fully drained stack is
     * emptied; a partially drained denominated stack is merged into one coin
     * whose value is lowered by the amount taken.
     *
     * @return amount actually deducted
     */
    public static long consume(ItemStack stack, long want) {
        if (!isCoin(stack) || want <= 0) {
            return 0;
        }
        long total = total(stack);
        long take = Math.min(total, want);
        // A full drain leaves an empty stack. The value tag is not touched.
        if (take >= total) {
            stack.setCount(0);
            return take;
        }
        // A denominated stack of several coins is first merged into one coin
        // holding the combined value, then the deduction is retried.
        int v = value(stack);
        // For example, 3 coins of 50 with 20 wanted become 1 coin of 150, then the retry lowers it
        // to 130. The recursion ends because the count is now 1. The merged value is capped at
        // Integer.MAX_VALUE.
        if (v > 1 && stack.getCount() > 1) {
            stack.setCount(1);
            CoinTags.setInt(stack, TAG_VALUE, (int) Math.min(total, Integer.MAX_VALUE));
            return consume(stack, want);
        }
        if (v == 1) {
            // take is less than total, which equals the count here, so the int cast fits.
            stack.shrink((int) take);
        } else {
            // take is less than total, so the new value stays at least 1. For example, a value-5
            // coin with 4 taken becomes value 1.
            CoinTags.setInt(stack, TAG_VALUE, (int) (total - take));
        }
        return take;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift right-click: break large-denomination coins into ordinary coins.
        if (player.isShiftKeyDown() && value(stack) > 1) {
            long total = total(stack);
            if (level.isClientSide) {
                // The client only reports success. The split happens on the server.
                return InteractionResultHolder.sidedSuccess(stack, true);
            }
            List<ItemStack> parts = createStacks(total);
            // The original stack is emptied before the parts are handed out, freeing its slot for
            // them.
            stack.setCount(0);
            for (ItemStack part : parts) {
                if (part.isEmpty()) continue;
                player.getInventory().placeItemBackInInventory(part.copy());
            }
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.7F, 1.1F);
            player.displayClientMessage(Component.translatable("collectibles.coin.change", total)
                    .withStyle(ChatFormatting.GOLD), true);
            // Returning the emptied stack made the game empty the hand, wiping the first part
            // placed in the freed slot; the hand's current stack is returned instead.
            return InteractionResultHolder.success(player.getItemInHand(hand));
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int v = value(stack);
        // Only denominated coins get extra tooltip lines.
        if (v > 1) {
            tooltip.add(Component.translatable("collectibles.coin.denom", v, total(stack))
                    .withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("collectibles.coin.hint").withStyle(ChatFormatting.GRAY));
        }
    }
}
