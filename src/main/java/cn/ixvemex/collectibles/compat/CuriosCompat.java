package cn.ixvemex.collectibles.compat;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Bridge to Curios. Kept isolated so the rest of the mod never imports Curios types.
 *
 * <p>Curios slots are an additional inventory: a passbook or coin equipped in a
 * Curios slot is scanned like any other carried stack.
 */
public final class CuriosCompat {
    private CuriosCompat() {
    }

    /** Appends every non-empty Curios-equipped stack to {@code out}. */
    public static void collect(Player player, List<ItemStack> out) {
        ICuriosItemHandler handler = inventory(player);
        if (handler == null) {
            return;
        }
        for (ICurioStacksHandler stacks : handler.getCurios().values()) {
            IDynamicStackHandler sh = stacks.getStacks();
            for (int i = 0; i < sh.getSlots(); i++) {
                ItemStack stack = sh.getStackInSlot(i);
                if (!stack.m_41619_()) {
                    out.add(stack);
                }
            }
        }
    }

    /** Physical coins worn in Curios slots. */
    public static long physicalCoins(Player player) {
        ICuriosItemHandler handler = inventory(player);
        if (handler == null) {
            return 0;
        }
        long total = 0;
        for (ICurioStacksHandler stacks : handler.getCurios().values()) {
            IDynamicStackHandler sh = stacks.getStacks();
            for (int i = 0; i < sh.getSlots(); i++) {
                ItemStack stack = sh.getStackInSlot(i);
                if (GoldCoinItem.isCoin(stack)) {
                    total += GoldCoinItem.total(stack);
                }
            }
        }
        return total;
    }

    /**
     * Destroys up to {@code want} coins from worn Curios slots, writing each touched
     * stack back into its slot through the handler. Returns the number of coins
     * actually destroyed.
     */
    public static int consumeCoins(Player player, int want) {
        // Zero or negative requests destroy nothing and skip the inventory lookup.
        if (want <= 0) {
            return 0;
        }
        ICuriosItemHandler handler = inventory(player);
        if (handler == null) {
            return 0;
        }
        int left = want;
        for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
            if (left <= 0) {
                break;
            }
            IDynamicStackHandler sh = entry.getValue().getStacks();
            // Stops mid-slot-list as soon as the request is met, so later coin stacks are left
            // untouched.
            for (int i = 0; i < sh.getSlots() && left > 0; i++) {
                ItemStack stack = sh.getStackInSlot(i);
                if (GoldCoinItem.isCoin(stack)) {
                    long taken = GoldCoinItem.consume(stack, left);
                    if (taken > 0) {
                        // Clamp before the narrowing cast so a very large return from consume
                        // cannot wrap to a negative int and raise left.
                        left -= (int) Math.min(taken, Integer.MAX_VALUE);
                        // Write the touched stack back through the handler to the same identifier
                        // and index. A used-up stack is replaced by ItemStack.f_41583_ rather than
                        // stored as is.
                        handler.setEquippedCurio(entry.getKey(), i, stack.m_41619_() ? ItemStack.f_41583_ : stack);
                    }
                }
            }
        }
        // Coins actually destroyed, e.g. want 10 with 6 worn leaves left at 4 and returns 6.
        return want - left;
    }

    /** Writes back any Passbook stacks in Curios slots. */
    public static void syncPassbooks(Player player) {
        ICuriosItemHandler handler = inventory(player);
        if (handler == null) {
            return;
        }
        for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
            IDynamicStackHandler sh = entry.getValue().getStacks();
            for (int i = 0; i < sh.getSlots(); i++) {
                ItemStack stack = sh.getStackInSlot(i);
                if (stack.m_41720_() instanceof BankPassbookItem) {
                    // Every passbook is written back to its own slot, changed or not.
                    handler.setEquippedCurio(entry.getKey(), i, stack);
                }
            }
        }
    }

    /** True if any Curios slot holds a non-empty stack. */
    public static boolean hasAny(Player player) {
        // Uses the helper's combined view of all equipped slots; an empty result means false.
        IItemHandlerModifiable equipped = CuriosApi.getCuriosHelper().getEquippedCurios(player).resolve().orElse(null);
        if (equipped == null) {
            return false;
        }
        for (int i = 0; i < equipped.getSlots(); i++) {
            if (!equipped.getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null for a null player or when no Curios inventory resolves; callers treat that as nothing
     * equipped.
     */
    private static ICuriosItemHandler inventory(Player player) {
        if (player == null) {
            return null;
        }
        return CuriosApi.getCuriosInventory(player).resolve().orElse(null);
    }
}
