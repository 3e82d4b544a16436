package net.minecraftforge.fml.common.eventhandler;

/**
 * Stand-in for Forge 1.12.2's Event (not Forge): an event that listeners may cancel.
 */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }
}
