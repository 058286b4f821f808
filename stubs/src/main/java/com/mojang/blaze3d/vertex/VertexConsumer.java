// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer, written from the mod's callers.
package com.mojang.blaze3d.vertex;

/** Receives coloured vertices. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);
}
