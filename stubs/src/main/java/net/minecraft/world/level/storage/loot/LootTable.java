// Stand-in for Minecraft's LootTable: a list of pools, each rolled in turn.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable addPool(LootPool pool) {
        pools.add(pool);
        return this;
    }

    /** Rolls every pool; global loot modifiers are not applied here. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(out::add, context);
        return out;
    }
}
