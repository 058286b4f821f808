// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec, written from the mod's callers.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TOML config described in code. load(file) reads the file, puts defaults in for missing entries, corrects invalid
 * ones (wrong type, out of range or refused by the validator: default; list: refused elements dropped), drops unknown keys, writes the file back with comments and makes the values readable.
 */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : this.values) value.spec = this;
    }

    @Override
    public synchronized void load(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = open(file)) {
            try {
                config.load();
            } catch (ParsingException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                LOGGER.warn("Config {} is not valid TOML ({}); it is moved to {} and written again with defaults", file, e.getMessage(), backup);
                try { Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) { }
                config.clear();
            }
            for (ConfigValue<?> value : values) value.load(read(config, value.path), file);
            config.clear();
            config.clearComments();
            fill(config);
            config.save();
        }
        this.file = file;
        this.loaded = true;
    }

    @Override
    public synchronized void unload() {
        loaded = false;
        file = null;
        for (ConfigValue<?> value : values) value.value = null;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    /** Every entry, in definition order. */
    public List<ConfigValue<?>> getValues() { return values; }

    /** Writes the current values back to the loaded file (ConfigValue.set calls this). */
    public synchronized void save() {
        if (!loaded) throw new IllegalStateException("Cannot save a config that is not loaded");
        try (CommentedFileConfig config = open(file)) {
            fill(config);
            config.save();
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build();
    }

    private static Object read(CommentedConfig config, List<String> path) {
        try {
            return config.get(path);
        } catch (RuntimeException notATable) {
            return null;
        }
    }

    private void fill(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            Object stored = value.value instanceof List<?> list ? new ArrayList<>(list) : value.value;
            config.set(value.path, stored);
        }
        for (ConfigValue<?> value : values)
            if (value.comment != null) config.setComment(value.path, value.comment);
        sectionComments.forEach(config::setComment);
    }

    /** Describes config entries in order; push/pop open and close TOML tables. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder() {}

        /** Sets comment lines for the next entry or section. */
        public Builder comment(String... lines) {
            pendingComment.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            String comment = takeComment();
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than are on the stack");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "default");
            return define(path, defaultValue, raw -> raw != null && defaultValue.getClass().isInstance(raw));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "default");
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(),
                    raw -> raw != null && validator.test(raw) ? (T) raw : null));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is outside " + min + " ~ " + max);
            String comment = takeComment();
            String range = "Range: " + (max == Long.MAX_VALUE ? "> " + min : min == Long.MIN_VALUE ? "< " + max : min + " ~ " + max);
            return add(new LongValue(fullPath(path), defaultValue, comment == null ? range : comment + "\n" + range, min, max));
        }

        /**
         * The newElementSupplier argument is ignored in this stub, while NeoForge uses it to make
         * the new elements its config screen adds to a list.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Objects.requireNonNull(defaultValue, "default");
            Function<Object, List<? extends T>> corrector = raw -> {
                if (!(raw instanceof List<?> list)) return null;
                List<T> kept = new ArrayList<>();
                for (Object element : list) {
                    @SuppressWarnings("unchecked") T typed = (T) element;
                    if (element != null && elementValidator.test(element)) kept.add(typed);
                }
                return Collections.unmodifiableList(kept);
            };
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(), corrector));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            for (ConfigValue<?> value : values)
                if (value.path.equals(full)) throw new IllegalArgumentException("Config entry defined twice: " + String.join(".", full));
            return List.copyOf(full);
        }

        private String takeComment() {
            if (pendingComment.isEmpty()) return null;
            String comment = String.join("\n", pendingComment);
            pendingComment.clear();
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One entry of the config. get() throws IllegalStateException until the spec is loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> corrector;
        private ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.corrector = corrector;
        }

        @Override
        public T get() {
            ModConfigSpec owner = spec;
            if (owner == null || !owner.loaded)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return value;
        }

        public List<String> getPath() { return path; }

        /** Changes the value and writes it to the loaded file. */
        public void set(T newValue) {
            ModConfigSpec owner = spec;
            if (owner == null || !owner.loaded) throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            value = Objects.requireNonNull(newValue);
            // In this stub each set writes the whole file straight away, while NeoForge's set only
            // changes the value in memory and leaves writing the file to a separate save call.
            owner.save();
        }

        private void load(Object raw, Path file) {
            T corrected = corrector.apply(raw);
            if (corrected == null) {
                if (raw != null) LOGGER.warn("Config {}: {} = {} is invalid; using the default {}", file, String.join(".", path), raw, defaultValue);
                corrected = defaultValue;
            } else if (!String.valueOf(corrected).equals(String.valueOf(raw))) {
                LOGGER.warn("Config {}: {} = {} was corrected to {}", file, String.join(".", path), raw, corrected);
            }
            value = corrected;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, String comment, long min, long max) {
            // In this stub an out-of-range number falls back to the default, while NeoForge's
            // range check clamps it to the nearest bound, so 150 with a range of 0 ~ 100 gives 100
            // there.
            super(path, defaultValue, comment, raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.longValue() : null);
        }
    }
}
