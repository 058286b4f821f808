// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge, written from the mod's callers.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus. Like NeoForge 21.1's, it refuses mod-bus events (classes implementing IModBusEvent). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(eventType -> {
        if (IModBusEvent.class.isAssignableFrom(eventType))
            throw new IllegalArgumentException("Mod-bus event " + eventType.getName() + " cannot go on NeoForge.EVENT_BUS; it belongs on the mod bus");
    }).build();

    private NeoForge() {}
}
