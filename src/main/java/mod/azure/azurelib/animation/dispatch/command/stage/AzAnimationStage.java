package mod.azure.azurelib.animation.dispatch.command.stage;

import mod.azure.azurelib.animation.property.AzAnimationStageProperties;

/**
 * One stage of a sequence: the animation it plays, by name, and the
 * properties it sets for itself.
 */
public final class AzAnimationStage {

    private final String name;
    private final AzAnimationStageProperties properties;

    public AzAnimationStage(String name, AzAnimationStageProperties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String name() {
        return name;
    }

    public AzAnimationStageProperties properties() {
        return properties;
    }
}
