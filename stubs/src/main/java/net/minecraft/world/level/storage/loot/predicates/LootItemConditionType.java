// Stand-in for Minecraft's LootItemConditionType: the registered codec of a kind of loot condition.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {}
