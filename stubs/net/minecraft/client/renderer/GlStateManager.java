package net.minecraft.client.renderer;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft 1.12.2's GlStateManager (not the game): instead of calling OpenGL it keeps a matrix stack
 * per matrix mode (modelview, projection, texture; column-major as GL stores them) and the colour, blend, depth and
 * lighting state, for the caller to read back.
 */
public class GlStateManager {
    private static final List<Deque<float[]>> STACKS = new ArrayList<>();
    private static int mode;

    public static final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    public static boolean blend;
    public static SourceFactor srcFactor = SourceFactor.ONE;
    public static DestFactor dstFactor = DestFactor.ZERO;
    public static int depthFunc = GL11.GL_LESS;
    public static boolean depthMask = true;
    public static boolean lighting;

    static {
        for (int i = 0; i < 3; i++) {
            Deque<float[]> stack = new ArrayDeque<>();
            stack.push(identity());
            STACKS.add(stack);
        }
    }

    /** The top matrix of a stack: 0 modelview, 1 projection, 2 texture. */
    static float[] top(int stack) {
        return STACKS.get(stack).peek();
    }

    /** Stand-in only: a copy of {@link #top}, for other packages. */
    public static float[] matrix(int stack) {
        return top(stack).clone();
    }

    private static float[] identity() {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1.0F;
        return m;
    }

    /** Current matrix = current matrix * b (column-major). */
    private static void mult(float[] b) {
        float[] a = top(mode);
        float[] r = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    r[c * 4 + row] += a[k * 4 + row] * b[c * 4 + k];
                }
            }
        }
        System.arraycopy(r, 0, a, 0, 16);
    }

    /** matrixMode */
    public static void func_179128_n(int matrixMode) {
        mode = matrixMode - GL11.GL_MODELVIEW;
    }

    /** loadIdentity */
    public static void func_179096_D() {
        System.arraycopy(identity(), 0, top(mode), 0, 16);
    }

    /** pushMatrix */
    public static void func_179094_E() {
        STACKS.get(mode).push(top(mode).clone());
    }

    /** popMatrix */
    public static void func_179121_F() {
        STACKS.get(mode).pop();
    }

    /** translate */
    public static void func_179109_b(float x, float y, float z) {
        float[] m = identity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
        mult(m);
    }

    /** scale */
    public static void func_179152_a(float x, float y, float z) {
        float[] m = identity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
        mult(m);
    }

    /** rotate: {@code angle} degrees about the axis (x, y, z), as glRotatef. */
    public static void func_179114_b(float angle, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1.0F - c;
        float[] m = identity();
        m[0] = x * x * t + c;
        m[1] = y * x * t + z * s;
        m[2] = x * z * t - y * s;
        m[4] = x * y * t - z * s;
        m[5] = y * y * t + c;
        m[6] = y * z * t + x * s;
        m[8] = x * z * t + y * s;
        m[9] = y * z * t - x * s;
        m[10] = z * z * t + c;
        mult(m);
    }

    /** multMatrix: 16 column-major floats from the buffer's position (which stays). */
    public static void func_179110_a(FloatBuffer matrix) {
        float[] m = new float[16];
        for (int i = 0; i < 16; i++) {
            m[i] = matrix.get(matrix.position() + i);
        }
        mult(m);
    }

    /** getFloat: GL_MODELVIEW_MATRIX, GL_PROJECTION_MATRIX or GL_TEXTURE_MATRIX, column-major, at the buffer's position (which stays). */
    public static void func_179111_a(int pname, FloatBuffer params) {
        float[] m = top(pname - GL11.GL_MODELVIEW_MATRIX);
        for (int i = 0; i < 16; i++) {
            params.put(params.position() + i, m[i]);
        }
    }

    /** color */
    public static void func_179131_c(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    /** enableBlend */
    public static void func_179147_l() {
        blend = true;
    }

    /** disableBlend */
    public static void func_179084_k() {
        blend = false;
    }

    /** blendFunc */
    public static void func_187401_a(SourceFactor src, DestFactor dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    /** depthFunc */
    public static void func_179143_c(int func) {
        depthFunc = func;
    }

    /** depthMask */
    public static void func_179132_a(boolean flag) {
        depthMask = flag;
    }

    /** disableLighting */
    public static void func_179140_f() {
        lighting = false;
    }

    /** enableLighting */
    public static void func_179145_e() {
        lighting = true;
    }

    public enum SourceFactor {
        ONE, SRC_ALPHA, SRC_COLOR
    }

    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA, ZERO
    }
}
