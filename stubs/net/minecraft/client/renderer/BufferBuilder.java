package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.vertex.VertexFormat;

/**
 * Stand-in for Minecraft 1.12.2's BufferBuilder (not the game): keeps the vertices begun since
 * {@link #func_181668_a} for {@link Tessellator} to draw. Normals are taken but not kept.
 */
public class BufferBuilder {
    /** A finished vertex: position (in eye space once drawn), texture coordinates, colour as 0xAARRGGBB. */
    public static final class Vertex {
        public float x, y, z, u, v;
        public int color = 0xFFFFFFFF;
    }

    int mode;
    List<Vertex> vertices = new ArrayList<>();
    private Vertex next = new Vertex();

    /** begin */
    public void func_181668_a(int glMode, VertexFormat format) {
        this.mode = glMode;
        this.vertices = new ArrayList<>();
    }

    /** pos */
    public BufferBuilder func_181662_b(double x, double y, double z) {
        this.next.x = (float) x;
        this.next.y = (float) y;
        this.next.z = (float) z;
        return this;
    }

    /** tex */
    public BufferBuilder func_187315_a(double u, double v) {
        this.next.u = (float) u;
        this.next.v = (float) v;
        return this;
    }

    /** color */
    public BufferBuilder func_181669_b(int red, int green, int blue, int alpha) {
        this.next.color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    /** normal */
    public BufferBuilder func_181663_c(float x, float y, float z) {
        return this;
    }

    /** endVertex */
    public void func_181675_d() {
        this.vertices.add(this.next);
        this.next = new Vertex();
    }
}
