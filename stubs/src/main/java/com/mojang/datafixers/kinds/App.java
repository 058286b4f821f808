// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App, written from the mod's callers.
package com.mojang.datafixers.kinds;

/** A value of type constructor F applied to A. */
public interface App<F extends K1, A> {
}
