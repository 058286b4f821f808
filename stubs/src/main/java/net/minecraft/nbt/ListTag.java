// Stand-in for Minecraft's net.minecraft.nbt.ListTag, written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one tag type (set by the first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    /** The element tag id, or TAG_END while empty. */
    public int getElementType() { return type; }

    private Tag check(Tag tag) {
        if (tag == null || tag.getId() == TAG_END) throw new IllegalArgumentException("Invalid list element");
        if (type != TAG_END && tag.getId() != type && !list.isEmpty())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
        return tag;
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag tag) { return list.set(i, check(tag)); }
    @Override public void add(int i, Tag tag) { list.add(i, check(tag)); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = TAG_END; return t; }
    @Override public int size() { return list.size(); }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { return i >= 0 && i < size() ? get(i).getAsString() : ""; }

    @Override public byte getId() { return TAG_LIST; }
    @Override public String getAsString() { return toString(); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        // Writes an id byte before every element here; the game writes the list's type once and
        // then bare payloads, so the two binary forms do not match.
        for (Tag t : list) { out.writeByte(t.getId()); t.write(out); }
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    /**
     * Prints elements separated by a comma and a space; the game's text form uses bare commas.
     */
    @Override public String toString() { return list.toString(); }
}
