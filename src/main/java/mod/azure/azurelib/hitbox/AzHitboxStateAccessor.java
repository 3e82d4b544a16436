package mod.azure.azurelib.hitbox;

import javax.annotation.Nullable;

/**
 * Access to an entity's {@link AzHitboxState}.
 */
public interface AzHitboxStateAccessor {

    /**
     * May be null, so callers must check before use.
     */
    @Nullable
    AzHitboxState azurelib$getHitboxState();

    /**
     * Accepts null.
     */
    void azurelib$setHitboxState(@Nullable AzHitboxState state);
}
