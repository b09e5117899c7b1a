// Stand-in for DataFixerUpper's MapCodec: reads/writes a set of fields of a Gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class MapCodec<A> {
    private final BiConsumer<? super A, JsonObject> encoder;
    private final Function<JsonObject, ? extends A> decoder;

    private MapCodec(BiConsumer<? super A, JsonObject> encoder, Function<JsonObject, ? extends A> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <A> MapCodec<A> of(BiConsumer<? super A, JsonObject> encoder, Function<JsonObject, ? extends A> decoder) {
        return new MapCodec<>(encoder, decoder);
    }

    /** Reads and writes no field; always decodes to the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return of((a, obj) -> {}, obj -> value);
    }

    public A decode(JsonObject obj) {
        return decoder.apply(obj);
    }

    public JsonObject encode(A value, JsonObject into) {
        encoder.accept(value, into);
        return into;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
