// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec, written from the mod's callers.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Writes a value of type V to a buffer of type B and reads it back. */
public interface StreamCodec<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) { return decoder.apply(buf); }
            public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    /**
     * Only two-, four- and five-field composites exist here; the game's StreamCodec also has one-,
     * three- and six-field forms plus map, dispatch and more.
     */
    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            BiFunction<T1, T2, C> factory) {
        return of((buf, v) -> { c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); },
                buf -> factory.apply(c1.decode(buf), c2.decode(buf)));
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            Function4<T1, T2, T3, T4, C> factory) {
        return of((buf, v) -> {
                    c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v));
                    c3.encode(buf, g3.apply(v)); c4.encode(buf, g4.apply(v));
                },
                buf -> {
                    T1 a = c1.decode(buf); T2 b = c2.decode(buf); T3 c = c3.decode(buf); T4 d = c4.decode(buf);
                    return factory.apply(a, b, c, d);
                });
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return of((buf, v) -> {
                    c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); c3.encode(buf, g3.apply(v));
                    c4.encode(buf, g4.apply(v)); c5.encode(buf, g5.apply(v));
                },
                buf -> {
                    T1 a = c1.decode(buf); T2 b = c2.decode(buf); T3 c = c3.decode(buf); T4 d = c4.decode(buf); T5 e = c5.decode(buf);
                    return factory.apply(a, b, c, d, e);
                });
    }
}
