package net.minecraft.item;

/**
 * Stand-in for Minecraft 1.12.2's Item (not the game): an item type, known by identity.
 */
public class Item {
}
