// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent, written from the mod's callers.
package net.neoforged.fml.event;

/** Marker for events posted on a mod's own bus; NeoForge.EVENT_BUS refuses them. */
public interface IModBusEvent {
}
