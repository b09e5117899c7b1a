package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.loot.CollectibleLootModifier;
import cn.ixvemex.collectibles.loot.UniqueCollectibleCondition;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

/**
 * Injects collectible loot pools into loot tables at load time.
 *
 * <ul>
 *   <li><b>Container</b>: loot tables accepted by {@link CollectibleLootModifier#isContainerLoot}
 *       get a weighted pool of the lootable collectibles, guarded by {@link UniqueCollectibleCondition}.</li>
 *   <li><b>Archaeology</b>: the {@code minecraft:archaeology/*} tables get a pool of the
 *       archaeology collectibles, gated by the configured chance.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "collectibles")
public final class LootInjection {

    private LootInjection() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        if (name == null) {
            return;
        }
        // Only vanilla archaeology tables take this branch. Any other namespace's archaeology
        // tables are checked as container loot instead.
        if (CollectibleLootModifier.isArchaeologyLoot(name)) {
            addArchaeologyPool(event, name);
        } else {
            addUniquePool(event, name);
        }
    }

    /** Container tables: the single roll is guarded by the unique-collectible condition. */
    private static void addUniquePool(LootTableLoadEvent event, ResourceLocation name) {
        // Tables that aren't container loot, or an empty lootable list, get no pool.
        if (!CollectibleLootModifier.isContainerLoot(name) || CollectibleLootModifier.LOOTABLE.isEmpty()) {
            return;
        }
        LootPool.Builder pool = LootPool.lootPool()
                .name("collectibles_unique")
                .setRolls(ConstantValue.exactly(1.0f))
                .when(UniqueCollectibleCondition.builder());
        boolean any = false;
        for (CollectibleLootModifier.Weighted w : CollectibleLootModifier.LOOTABLE) {
            var holder = ModItems.COLLECTIBLES.get(w.def().id());
            // Definitions with no registered or unbound item are skipped, not added as broken
            // entries.
            if (holder != null && holder.isBound()) {
                pool.add(LootItem.lootTableItem(holder.get()).setWeight(w.weight()));
                any = true;
            }
        }
        // The pool is added only if it has at least one entry, so a table never gets an empty
        // pool.
        if (any) {
            event.getTable().addPool(pool.build());
        }
    }

    /** Archaeology: a single roll gated by the configured chance. */
    private static void addArchaeologyPool(LootTableLoadEvent event, ResourceLocation name) {
        if (CollectibleLootModifier.ARCHAEOLOGY.isEmpty()) {
            return;
        }
        LootPool.Builder pool = LootPool.lootPool()
                .name("collectibles_archaeology")
                .setRolls(ConstantValue.exactly(1.0f))
                .when(LootItemRandomChanceCondition.randomChance((float) ModConfigs.archCollectibleChance()));
        boolean any = false;
        for (CollectibleLootModifier.Weighted w : CollectibleLootModifier.ARCHAEOLOGY) {
            var holder = ModItems.COLLECTIBLES.get(w.def().id());
            if (holder != null && holder.isBound()) {
                pool.add(LootItem.lootTableItem(holder.get()).setWeight(w.weight()));
                any = true;
            }
        }
        if (any) {
            event.getTable().addPool(pool.build());
        }
    }
}
