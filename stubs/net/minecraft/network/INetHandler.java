package net.minecraft.network;

/**
 * Stand-in for Minecraft 1.12.2's INetHandler (not the game): one end of a connection.
 */
public interface INetHandler {
}
