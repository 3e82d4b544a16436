package net.minecraft.client.renderer.vertex;

/**
 * Stand-in for Minecraft 1.12.2's DefaultVertexFormats (not the game).
 */
public class DefaultVertexFormats {
    /** POSITION_TEX_COLOR_NORMAL */
    public static final VertexFormat field_181712_l = new VertexFormat();
}
