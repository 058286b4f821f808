// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, written from the mod's callers.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once, on the client, after registration. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    public FMLClientSetupEvent() {}
}
