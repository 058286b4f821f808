// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec, written from the mod's callers.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Decodes a value from the fields of a JSON object; fails with IllegalArgumentException. */
@FunctionalInterface
public interface MapCodec<A> {
    A decode(JsonObject object);

    /** Pairs this field with the record accessor that reads it back (used by RecordCodecBuilder). */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
