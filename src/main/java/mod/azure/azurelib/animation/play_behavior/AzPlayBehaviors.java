/*
 * Holds one shared AzPlayBehavior per built-in playing mode; AzPlayBehavior has no equals, so
 * behaviors match only by reference and code must use these fields, not new instances with the
 * same name.
 */
package mod.azure.azurelib.animation.play_behavior;

/**
 * The built-in {@link AzPlayBehavior}s.
 */
public final class AzPlayBehaviors {

    public static final AzPlayBehavior PLAY_ONCE = new AzPlayBehavior("play_once");

    public static final AzPlayBehavior LOOP = new AzPlayBehavior("loop");

    public static final AzPlayBehavior PING_PONG = new AzPlayBehavior("ping_pong");

    public static final AzPlayBehavior HOLD_ON_LAST_FRAME = new AzPlayBehavior("hold_on_last_frame");

    public static final AzPlayBehavior FREEZE_ON_FRAME = new AzPlayBehavior("freeze_on_frame");

    public static final AzPlayBehavior REPEAT_X_TIMES = new AzPlayBehavior("repeat_x_times");

    /**
     * Private, so this class is never instantiated and only holds the constants.
     */
    private AzPlayBehaviors() {
    }
}
