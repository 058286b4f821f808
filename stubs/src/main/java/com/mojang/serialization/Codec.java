// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, written from the mod's callers.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Decodes a value from JSON; fails with IllegalArgumentException on a wrong shape. */
@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = json -> {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Not a string: " + json);
        }
        return json.getAsString();
    };

    A decode(JsonElement json);

    /** Reads this value from the named field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return (JsonObject object) -> {
            if (!object.has(name)) throw new IllegalArgumentException("No key " + name + " in " + object);
            return decode(object.get(name));
        };
    }
}
