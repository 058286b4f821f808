// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative, written from the mod's callers.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

/** Maps a function over an App of F; all Products.P1.apply needs. */
public interface Applicative<F extends K1> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);
}
