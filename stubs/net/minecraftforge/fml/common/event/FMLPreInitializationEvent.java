package net.minecraftforge.fml.common.event;

/**
 * Stand-in for Forge 1.12.2's FMLPreInitializationEvent (not Forge): the first lifecycle event a mod gets.
 */
public class FMLPreInitializationEvent {
}
