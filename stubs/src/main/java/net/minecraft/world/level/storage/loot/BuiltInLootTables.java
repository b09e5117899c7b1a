// Stand-in for Minecraft's BuiltInLootTables: the ids of the vanilla loot tables the host knows, and,
// in place of the vanilla data pack, a couple of plain vanilla-like pools for each.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = key("chests/simple_dungeon");
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = key("chests/abandoned_mineshaft");
    public static final ResourceKey<LootTable> DESERT_PYRAMID_ARCHAEOLOGY = key("archaeology/desert_pyramid");

    private BuiltInLootTables() {}

    private static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }

    /** Host: a fresh copy of every table it knows (chests, archaeology, mob drops), keyed by id. */
    public static Map<ResourceKey<LootTable>, LootTable> createAll() {
        Map<ResourceKey<LootTable>, LootTable> out = new LinkedHashMap<>();
        // Every entry here yields exactly one item with no count or enchanting, so each roll adds
        // a single-item stack, unlike the vanilla tables' varied stacks.
        out.put(SIMPLE_DUNGEON, new LootTable()
                .addPool(pool(UniformGenerator.between(1, 3), Items.SADDLE, 20, Items.GOLDEN_APPLE, 15, Items.NAME_TAG, 20, Items.BOOK, 10))
                .addPool(pool(UniformGenerator.between(1, 4), Items.BREAD, 20, Items.WHEAT, 20, Items.BUCKET, 10, Items.COAL, 15, Items.IRON_INGOT, 10, Items.GOLD_INGOT, 5))
                .addPool(pool(ConstantValue.exactly(3), Items.BONE, 10, Items.GUNPOWDER, 10, Items.ROTTEN_FLESH, 10, Items.STRING, 10)));
        out.put(ABANDONED_MINESHAFT, new LootTable()
                .addPool(pool(ConstantValue.exactly(1), Items.GOLDEN_APPLE, 20, Items.NAME_TAG, 30, Items.IRON_PICKAXE, 5))
                .addPool(pool(UniformGenerator.between(2, 4), Items.IRON_INGOT, 10, Items.GOLD_INGOT, 5, Items.REDSTONE, 5, Items.LAPIS_LAZULI, 5, Items.DIAMOND, 3, Items.COAL, 10, Items.BREAD, 15))
                .addPool(pool(ConstantValue.exactly(3), Items.RAIL, 20, Items.TORCH, 15)));
        out.put(DESERT_PYRAMID_ARCHAEOLOGY, new LootTable()
                .addPool(pool(ConstantValue.exactly(1), Items.EMERALD, 1, Items.GUNPOWDER, 1, Items.DIAMOND, 1, Items.CLAY_BALL, 1)));
        // The rare drop here needs only the 2.5% chance, while vanilla's zombie table also
        // requires a player kill and raises the chance with looting.
        out.put(key("entities/zombie"), new LootTable().addPool(pool(UniformGenerator.between(0, 2), Items.ROTTEN_FLESH, 1))
                .addPool(LootPool.lootPool().when(LootItemRandomChanceCondition.randomChance(0.025f))
                        .add(LootItem.lootTableItem(Items.IRON_INGOT)).add(LootItem.lootTableItem(Items.CARROT)).add(LootItem.lootTableItem(Items.POTATO)).build()));
        // Slime balls drop here from a slime of any size, while vanilla drops them only from the
        // smallest slime.
        out.put(key("entities/slime"), new LootTable().addPool(pool(UniformGenerator.between(0, 2), Items.SLIME_BALL, 1)));
        return out;
    }

    /** A pool of the given rolls over (item, weight) pairs. */
    private static LootPool pool(NumberProvider rolls, Object... itemsAndWeights) {
        LootPool.Builder b = LootPool.lootPool().setRolls(rolls);
        for (int i = 0; i < itemsAndWeights.length; i += 2)
            b.add(LootItem.lootTableItem((Item) itemsAndWeights[i]).setWeight((Integer) itemsAndWeights[i + 1]));
        return b.build();
    }
}
