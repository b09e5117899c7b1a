// Stand-in for NeoForge's VillagerTradingManager: at server start every profession's table is rebuilt from the
// vanilla one, posted as a VillagerTradesEvent, and what the listeners leave becomes VillagerTrades.TRADES.
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

public final class VillagerTradingManager {
    private static final Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> VANILLA = new LinkedHashMap<>();

    private VillagerTradingManager() {
    }

    /**
     * Rebuilds only the villager professions' tables; NeoForge's manager also posts
     * WandererTradesEvent for the wandering trader's trades.
     */
    public static synchronized void loadTrades() {
        if (VANILLA.isEmpty()) VANILLA.putAll(VillagerTrades.TRADES);
        VillagerTrades.TRADES.clear();
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            Int2ObjectMap<VillagerTrades.ItemListing[]> vanilla = VANILLA.getOrDefault(profession, new Int2ObjectOpenHashMap<>());
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                trades.put(level, new ArrayList<>(List.of(vanilla.getOrDefault(level, new VillagerTrades.ItemListing[0]))));
            }
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> table = new Int2ObjectOpenHashMap<>();
            for (Int2ObjectMap.Entry<List<VillagerTrades.ItemListing>> e : trades.int2ObjectEntrySet()) {
                table.put(e.getIntKey(), e.getValue().toArray(new VillagerTrades.ItemListing[0]));
            }
            VillagerTrades.TRADES.put(profession, table);
        }
    }
}
