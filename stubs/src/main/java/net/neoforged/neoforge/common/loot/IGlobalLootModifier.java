// Stand-in for NeoForge's IGlobalLootModifier: changes the loot a table generated; DIRECT_CODEC reads
// {"type": "<serializer id>", ...fields} through the GLOBAL_LOOT_MODIFIER_SERIALIZERS registry.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface IGlobalLootModifier {
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootItemCondition.DIRECT_CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]), List::of);

    /**
     * Reads and writes only Gson JSON trees; NeoForge's DIRECT_CODEC dispatches through the
     * serializer registry's codec and works with any DynamicOps.
     */
    Codec<IGlobalLootModifier> DIRECT_CODEC = Codec.of(IGlobalLootModifier::encode, IGlobalLootModifier::decode);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();

    private static IGlobalLootModifier decode(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) throw new JsonParseException("Not a loot modifier: " + json);
        JsonObject obj = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(obj.get("type").getAsString());
        MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(id);
        if (codec == null) throw new JsonParseException("Unknown loot modifier type " + id);
        return codec.decode(obj);
    }

    @SuppressWarnings("unchecked")
    private static JsonElement encode(IGlobalLootModifier modifier) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getKey(modifier.codec()).toString());
        return ((MapCodec<IGlobalLootModifier>) modifier.codec()).encode(modifier, obj);
    }
}
