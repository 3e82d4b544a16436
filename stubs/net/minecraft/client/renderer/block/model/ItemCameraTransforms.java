package net.minecraft.client.renderer.block.model;

/**
 * Stand-in for Minecraft 1.12.2's ItemCameraTransforms (not the game): only its display contexts.
 */
public class ItemCameraTransforms {
    public enum TransformType {
        NONE,
        THIRD_PERSON_RIGHT_HAND,
        GROUND
    }
}
