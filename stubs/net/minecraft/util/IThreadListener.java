package net.minecraft.util;

/**
 * Stand-in for Minecraft 1.12.2's IThreadListener (not the game): the thread that runs scheduled work.
 */
public interface IThreadListener {
    /** addScheduledTask(runnable) */
    void func_152344_a(Runnable task);
}
