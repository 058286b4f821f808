// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities, written from the mod's callers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;

/** The capabilities NeoForge defines. */
public final class Capabilities {
    private Capabilities() {}

    public static final class ItemHandler {
        /** Item access on a block, asked for with the side (may be null). */
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                new BlockCapability<>(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class, Direction.class);

        private ItemHandler() {}
    }
}
