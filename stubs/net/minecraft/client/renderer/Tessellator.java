package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft 1.12.2's Tessellator (not the game): each draw keeps its GL mode, whether blending was on,
 * and its vertices with positions put through the GL modelview matrix in force.
 */
public class Tessellator {
    private static final Tessellator INSTANCE = new Tessellator();

    /** What was drawn, oldest first. */
    public final List<Draw> draws = new ArrayList<>();
    private final BufferBuilder buffer = new BufferBuilder();

    /** getInstance */
    public static Tessellator func_178181_a() {
        return INSTANCE;
    }

    /** getBuffer */
    public BufferBuilder func_178180_c() {
        return this.buffer;
    }

    /** draw */
    public void func_78381_a() {
        float[] m = GlStateManager.top(0);
        for (BufferBuilder.Vertex v : this.buffer.vertices) {
            float x = v.x, y = v.y, z = v.z;
            v.x = m[0] * x + m[4] * y + m[8] * z + m[12];
            v.y = m[1] * x + m[5] * y + m[9] * z + m[13];
            v.z = m[2] * x + m[6] * y + m[10] * z + m[14];
        }
        this.draws.add(new Draw(this.buffer.mode, GlStateManager.blend, this.buffer.vertices));
        this.buffer.vertices = new ArrayList<>();
    }

    public static final class Draw {
        public final int mode;
        public final boolean blend;
        public final List<BufferBuilder.Vertex> vertices;

        Draw(int mode, boolean blend, List<BufferBuilder.Vertex> vertices) {
            this.mode = mode;
            this.blend = blend;
            this.vertices = vertices;
        }
    }
}
