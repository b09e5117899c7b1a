// Stand-in for Minecraft's DataComponentPredicate: the component values a stack must carry.
package net.minecraft.core.component;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;

public final class DataComponentPredicate {
    public static final DataComponentPredicate EMPTY = new DataComponentPredicate(DataComponentMap.EMPTY);
    private final DataComponentMap expected;

    private DataComponentPredicate(DataComponentMap expected) {
        this.expected = expected;
    }

    public static DataComponentPredicate allOf(DataComponentMap map) {
        return new DataComponentPredicate(map);
    }

    public boolean test(ItemStack stack) {
        for (DataComponentType<?> t : expected.keySet()) {
            if (!Objects.equals(stack.get(t), expected.get(t))) return false;
        }
        return true;
    }

    /** The expected values, to be written onto a stack built from this predicate. */
    public DataComponentMap asMap() { return expected; }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPredicate p && p.expected.equals(expected); }
    @Override public int hashCode() { return expected.hashCode(); }
}
