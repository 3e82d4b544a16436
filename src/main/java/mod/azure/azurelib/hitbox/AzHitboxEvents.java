package mod.azure.azurelib.hitbox;

import net.minecraft.util.EnumActionResult;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Forge event subscriptions for {@link AzHitboxHolder} entities.
 */
public final class AzHitboxEvents {

    private AzHitboxEvents() {

        throw new UnsupportedOperationException();
    }

    /**
     * Adjusts the damage dealt to a holder by the hitbox that was struck. Server side only.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {

        if (!(event.getEntityLiving() instanceof AzHitboxHolder) || event.getEntityLiving().field_70170_p.field_72995_K) {

            return;
        }

        // HIGH priority applies the box adjustment before NORMAL and lower listeners change the
        // amount further.
        event.setAmount(AzHitboxDamageTracker.applyHurt(event.getEntityLiving(), event.getSource(), event.getAmount()));
    }

    /**
     * Reports the final damage after all other listeners, or zero if the event was cancelled, so a
     * cancelled hit is not passed on to the holder.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingHurtFinal(LivingHurtEvent event) {

        if (!(event.getEntityLiving() instanceof AzHitboxHolder) || event.getEntityLiving().field_70170_p.field_72995_K) {

            return;
        }

        // LOWEST priority with receiveCanceled set sees the amount after every other listener. A
        // cancelled event is reported as 0, so the pending hit is dropped.
        AzHitboxDamageTracker.confirmHurt(
                event.getEntityLiving(),
                event.getSource(),
                event.isCanceled() ? 0.0F : event.getAmount());
    }

    /**
     * Tells the holder the damage that was dealt, once Forge reports it (not when cancelled).
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        // No holder or side check is needed here. fireDamaged does nothing unless applyHurt armed
        // a pending hit with this exact source.
        AzHitboxDamageTracker.fireDamaged(event.getEntityLiving(), event.getSource());
    }

    /**
     * Routes a right-click on an entity to an {@link AzHitboxRole#INTERACT} box. The event is only
     * cancelled when the holder returns something other than {@link EnumActionResult#PASS}.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {

        final EnumActionResult result = AzHitboxInteractions.interact(event.getEntityPlayer(), event.getTarget(), event.getHand());
        if (result != EnumActionResult.PASS) {

            // The holder's result becomes the result of the cancelled interaction.
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }
}
