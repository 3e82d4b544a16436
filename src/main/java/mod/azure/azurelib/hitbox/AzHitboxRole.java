package mod.azure.azurelib.hitbox;

/**
 * What a hitbox is for.
 */
public enum AzHitboxRole {

    /** Takes damage. The default. */
    COMBAT,

    /** Takes right-clicks, see {@link AzHitboxInteractions}. */
    INTERACT,

    /** A point to follow, such as a socket's fallback; never picked. */
    ANCHOR;

    /** Whether pick rays and interactions may strike the box: every role but {@link #ANCHOR}. */
    public boolean isPickable() {

        // The test is against ANCHOR only, so any role added later is pickable.
        return this != ANCHOR;
    }
}
