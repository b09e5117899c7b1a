// Stand-in for Minecraft's LootTable: a list of pools, each rolled in turn, then NeoForge's global
// loot modifiers.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public class LootTable {
    /** What an unknown table id gives: no pools. */
    public static final LootTable EMPTY = new LootTable();
    private final List<LootPool> pools = new ArrayList<>();

    /** Adds a pool; a second pool of the same name is refused, as NeoForge does. */
    public LootTable addPool(LootPool pool) {
        for (LootPool p : pools)
            if (p == pool || pool.getName() != null && pool.getName().equals(p.getName()))
                throw new IllegalStateException("Duplicate pool " + pool.getName() + " in a loot table");
        pools.add(pool);
        return this;
    }

    /** Rolls every pool, then applies the global loot modifiers for the context's table id. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(out::add, context);
        return LootModifierManager.modifyLoot(out, context);
    }

    /** Puts the generated loot into random empty slots of the container; what finds no slot is lost. */
    public void fill(Container container, LootContext context) {
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) free.add(i);
        for (ItemStack stack : getRandomItems(context)) {
            if (free.isEmpty()) return;
            container.setItem(free.remove(context.getRandom().nextInt(free.size())), stack);
        }
    }
}
