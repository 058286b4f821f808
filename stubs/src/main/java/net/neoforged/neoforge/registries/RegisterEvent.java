// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent, written from the mod's callers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on each mod bus once per registry; listeners add their entries to that registry. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Registers the value if this event is for that registry; otherwise does nothing. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (registryKey.equals(key)) ((Registry<T>) registry).register(name, valueSupplier.get());
    }

    /** Host: posts a RegisterEvent for every registry (blocks first, then items, ...) on each given mod bus. */
    public static void postAll(IEventBus... modBuses) {
        for (Registry<?> registry : NeoForgeRegistries.all())
            for (IEventBus bus : modBuses) bus.post(new RegisterEvent(registry.key(), registry));
    }
}
