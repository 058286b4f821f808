// Stand-in for Minecraft's net.minecraft.world.phys.Vec3, written from the mod's callers.
package net.minecraft.world.phys;

public class Vec3 {

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(net.minecraft.core.Vec3i pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
