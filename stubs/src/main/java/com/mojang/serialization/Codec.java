// Stand-in for DataFixerUpper's Codec, reduced to Gson JSON (JsonOps only): decode throws JsonParseException on bad input.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * No DynamicOps are taken and no DataResult is returned, whereas DataFixerUpper's Codec is given
 * the ops and reports failures as DataResult errors rather than exceptions.
 */
public interface Codec<A> {
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);

    A decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<? super A, ? extends JsonElement> encoder, Function<JsonElement, ? extends A> decoder) {
        return new Codec<>() {
            @Override public A decode(JsonElement json) { return decoder.apply(json); }
            @Override public JsonElement encode(A value) { return encoder.apply(value); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, obj) -> obj.add(name, encode(value)), obj -> {
            JsonElement e = obj.get(name);
            if (e == null) throw new JsonParseException("No key " + name + " in " + obj);
            return decode(e);
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) arr.add(encode(a));
            return arr;
        }, json -> {
            if (!json.isJsonArray()) throw new JsonParseException("Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) out.add(decode(e));
            return out;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), json -> to.apply(decode(json)));
    }
}
