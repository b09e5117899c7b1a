// Stand-in for Minecraft's LootItem: an entry that yields one stack of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    private LootItem(Item item, int weight) {
        super(weight);
        this.item = item;
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    @Override
    public void createItemStack(Consumer<ItemStack> out, LootContext context) {
        // Always one item, since no item functions such as set count run here, unlike Minecraft's
        // LootItem.
        out.accept(new ItemStack(item, 1));
    }

    public static class Builder implements LootPoolEntryContainer.Builder {
        private final Item item;
        private int weight = 1;

        private Builder(Item item) {
            this.item = item;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        @Override public LootItem build() { return new LootItem(item, weight); }
    }
}
