package mod.azure.azurelib.hitbox;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;

/**
 * Implemented by entities that define hitboxes on their model.
 *
 * <p>The hook methods have defaults, so an implementation only overrides what it needs.
 */
public interface AzHitboxHolder {

    /**
     * The hitboxes of this entity's model.
     */
    AzHitboxSet getHitboxSet();

    /**
     * Called server-side when damage to this entity has been attributed to {@code hit}.
     *
     * @return the damage to actually apply. Default multiplies by {@link AzHitbox#damageMultiplier()}.
     */
    default float onHitboxHit(AzHitboxHit hit, DamageSource source, float amount) {

        // Example: 10 damage on a box with multiplier 1.5 lands as 15.
        return amount * hit.hitbox().damageMultiplier();
    }

    /**
     * Called after the damage for {@code hit} has been accepted, with the final amount.
     */
    default void onHitboxDamaged(AzHitboxHit hit, DamageSource source, float amount) {
    }

    /**
     * A player right-clicked the {@code hit}. Return PASS to leave the event alone.
     */
    default EnumActionResult onHitboxInteract(AzHitboxHit hit, EntityPlayer player, EnumHand hand) {

        return EnumActionResult.PASS;
    }

    /**
     * Whether {@code hitbox} can currently be struck. A disabled box is not hit.
     */
    default boolean isHitboxEnabled(AzHitbox hitbox) {

        // Called once per box every time the enabled mask is built, including on each worldBoxes
        // call. A change takes effect on the next query.
        return true;
    }
}
