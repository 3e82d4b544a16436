/*
 * Holds one stage's optional overrides, each stored boxed so that null means unset; callers test
 * hasX() before reading x(), and every setter returns this so a stage can be configured in one
 * chained expression. Play behaviour alone falls back to a default instead of having a has-check.
 */
package mod.azure.azurelib.animation.property;

import mod.azure.azurelib.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehaviors;

/**
 * The properties one animation stage sets for itself. A property that is not
 * set reports {@code hasX()} false, so the sequence's own timing applies; an
 * unset play behaviour reads as {@link AzPlayBehaviors#PLAY_ONCE}.
 */
public final class AzAnimationStageProperties {

    private AzPlayBehavior playBehavior;
    /**
     * Each has-method is just a null test on its field.
     */
    private Double animationSpeed;
    private Double transitionLength;
    private Double startTickOffset;
    private Double freezeTickOffset;
    private Double repeatXTimes;
    private Boolean reversing;

    /**
     * Passing null to setPlayBehavior brings back this PLAY_ONCE fallback.
     */
    public AzPlayBehavior playBehavior() {
        return playBehavior == null ? AzPlayBehaviors.PLAY_ONCE : playBehavior;
    }

    public AzAnimationStageProperties setPlayBehavior(AzPlayBehavior playBehavior) {
        this.playBehavior = playBehavior;
        return this;
    }

    public boolean hasAnimationSpeed() {
        return animationSpeed != null;
    }

    /**
     * Precondition: hasAnimationSpeed() is true, because unboxing an unset null throws
     * NullPointerException; the other double getters follow the same rule.
     */
    public double animationSpeed() {
        return animationSpeed;
    }

    /**
     * Boxes the argument, so once set the value cannot be cleared back to unset through this
     * class.
     */
    public AzAnimationStageProperties setAnimationSpeed(double animationSpeed) {
        this.animationSpeed = animationSpeed;
        return this;
    }

    public boolean hasTransitionLength() {
        return transitionLength != null;
    }

    public double transitionLength() {
        return transitionLength;
    }

    public AzAnimationStageProperties setTransitionLength(double transitionLength) {
        this.transitionLength = transitionLength;
        return this;
    }

    public boolean hasStartTickOffset() {
        return startTickOffset != null;
    }

    public double startTickOffset() {
        return startTickOffset;
    }

    public AzAnimationStageProperties setStartTickOffset(double startTickOffset) {
        this.startTickOffset = startTickOffset;
        return this;
    }

    public boolean hasFreezeTickOffset() {
        return freezeTickOffset != null;
    }

    public double freezeTickOffset() {
        return freezeTickOffset;
    }

    public AzAnimationStageProperties setFreezeTickOffset(double freezeTickOffset) {
        this.freezeTickOffset = freezeTickOffset;
        return this;
    }

    public boolean hasRepeatXTimes() {
        return repeatXTimes != null;
    }

    public double repeatXTimes() {
        return repeatXTimes;
    }

    public AzAnimationStageProperties setRepeatXTimes(double repeatXTimes) {
        this.repeatXTimes = repeatXTimes;
        return this;
    }

    public boolean hasReversing() {
        return reversing != null;
    }

    /**
     * Throws NullPointerException when reversing was never set, so check hasReversing() first.
     */
    public boolean isReversing() {
        return reversing;
    }

    public AzAnimationStageProperties setReversing(boolean reversing) {
        this.reversing = reversing;
        return this;
    }
}
