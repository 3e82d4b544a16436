package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft 1.12.2's EntityRenderer (not the game): keeps each fog colour set-up it is asked for.
 */
public class EntityRenderer {
    /** The {@code black} argument of each setupFogColor call, in order. */
    public final List<Boolean> fogColorCalls = new ArrayList<>();

    /** setupFogColor(black) */
    public void func_191514_d(boolean black) {
        this.fogColorCalls.add(black);
    }
}
