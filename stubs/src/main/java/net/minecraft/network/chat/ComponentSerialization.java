// Stand-in for Minecraft's ComponentSerialization: a component crosses the network as JSON text.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> buf.writeUtf(toJson(c).toString()),
            buf -> fromJson(JsonParser.parseString(buf.readUtf())));

    public static JsonElement toJson(Component c) {
        // Other Component types are cut to plain text without style or siblings, where Minecraft
        // serializes any component fully.
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        JsonObject o = new JsonObject();
        if (m.getKey() != null) {
            o.addProperty("translate", m.getKey());
            JsonArray with = new JsonArray();
            // Every non-component argument becomes a string, so a number comes back as text;
            // Minecraft keeps numbers and booleans as primitives.
            for (Object a : m.getArgs()) {
                if (a instanceof Component ac) with.add(toJson(ac));
                else with.add(String.valueOf(a));
            }
            o.add("with", with);
        } else {
            o.addProperty("text", m.getText());
        }
        Style s = m.getStyle();
        if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
        if (s.isItalic()) o.addProperty("italic", true);
        if (!m.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sib : m.getSiblings()) extra.add(toJson(sib));
            o.add("extra", extra);
        }
        return o;
    }

    public static MutableComponent fromJson(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        MutableComponent m;
        if (o.has("translate")) {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                JsonElement a = with.get(i);
                args[i] = a.isJsonObject() ? fromJson(a) : a.getAsString();
            }
            m = Component.translatable(o.get("translate").getAsString(), args);
        } else {
            m = Component.literal(o.get("text").getAsString());
        }
        m.setStyle(new Style(o.has("color") ? TextColor.parseColor(o.get("color").getAsString()) : null,
                o.has("italic") && o.get("italic").getAsBoolean()));
        if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) m.append(fromJson(x));
        return m;
    }

    private ComponentSerialization() {
    }
}
