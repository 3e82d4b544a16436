package net.minecraft.client.renderer.vertex;

/**
 * Stand-in for Minecraft 1.12.2's VertexFormat (not the game): only passed to BufferBuilder.begin.
 */
public class VertexFormat {
}
