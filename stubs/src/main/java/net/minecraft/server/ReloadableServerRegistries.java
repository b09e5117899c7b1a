// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables of a running server, loaded at
// its start (LootTableLoadEvent lets listeners change each), and the global loot modifiers with them.
package net.minecraft.server;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static final class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = BuiltInLootTables.createAll();

        /** Host: posts LootTableLoadEvent for each table (a cancelled one loads empty), then reads the loot modifiers. */
        public Holder() {
            lootTables.replaceAll((key, table) ->
                    NeoForge.EVENT_BUS.post(new LootTableLoadEvent(key.location(), table)).isCanceled() ? LootTable.EMPTY : table);
            LootModifierManager.load();
        }

        /** The table with that id; an unknown id gives the empty table. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
