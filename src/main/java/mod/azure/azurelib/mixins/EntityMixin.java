/*
 * Mixes two nullable per-entity slots into Entity, so other code can cast any entity to
 * AzHitboxStateAccessor or AzAnimatorAccessor and read or replace its hitbox state and animator.
 */
package mod.azure.azurelib.mixins;

import javax.annotation.Nullable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.hitbox.AzHitboxState;
import mod.azure.azurelib.hitbox.AzHitboxStateAccessor;
import net.minecraft.entity.Entity;

/**
 * Gives every {@link Entity} a slot for its hitbox state and its animator.
 */
@Mixin(Entity.class)
public abstract class EntityMixin implements AzHitboxStateAccessor, AzAnimatorAccessor {

    @Unique
    @Nullable
    private AzHitboxState azurelib$hitboxState;

    @Unique
    @Nullable
    private AzAnimator<?, ?> azurelib$animator;

    @Nullable
    @Override
    public AzHitboxState azurelib$getHitboxState() {
        return this.azurelib$hitboxState;
    }

    @Override
    public void azurelib$setHitboxState(@Nullable AzHitboxState state) {
        this.azurelib$hitboxState = state;
    }

    @Nullable
    @Override
    public AzAnimator<?, ?> azurelib$getAnimator() {
        return this.azurelib$animator;
    }

    @Override
    public void azurelib$setAnimator(@Nullable AzAnimator<?, ?> animator) {
        this.azurelib$animator = animator;
    }
}
