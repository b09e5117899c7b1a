// Stand-in for Minecraft's LootPoolEntryContainer: a weighted pool entry that yields stacks.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public abstract class LootPoolEntryContainer {
    /**
     * Holds only a weight, without the quality or conditions that Minecraft's entries have.
     */
    private final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = weight;
    }

    public int getWeight() { return weight; }

    public abstract void createItemStack(Consumer<ItemStack> out, LootContext context);

    public interface Builder {
        LootPoolEntryContainer build();
    }
}
