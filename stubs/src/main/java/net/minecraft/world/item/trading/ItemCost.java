// Stand-in for Minecraft's ItemCost: what a trade asks for (item, count, required components).
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count, DataComponentPredicate components, ItemStack itemStack) {
    public ItemCost(ItemLike item, int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item.asItem()), count, DataComponentPredicate.EMPTY);
    }

    public ItemCost(Holder<Item> item, int count, DataComponentPredicate components) {
        this(item, count, components, build(item, count, components));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack build(Holder<Item> item, int count, DataComponentPredicate components) {
        ItemStack s = new ItemStack(item.value(), count);
        for (DataComponentType t : components.asMap().keySet()) s.set(t, components.asMap().get(t));
        return s;
    }

    /** Whether a stack is of this item with the required components (the count is not checked). */
    public boolean test(ItemStack stack) {
        return stack.is(item.value()) && components.test(stack);
    }
}
