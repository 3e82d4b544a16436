package mod.azure.azurelib.animation.play_behavior;

/**
 * How an animation stage plays once it reaches its end. Compared by identity;
 * the built-in ones are in {@link AzPlayBehaviors}.
 */
public final class AzPlayBehavior {

    private final String name;

    public AzPlayBehavior(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
