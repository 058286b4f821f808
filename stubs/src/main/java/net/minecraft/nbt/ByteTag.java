// Stand-in for Minecraft's net.minecraft.nbt.ByteTag, written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Makes a new tag on each call; the game hands out shared cached instances.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public long getAsLong() { return data; }
    @Override public Number getAsNumber() { return data; }
}
