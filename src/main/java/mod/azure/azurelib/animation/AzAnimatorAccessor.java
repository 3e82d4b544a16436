package mod.azure.azurelib.animation;

import javax.annotation.Nullable;

/**
 * Access to an entity's {@link AzAnimator}. AzureLib's mixin on Entity adds it;
 * the entity renderer makes the animator on the first frame and stores it here.
 */
public interface AzAnimatorAccessor {

    @Nullable
    AzAnimator<?, ?> azurelib$getAnimator();

    void azurelib$setAnimator(@Nullable AzAnimator<?, ?> animator);

    /**
     * The animatable's animator, or null when it has none yet (or can't hold one).
     */
    @Nullable
    @SuppressWarnings("unchecked")
    static <K, T> AzAnimator<K, T> getOrNull(Object animatable) {
        return animatable instanceof AzAnimatorAccessor ? (AzAnimator<K, T>) ((AzAnimatorAccessor) animatable).azurelib$getAnimator() : null;
    }
}
