/*
 * Registers two loot extensions under the "collectibles" namespace: the codec for a global loot
 * modifier and a loot condition type. Each goes into its own deferred register, so it is bound
 * only when that registry is populated. Data files refer to them by their ids,
 * collectibles:collectible_loot and collectibles:unique_collectible_chance.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.loot.CollectibleLootModifier;
import cn.ixvemex.collectibles.loot.UniqueCollectibleCondition;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLoot {

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "collectibles");

    /**
     * The registered value is the modifier's existing codec, supplied as it is.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<CollectibleLootModifier>> COLLECTIBLE_LOOT =
            LOOT_MODIFIER_CODECS.register("collectible_loot", () -> CollectibleLootModifier.CODEC);

    public static final DeferredRegister<LootItemConditionType> LOOT_CONDITION_TYPES =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "collectibles");

    /**
     * Wraps the condition's codec in a LootItemConditionType so loot tables can decode the
     * condition.
     */
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> UNIQUE_COLLECTIBLE_CHANCE =
            LOOT_CONDITION_TYPES.register("unique_collectible_chance",
                    () -> new LootItemConditionType(UniqueCollectibleCondition.CODEC));

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModLoot() {}
}
