package net.minecraft.util;

/**
 * Stand-in for Minecraft 1.12.2's EnumHandSide (not the game): left or right.
 */
public enum EnumHandSide {
    LEFT,
    RIGHT
}
