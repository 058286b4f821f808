// Stand-in for NeoForge's net.neoforged.neoforge.common.conditions.ICondition, written from the mod's callers.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

/** A load condition on a data file (e.g. a recipe), read with the codec registered under its type id. */
public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may look at while data loads. */
    interface IContext {
        /** A context with nothing in it. */
        IContext EMPTY = new IContext() {};
    }
}
