// Stand-in for DataFixerUpper's com.mojang.datafixers.Products, written from the mod's callers.
package com.mojang.datafixers;

import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;

public final class Products {
    private Products() {
    }

    /** One grouped field, turned into a whole value by apply. */
    public static final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        public <R> App<F, R> apply(Applicative<F> instance, Function<T1, R> function) {
            return instance.map(function, t1);
        }
    }
}
