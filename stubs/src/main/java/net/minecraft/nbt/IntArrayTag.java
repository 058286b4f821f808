// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag, written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    /**
     * Copies the array here on the way in and in getAsIntArray; the game's tag keeps and returns
     * the same array.
     */
    public IntArrayTag(int[] data) { this.data = data.clone(); }

    public int[] getAsIntArray() { return data.clone(); }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public String getAsString() { return toString(); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Leaves spaces after the commas here, as in [I;1, 2]; the game prints [I;1,2].
     */
    @Override public String toString() { return "[I;" + Arrays.toString(data).replaceAll("[\\[\\]]", "") + "]"; }
}
