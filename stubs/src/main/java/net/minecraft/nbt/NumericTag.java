// Stand-in for Minecraft's net.minecraft.nbt.NumericTag, written from the mod's callers.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
    public int getAsInt() { return (int) getAsLong(); }
    public byte getAsByte() { return (byte) getAsLong(); }
    @Override public String getAsString() { return String.valueOf(getAsNumber()); }
    public abstract Number getAsNumber();
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    /**
     * Prints the bare number for every type here, with no b or L suffix as the game writes.
     */
    @Override public String toString() { return getAsString(); }
}
