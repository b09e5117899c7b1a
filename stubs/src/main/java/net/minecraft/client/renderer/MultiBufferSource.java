// Stand-in for Minecraft's MultiBufferSource: world rendering records vertices per RenderType;
// endBatch moves them to the list of drawn batches, which is all the renderer there is.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r = 255, g = 255, b = 255, a = 255, overlay, light;
    }

    record Batch(RenderType type, List<Vertex> vertices) {}

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> pending = new LinkedHashMap<>();
        public final List<Batch> drawn = new ArrayList<>();

        /**
         * Each type keeps its own pending vertices until endBatch, in the order the types were
         * first requested. Minecraft's buffer source flushes a shared-buffer type as soon as a
         * different type is requested, which this stub never does.
         */
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> out = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                private Vertex cur() {
                    if (out.isEmpty()) throw new IllegalStateException("no vertex started");
                    return out.get(out.size() - 1);
                }

                public VertexConsumer addVertex(float x, float y, float z) {
                    Vertex v = new Vertex();
                    v.x = x; v.y = y; v.z = z;
                    out.add(v);
                    return this;
                }

                public VertexConsumer setColor(int r, int g, int b, int a) {
                    Vertex v = cur();
                    v.r = r; v.g = g; v.b = b; v.a = a;
                    return this;
                }

                public VertexConsumer setUv(float u, float v) {
                    cur().u = u; cur().v = v;
                    return this;
                }

                public VertexConsumer setUv1(int u, int v) {
                    cur().overlay = u | v << 16;
                    return this;
                }

                public VertexConsumer setUv2(int u, int v) {
                    cur().light = u | v << 16;
                    return this;
                }

                public VertexConsumer setNormal(float x, float y, float z) {
                    Vertex v = cur();
                    v.nx = x; v.ny = y; v.nz = z;
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            List<Vertex> vs = pending.remove(type);
            if (vs != null && !vs.isEmpty()) drawn.add(new Batch(type, vs));
        }

        public void endBatch() {
            for (RenderType t : new ArrayList<>(pending.keySet())) endBatch(t);
        }
    }
}
