/*
 * Reads and changes a player's Curios accessory slots only through reflection, for listing stacks,
 * counting and removing coins, and writing passbooks back. Every public operation goes through
 * forEachStack. It resolves the helper and the player's inventory handler, then walks each slot
 * group with walkSlots. For each stack it hands the visitor that stack plus a CurioSlot that
 * writes back through setStackInSlot. The connection is probed lazily once and cached in the
 * shared volatile state, and any reflective failure calls disable, which latches state to false so
 * later calls do nothing.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Curios 饰品栏兼容。通过<b>反射</b>访问 curios API，不引用任何 Curios 类，避免硬依赖。
 */
public final class CuriosBridge {

    public static final String CURIOS_MOD_ID = "curios";

    /**
     * Three states: null means not yet probed, TRUE means connected, and FALSE means absent or
     * disabled. It is volatile so the unsynchronized fast path in probe sees a value that another
     * thread published.
     */
    private static volatile Boolean state;
    /**
     * Both reflective handles are filled by connect before state becomes TRUE, and forEachStack
     * only reads them after probe has returned true.
     */
    private static Method helperMethod;
    private static Method inventoryMethod;

    private CuriosBridge() {}

    public static boolean isPresent() {
        return probe();
    }

    /** 收集该玩家饰品栏里的所有非空物品。 */
    public static void collect(Player player, List<ItemStack> out) {
        forEachStack(
                player,
                (slot, stack) -> {
                    if (!stack.isEmpty()) out.add(stack);
                    // Returning false keeps the walk going, so every slot is collected.
                    return false;
                });
    }

    public static List<ItemStack> stacksOf(Player player) {
        List<ItemStack> out = new ArrayList<>();
        collect(player, out);
        return out;
    }

    /** 饰品栏里实物金币的总面额。 */
    public static long physicalCoins(Player player) {
        // A one-element array is used because the lambda cannot assign a captured local, and a
        // long keeps totals across many stacks from overflowing an int.
        long[] total = {0};
        forEachStack(
                player,
                (slot, stack) -> {
                    if (GoldCoinItem.isCoin(stack)) total[0] += GoldCoinItem.total(stack);
                    return false;
                });
        return total[0];
    }

    /** 从饰品栏扣实物金币最多 want 枚，返回实际扣走的枚数。 */
    public static int consumeCoins(Player player, int want) {
        // A zero or negative request touches nothing.
        if (want <= 0) return 0;
        int[] left = {want};
        forEachStack(
                player,
                (slot, stack) -> {
                    if (left[0] <= 0 || !GoldCoinItem.isCoin(stack)) return false;
                    // Example: want is 5. A first coin stack yields 3, so left becomes 2. A second
                    // yields 2, so left becomes 0 and the walk stops, and the method returns 5. If
                    // the slots hold fewer coins, it returns only what was taken.
                    long taken = GoldCoinItem.consume(stack, left[0]);
                    if (taken > 0) {
                        // The value is clamped before the cast so that a huge long cannot wrap to
                        // a negative int and raise left.
                        left[0] -= (int) Math.min(taken, Integer.MAX_VALUE);
                        // The changed stack is written back so the removal is stored in the slot,
                        // and an emptied stack is stored as ItemStack.EMPTY.
                        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
                    }
                    return left[0] <= 0;
                });
        return want - left[0];
    }

    /** 把饰品栏里的存折重新写回各自的格子。 */
    public static void syncPassbooks(Player player) {
        forEachStack(
                player,
                (slot, stack) -> {
                    // Each passbook stack is written back into its own slot, so changes made on
                    // the stack object go through setStackInSlot; other items are left alone.
                    if (stack.getItem() instanceof BankPassbookItem) slot.set(stack);
                    return false;
                });
    }

    private static void forEachStack(Player player, StackVisitor visitor) {
        // Nothing happens without a player, or when the bridge is absent or disabled.
        if (player == null || !probe()) return;
        try {
            Object helper = helperMethod.invoke(null);
            if (helper == null) return;
            // The inventory call may return an Optional or an object with a resolve method, so
            // unwrap peels it down to the handler.
            Object handler = unwrap(inventoryMethod.invoke(helper, player));
            if (handler == null) return;
            Object curios = tryInvoke(handler, "getCurios");
            // When getCurios yields a map, each value is one slot group, and its getStacks result
            // is walked if present, otherwise the group itself. Without a map, the handler itself
            // is walked as a single slot holder.
            if (curios instanceof Map<?, ?> map) {
                for (Object slotHolder : map.values()) {
                    Object stacksHandler = tryInvoke(slotHolder, "getStacks");
                    // A true result means the visitor asked to stop, so later groups are skipped.
                    if (walkSlots(stacksHandler != null ? stacksHandler : slotHolder, visitor)) return;
                }
            } else {
                walkSlots(handler, visitor);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // Any reflective, linkage or runtime failure switches the bridge off for all later
            // calls.
            disable(e);
        }
    }

    private static boolean walkSlots(Object holder, StackVisitor visitor) throws ReflectiveOperationException {
        // Holders lacking getSlots or getStackInSlot are skipped. setStackInSlot is optional, and
        // without it write-back does nothing.
        Method getSlots = find(holder.getClass(), "getSlots", 0);
        Method getStack = find(holder.getClass(), "getStackInSlot", 1);
        if (getSlots == null || getStack == null) return false;
        Method setStack = find(holder.getClass(), "setStackInSlot", 2);
        int slots = ((Number) getSlots.invoke(holder)).intValue();
        for (int i = 0; i < slots; i++) {
            ItemStack stack = asStack(getStack.invoke(holder, i));
            // Slots whose content is still not an ItemStack after unwrapping are skipped.
            if (stack == null) continue;
            // The index is copied into an effectively final local so the write-back lambda
            // captures this slot's index.
            int index = i;
            CurioSlot slot = setStack == null
                    ? s -> {}
                    : s -> {
                        try {
                            setStack.invoke(holder, index, s);
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            disable(e);
                        }
                    };
            if (visitor.visit(slot, stack)) return true;
        }
        return false;
    }

    private static ItemStack asStack(Object raw) {
        if (raw instanceof ItemStack stack) return stack;
        Object inner = unwrap(raw);
        return inner instanceof ItemStack s ? s : null;
    }

    /**
     * An Optional yields its value or null. Otherwise a public zero-argument resolve method is
     * called and its result is unwrapped again, so nested wrappers are peeled, and objects without
     * resolve come back unchanged. On failure, the raw object is returned after disabling.
     */
    private static Object unwrap(Object raw) {
        if (raw == null) return null;
        if (raw instanceof Optional<?> optional) return optional.orElse(null);
        try {
            Method resolve = find(raw.getClass(), "resolve", 0);
            return resolve == null ? raw : unwrap(resolve.invoke(raw));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            disable(e);
            return raw;
        }
    }

    /**
     * Returns null when the target is null, when it lacks a public zero-argument method of that
     * name, or when the call fails.
     */
    private static Object tryInvoke(Object target, String name) {
        if (target == null) return null;
        try {
            Method method = find(target.getClass(), name, 0);
            return method == null ? null : method.invoke(target);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            disable(e);
            return null;
        }
    }

    /**
     * Matches on name and parameter count only, among public methods including inherited ones, and
     * returns the first one that getMethods lists.
     */
    private static Method find(Class<?> type, String name, int paramCount) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == paramCount) return method;
        }
        return null;
    }

    /**
     * Double-checked locking: the fast path reads the volatile once, and the lock makes sure
     * connect runs at most once while state is still null.
     */
    private static boolean probe() {
        Boolean s = state;
        if (s != null) return s;
        synchronized (CuriosBridge.class) {
            if (state == null) state = connect() ? Boolean.TRUE : Boolean.FALSE;
            return state;
        }
    }

    private static boolean connect() {
        try {
            // The API class is loaded by name so this class needs no compile-time Curios
            // references; if the class is missing, the catch turns this into false.
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            helperMethod = api.getMethod("getCuriosHelper");
            Class<?> helperType = helperMethod.getReturnType();
            // Takes the first one-argument method found, trying getCuriosInventory before
            // getEquippedCurios.
            inventoryMethod = firstPresent(helperType, "getCuriosInventory", "getEquippedCurios");
            if (inventoryMethod == null) {
                disable(new NoSuchMethodException("curios inventory"));
                return false;
            }
            CollectiblesMod.LOGGER.info("已启用 Curios 饰品栏兼容（curios API 在线）");
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            disable(e);
            return false;
        }
    }

    private static Method firstPresent(Class<?> type, String... names) {
        for (String name : names) {
            Method method = find(type, name, 1);
            if (method != null) return method;
        }
        return null;
    }

    /**
     * This only ever sets FALSE, and nothing in this class sets state back, so after the first
     * failure the bridge stays off.
     */
    private static void disable(Throwable e) {
        state = Boolean.FALSE;
        CollectiblesMod.LOGGER.debug("Curios 饰品栏兼容已停用：{}", e.toString());
    }

    /**
     * The visitor returns true to stop the walk early, as consumeCoins does once its request is
     * met.
     */
    private interface StackVisitor {
        boolean visit(CurioSlot slot, ItemStack stack);
    }

    /** 把（可能变化过的）物品写回饰品栏格子。 */
    @FunctionalInterface
    public interface CurioSlot {
        void set(ItemStack stack);
    }
}
