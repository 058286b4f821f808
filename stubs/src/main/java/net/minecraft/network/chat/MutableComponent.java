// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, written from the mod's callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class MutableComponent implements Component {
    /** Language table for translatable components (key -> text); a missing key shows the key itself. */
    public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = Objects.requireNonNull(text);
        this.translatable = translatable;
    }

    @Override public String getString() {
        // Translations come from the static TRANSLATIONS map here rather than the game's language
        // files, and no format arguments are filled in.
        StringBuilder s = new StringBuilder(translatable ? TRANSLATIONS.getOrDefault(text, text) : text);
        for (Component c : siblings) s.append(c.getString());
        return s.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.translatable == translatable && m.text.equals(text) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, translatable, siblings); }
    @Override public String toString() { return getString(); }
}
