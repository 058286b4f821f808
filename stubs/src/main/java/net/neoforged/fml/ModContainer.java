// Stand-in for NeoForge's net.neoforged.fml.ModContainer, written from the mod's callers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/** One loaded mod: its info, its own event bus, its registered configs and extension points. */
public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus = newModBus();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, String displayName) {
        this.info = new Info(modId, displayName);
    }

    public String getModId() { return info.getModId(); }

    public IModInfo getModInfo() { return info; }

    /** The mod bus: it accepts only events that implement IModBusEvent. */
    public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, getModId(), fileName));
    }

    /** The configs in registration order, for the loader to load and unload. */
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }

    /** Builds a bus like the loader's mod bus: events that are not IModBusEvent are refused. */
    public static IEventBus newModBus() {
        return BusBuilder.builder().classChecker(eventType -> {
            if (!IModBusEvent.class.isAssignableFrom(eventType))
                throw new IllegalArgumentException("Event " + eventType.getName() + " is not an IModBusEvent; it cannot go on a mod bus");
        }).build();
    }

    private record Info(String getModId, String getDisplayName) implements IModInfo {}
}
