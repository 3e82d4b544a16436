package net.minecraft.client.model;

/**
 * Stand-in for Minecraft 1.12.2's ModelPlayer (not the game): the player's biped model. Slim arms are not modelled
 * (no boxes); the arms keep the wide arms' rest points.
 */
public class ModelPlayer extends ModelBiped {
    public ModelPlayer(float modelSize, boolean smallArms) {
        super(modelSize);
    }
}
