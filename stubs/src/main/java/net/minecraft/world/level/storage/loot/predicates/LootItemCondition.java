// Stand-in for Minecraft's LootItemCondition: a test on a loot context; DIRECT_CODEC reads
// {"condition": "<type id>", ...fields} through the LOOT_CONDITION_TYPE registry.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = Codec.of(LootItemCondition::encode, LootItemCondition::decode);

    LootItemConditionType getType();

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }

    private static LootItemCondition decode(JsonElement json) {
        // Bad input throws JsonParseException here, while Minecraft's dispatch codec reports it as
        // an error result.
        if (!json.isJsonObject() || !json.getAsJsonObject().has("condition")) throw new JsonParseException("Not a loot condition: " + json);
        JsonObject obj = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(obj.get("condition").getAsString());
        LootItemConditionType type = BuiltInRegistries.LOOT_CONDITION_TYPE.get(id);
        if (type == null) throw new JsonParseException("Unknown loot condition type " + id);
        return type.codec().decode(obj);
    }

    @SuppressWarnings("unchecked")
    private static JsonElement encode(LootItemCondition condition) {
        JsonObject obj = new JsonObject();
        obj.addProperty("condition", BuiltInRegistries.LOOT_CONDITION_TYPE.getKey(condition.getType()).toString());
        return ((MapCodec<LootItemCondition>) condition.getType().codec()).encode(condition, obj);
    }
}
