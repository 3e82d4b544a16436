package net.minecraftforge.fml.common;

import net.minecraft.network.INetHandler;
import net.minecraft.util.IThreadListener;

/**
 * Stand-in for Forge 1.12.2's FMLCommonHandler (not Forge). The stand-in game has one thread, the
 * caller's, so the world thread runs a task at once, as the real one does when called on its thread.
 */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** The thread that runs the world of {@code net}'s side. */
    public IThreadListener getWorldThread(INetHandler net) {
        return Runnable::run;
    }
}
