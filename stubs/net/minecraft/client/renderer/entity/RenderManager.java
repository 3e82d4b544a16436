package net.minecraft.client.renderer.entity;

/**
 * Stand-in for Minecraft 1.12.2's RenderManager (not the game): handed to each renderer it makes; known here only by
 * its type.
 */
public class RenderManager {
}
