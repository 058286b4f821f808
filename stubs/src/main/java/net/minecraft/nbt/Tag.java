// Stand-in for Minecraft's net.minecraft.nbt.Tag, written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    /** Accepted by CompoundTag.contains(key, type) for any number. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();
    String getAsString();
    /** Writes the payload only (no id, no name). */
    void write(DataOutput out) throws IOException;

    /** Reads the payload of a tag with the given id. */
    static Tag read(byte id, DataInput in) throws IOException {
        // Short, float, double, byte-array and long-array ids, which the game reads, end in an
        // IOException here.
        switch (id) {
            case TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case TAG_INT: return IntTag.valueOf(in.readInt());
            case TAG_LONG: return LongTag.valueOf(in.readLong());
            case TAG_STRING: return StringTag.valueOf(in.readUTF());
            case TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case TAG_LIST: {
                in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                // Reads an id byte before each element, matching ListTag.write here; the list type
                // byte read above is ignored, unlike the game's format, which has no per-element
                // ids.
                for (int i = 0; i < n; i++) list.add(read(in.readByte(), in));
                return list;
            }
            case TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != TAG_END; ) {
                    String key = in.readUTF();
                    tag.put(key, read(t, in));
                }
                return tag;
            }
            default: throw new IOException("Unsupported tag id " + id);
        }
    }
}
