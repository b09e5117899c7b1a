// Stand-in for Minecraft's LootItemConditions: the vanilla loot condition types the host knows.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class LootItemConditions {
    public static final LootItemConditionType RANDOM_CHANCE = BuiltInRegistries.LOOT_CONDITION_TYPE.register(
            ResourceLocation.withDefaultNamespace("random_chance"), new LootItemConditionType(LootItemRandomChanceCondition.CODEC));

    private LootItemConditions() {}
}
