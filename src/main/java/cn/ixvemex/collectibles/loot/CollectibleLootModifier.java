/*
 * A static block fills both weighted pools once, at class load, from ModItems.COLLECTIBLE_DEFS,
 * and pickWeighted draws from them. doApply tests the table id twice, on its own terms each time:
 * first for the archaeology trim, then for the key roll.
 */
package cn.ixvemex.collectibles.loot;

import cn.ixvemex.collectibles.ModConfigs;
import cn.ixvemex.collectibles.ModItems;
import cn.ixvemex.collectibles.items.CollectibleItem;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a key to container-like loot tables at the configured chance, and leaves an archaeology
 * find that rolled a collectible with that collectible alone. Also holds the weighted collectible
 * pools.
 */
public class CollectibleLootModifier extends LootModifier {

    /**
     * Decodes only the shared conditions array; the modifier has no fields of its own.
     */
    public static final MapCodec<CollectibleLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance ->
            codecStart(instance).apply(instance, CollectibleLootModifier::new)
    );

    public static final List<Weighted> LOOTABLE = new ArrayList<>();

    public static final List<Weighted> ARCHAEOLOGY = new ArrayList<>();

    static {
        // More valuable collectibles get a lower weight
        for (ModItems.CollectibleDef d : ModItems.COLLECTIBLE_DEFS) {
            // The weight is 60000 divided by the value in integer division, at least 1: a value of
            // 200 gives 300, 1000 gives 60, and anything above 60000 gives 1.
            int w = Math.max(1, 60000 / d.value());
            if (d.lootable()) {
                LOOTABLE.add(new Weighted(d, w));
            }
            if (d.archaeology()) {
                // Archaeology weights are halved with the same floor of 1, so 60 becomes 30 and 1
                // stays 1.
                ARCHAEOLOGY.add(new Weighted(d, Math.max(1, w / 2)));
            }
        }
    }

    protected CollectibleLootModifier(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation table = context.getQueriedLootTableId();
        // A brushed block keeps one item, so a collectible from the archaeology pool takes the
        // place of the vanilla find instead of following it.
        if (table != null && isArchaeologyLoot(table)
                && generatedLoot.stream().anyMatch(s -> s.getItem() instanceof CollectibleItem)) {
            // Every non-collectible stack is removed, so several rolled collectibles all stay.
            generatedLoot.removeIf(s -> !(s.getItem() instanceof CollectibleItem));
        }
        // A null table id or a path that does not match returns the loot unchanged, apart from any
        // archaeology trim above.
        if (table == null || !isContainerLoot(table)) {
            return generatedLoot;
        }
        RandomSource r = context.getRandom();
        // nextFloat lies in [0,1), so a chance of 0 never adds a key and a chance of 1 or more
        // always does.
        if (r.nextFloat() < ModConfigs.lootKeyChance()) {
            generatedLoot.add(new ItemStack(ModItems.KEY.get(), 1));
        }
        return generatedLoot;
    }

    public static boolean isContainerLoot(ResourceLocation table) {
        String path = table.getPath().toLowerCase(Locale.ROOT);
        // Matching ignores the namespace and letter case: chests/simple_dungeon and
        // mymod:Treasure_Container match, while entities/zombie does not.
        return path.startsWith("chests/")
                || path.contains("chest")
                || path.contains("container")
                || path.contains("loot");
    }

    /** Only vanilla archaeology tables count; any other namespace's are checked as container loot. */
    public static boolean isArchaeologyLoot(ResourceLocation table) {
        return "minecraft".equals(table.getNamespace()) && table.getPath().startsWith("archaeology/");
    }

    public record Weighted(ModItems.CollectibleDef def, int weight) {}

    /**
     * Sums the weights, draws roll in [0,total), then subtracts each weight in order until roll
     * drops below zero. With weights 60 and 300 the total is 360, and a roll of 100 leaves 40
     * after the first weight and goes negative on the second, so the second def is chosen.
     */
    public static ModItems.CollectibleDef pickWeighted(List<Weighted> pool, RandomSource r) {
        int total = 0;
        for (Weighted w : pool) {
            total += w.weight;
        }
        int roll = r.nextInt(Math.max(1, total));
        for (Weighted w : pool) {
            roll -= w.weight;
            if (roll < 0) {
                return w.def;
            }
        }
        // Reached when no weight took roll below zero, as with an empty pool, where get(0) throws
        // IndexOutOfBoundsException; callers need a non-empty pool.
        return pool.get(0).def;
    }
}
