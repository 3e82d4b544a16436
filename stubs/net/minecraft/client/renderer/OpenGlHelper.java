package net.minecraft.client.renderer;

/**
 * Stand-in for Minecraft 1.12.2's OpenGlHelper (not the game): keeps the lightmap texture coordinates last set.
 */
public class OpenGlHelper {
    /** lightmapTexUnit (GL_TEXTURE1) */
    public static int field_77476_b = 33985;

    public static float lightmapX;
    public static float lightmapY;

    /** setLightmapTextureCoords */
    public static void func_77475_a(int target, float x, float y) {
        lightmapX = x;
        lightmapY = y;
    }
}
