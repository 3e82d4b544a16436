package net.minecraft.inventory;

/**
 * Stand-in for Minecraft 1.12.2's EntityEquipmentSlot (not the game): the equipment slots.
 */
public enum EntityEquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
