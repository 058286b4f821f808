// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer, written from the mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** A line box as drawn: the box with the pose translation applied, and its colour. */
    public record DrawnBox(AABB box, float red, float green, float blue, float alpha) {}

    /** Every box drawn by renderLineBox, in order; the host may clear it between frames. */
    public static final List<DrawnBox> DRAWN_BOXES = new ArrayList<>();

    /** Adds the 12 edges of the box (24 vertices) to the consumer and records the box. */
    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        double[] t = pose.translation();
        AABB moved = new AABB(box.minX + t[0], box.minY + t[1], box.minZ + t[2],
                box.maxX + t[0], box.maxY + t[1], box.maxZ + t[2]);
        DRAWN_BOXES.add(new DrawnBox(moved, red, green, blue, alpha));
        double[] xs = {moved.minX, moved.maxX};
        double[] ys = {moved.minY, moved.maxY};
        double[] zs = {moved.minZ, moved.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(VertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2,
                             float red, float green, float blue, float alpha) {
        consumer.addVertex((float) x1, (float) y1, (float) z1).setColor(red, green, blue, alpha);
        consumer.addVertex((float) x2, (float) y2, (float) z2).setColor(red, green, blue, alpha);
    }
}
