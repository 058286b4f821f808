// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.K1, written from the mod's callers.
package com.mojang.datafixers.kinds;

/** Marks a type constructor used as the first parameter of App. */
public interface K1 {
}
