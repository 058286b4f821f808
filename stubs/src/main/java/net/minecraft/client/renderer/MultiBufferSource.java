// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource, written from the mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Buffers vertices per render type until endBatch draws (counts) them. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Buffer> pending = new HashMap<>();
        /** Vertices drawn so far per render type, as counted by endBatch. */
        public final Map<RenderType, Integer> drawnVertices = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new Buffer());
        }

        public void endBatch(RenderType type) {
            Buffer buffer = pending.remove(type);
            if (buffer != null) drawnVertices.merge(type, buffer.vertices, Integer::sum);
        }

        private static final class Buffer implements VertexConsumer {
            int vertices;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices++;
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                return this;
            }
        }
    }
}
