// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container that may still hold an
// unrolled loot table (saved as "LootTable"/"LootTableSeed" in place of its items).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state, size);
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    /** Generates the loot once, on first open: the id is cleared and the table's loot fills random empty slots. */
    public void unpackLootTable(Player player) {
        // The player is ignored here; Minecraft uses them for luck and the loot-table advancement
        // trigger.
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        ResourceKey<LootTable> key = lootTable;
        lootTable = null;
        RandomSource random = lootTableSeed == 0L ? RandomSource.create() : RandomSource.create(lootTableSeed);
        server.getServer().reloadableRegistries().getLootTable(key).fill(this, new LootContext(random, key.location()));
    }

    /**
     * Only opening a menu rolls the loot here; in Minecraft, reading or setting a slot also does.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        unpackLootTable(player);
        return super.createMenu(containerId, inventory, player);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (lootTable == null) {
            super.saveAdditional(tag, registries);
            return;
        }
        tag.putString("LootTable", lootTable.location().toString());
        if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
    }
}
