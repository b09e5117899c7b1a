// Stand-in for NeoForge's LootModifierManager: the global loot modifiers, read at server start from
// data/neoforge/loot_modifiers/global_loot_modifiers.json on the classpath, each entry decoded from
// data/<ns>/loot_modifiers/<path>.json by the MapCodec registered under its "type".
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers = List.of();

    private LootModifierManager() {}

    /** Host: reads the modifier list of every data pack on the classpath ("replace": true drops the earlier ones). */
    public static void load() {
        ClassLoader cl = LootModifierManager.class.getClassLoader();
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(cl.getResources("data/neoforge/loot_modifiers/global_loot_modifiers.json"))) {
                JsonObject list = read(url.openStream()).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) ids.clear();
                for (JsonElement e : list.getAsJsonArray("entries")) ids.add(ResourceLocation.parse(e.getAsString()));
            }
            List<IGlobalLootModifier> out = new ArrayList<>();
            for (ResourceLocation id : ids) {
                InputStream in = cl.getResourceAsStream("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
                if (in == null) throw new IllegalStateException("Missing loot modifier " + id);
                out.add(IGlobalLootModifier.DIRECT_CODEC.decode(read(in)));
            }
            modifiers = List.copyOf(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement read(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /** Runs every global loot modifier, in list order, over the loot a table generated. */
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier m : modifiers) loot = m.apply(loot, context);
        return loot;
    }
}
