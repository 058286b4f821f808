// Stand-in for Minecraft's net.minecraft.network.chat.Component, written from the mod's callers.
package net.minecraft.network.chat;

/** A piece of chat text: literal or translatable, with appended siblings. */
public interface Component {
    /** The plain text of this component and its siblings. */
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, false); }
    static MutableComponent translatable(String key) { return new MutableComponent(key, true); }
    static MutableComponent empty() { return literal(""); }
}
