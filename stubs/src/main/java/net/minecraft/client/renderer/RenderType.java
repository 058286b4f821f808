// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, written from the mod's callers.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType lines() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }
}
