package mod.azure.azurelib.hitbox;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.Vec3d;

/**
 * Routes right-clicks on {@link AzHitboxHolder} entities to their {@link AzHitboxRole#INTERACT} boxes.
 */
public final class AzHitboxInteractions {

    private AzHitboxInteractions() {

        throw new UnsupportedOperationException();
    }

    /**
     * Finds the {@link AzHitboxRole#INTERACT} box the player is looking at, if any, within the player's
     * attack reach.
     */
    @Nullable
    public static AzHitboxHit findLookedAt(EntityPlayer player, Entity target) {

        final Vec3d eye = player.func_174824_e(1.0F);

        // The ray length is the player's attack reach, not the 7.5 blocks the server accepts for
        // claims.
        final Vec3d end = eye.func_178787_e(player.func_70676_i(1.0F).func_186678_a(AzHitboxes.attackReach(player)));

        // The role filter applies to the single hit the raycast returns. If that hit is not an
        // interact box, the result is empty.
        return AzHitboxes.raycast(target, eye, end, AzHitbox::isPickable)
                .filter(hit -> hit.hitbox().role() == AzHitboxRole.INTERACT)
                .orElse(null);
    }

    /**
     * Handles a right-click on {@code target}. On the server the player's interact claim from
     * {@link AzHitboxDamageTracker} is used; otherwise the box the player is looking at.
     *
     * @return the holder's result, or {@link EnumActionResult#PASS} if no box was hit
     */
    public static EnumActionResult interact(EntityPlayer player, Entity target, EnumHand hand) {

        if (!(target instanceof AzHitboxHolder) || player.func_175149_v()) {

            return EnumActionResult.PASS;
        }

        // On the server only the stored claim is used, and taking it consumes it. The server never
        // raycasts itself.
        final AzHitboxHit hit =
                player instanceof EntityPlayerMP ? AzHitboxDamageTracker.takeInteract((EntityPlayerMP) player, target) : findLookedAt(player, target);

        if (hit == null) {

            return EnumActionResult.PASS;
        }

        return ((AzHitboxHolder) target).onHitboxInteract(hit, player, hand);
    }
}
