// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder, written from the mod's callers.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.MapCodec;

/** One field F of a record O: how to read it from the record and how to decode it from JSON. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> decoder;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> decoder) {
        this.getter = getter;
        this.decoder = decoder;
    }

    /**
     * Unlike DataFixerUpper's, the result only decodes, and it throws instead of returning a
     * DataResult.
     */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return unbox(builder.apply(new Instance<>())).decoder;
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>> {
        /**
         * Only one-field groups exist here, unlike DataFixerUpper's Instance, which also groups
         * several fields.
         */
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <A, R> App<Mu<O>, R> map(Function<? super A, ? extends R> function, App<Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<O, R>(o -> function.apply(field.getter.apply(o)),
                    object -> function.apply(field.decoder.decode(object)));
        }
    }
}
