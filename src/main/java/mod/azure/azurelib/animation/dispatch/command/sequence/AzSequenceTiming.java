package mod.azure.azurelib.animation.dispatch.command.sequence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToDoubleFunction;

/**
 * Ambient timing for an {@link AzSequence}: how animations play (speed),
 * where they start, and how long they are. An immutable value object.
 *
 * <ul>
 *   <li>Defaults: speed 1.0, no transition, no tick offset, no freeze,
 *       one play, no reversing, and no known lengths.</li>
 *   <li>A stage property that is set wins over this object's value for
 *       that stage when {@link AzSequenceTimeline} resolves the timing.</li>
 *   <li>Lengths come from the explicitly registered ones first, then from
 *       an optional {@link Builder#lengthResolver}. When neither knows a
 *       length, it is NaN.</li>
 * </ul>
 */
public final class AzSequenceTiming {

    /**
     * Everything at defaults: speed 1.0, no transitions, lengths unknown.
     */
    public static final AzSequenceTiming DEFAULT = builder().build();

    /**
     * Sequence-wide fallbacks. A stage property that is set overrides each one for its stage.
     */
    private final double animationSpeed;
    private final double transitionLength;
    private final double startTickOffset;
    private final double freezeTickOffset;
    private final double repeatXTimes;
    private final boolean reversing;
    private final Map<String, Double> lengths;
    private final ToDoubleFunction<String> lengthResolver;

    private AzSequenceTiming(Builder builder) {
        this.animationSpeed = builder.animationSpeed;
        this.transitionLength = builder.transitionLength;
        this.startTickOffset = builder.startTickOffset;
        this.freezeTickOffset = builder.freezeTickOffset;
        this.repeatXTimes = builder.repeatXTimes;
        this.reversing = builder.reversing;
        // Copied, so editing the builder afterwards does not change an already built timing.
        this.lengths = Collections.unmodifiableMap(new HashMap<>(builder.lengths));
        this.lengthResolver = builder.lengthResolver;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder seeded with this object's values, editable and re-buildable.
     */
    public Builder toBuilder() {
        // The lengths map is copied into the new builder. The resolver instance is shared.
        Builder builder = new Builder();
        builder.animationSpeed = this.animationSpeed;
        builder.transitionLength = this.transitionLength;
        builder.startTickOffset = this.startTickOffset;
        builder.freezeTickOffset = this.freezeTickOffset;
        builder.repeatXTimes = this.repeatXTimes;
        builder.reversing = this.reversing;
        builder.lengths.putAll(this.lengths);
        builder.lengthResolver = this.lengthResolver;
        return builder;
    }

    /**
     * The animation's length in ticks, or NaN when nothing knows it.
     * Explicitly registered lengths win over the resolver.
     */
    public double length(String animationName) {
        Double explicit = lengths.get(animationName);
        // A registered length wins even when it is 0, without consulting the resolver.
        if (explicit != null) {
            return explicit;
        }
        if (lengthResolver != null) {
            double resolved = lengthResolver.applyAsDouble(animationName);
            // Negative answers fail >= 0, and NaN fails any comparison, so both become NaN. The
            // resolver is called on every lookup.
            return resolved >= 0d ? resolved : Double.NaN;
        }
        return Double.NaN;
    }

    /**
     * Global playback-speed multiplier.
     */
    public double animationSpeed() {
        return animationSpeed;
    }

    /**
     * Length of lerping between 2 animation stages in ticks
     */
    public double transitionLength() {
        return transitionLength;
    }

    /**
     * Ticks to skip from the start of each animation
     */
    public double startTickOffset() {
        return startTickOffset;
    }

    /**
     * Global freeze point ( relative to animation start)
     */
    public double freezeTickOffset() {
        return freezeTickOffset;
    }

    /**
     * How many times we repeat an animation during {@link mod.azure.azurelib.animation.play_behavior.AzPlayBehaviors#REPEAT_X_TIMES}
     */
    public double repeatXTimes() {
        return repeatXTimes;
    }

    /**
     * Whether to reverse the direction of animations or not
     */
    public boolean isReversing() {
        return reversing;
    }

    /**
     * Editable value object for {@link AzSequenceTiming}.
     */
    public static final class Builder {
        /**
         * Defaults. Speed and repeat start at 1 so an unconfigured timing plays each animation
         * once at normal speed.
         */
        private double animationSpeed = 1d;
        private double transitionLength = 0d;
        private double startTickOffset = 0d;
        private double freezeTickOffset = 0d;
        private double repeatXTimes = 1d;
        private boolean reversing = false;
        private final Map<String, Double> lengths = new HashMap<>();
        private ToDoubleFunction<String> lengthResolver;

        private Builder() {
        }

        /**
         * Stored as given. A speed of 0 or below makes stage transitions and bodies take infinite
         * ticks in the timeline.
         */
        public Builder animationSpeed(double animationSpeed) {
            this.animationSpeed = animationSpeed;
            return this;
        }

        public Builder transitionLength(double transitionLength) {
            this.transitionLength = Math.max(0d, transitionLength);
            return this;
        }

        public Builder startTickOffset(double startTickOffset) {
            this.startTickOffset = Math.max(0d, startTickOffset);
            return this;
        }

        public Builder freezeTickOffset(double freezeTickOffset) {
            // Stored as given. Values of 0 or below count as no freeze when the timeline resolves
            // it.
            this.freezeTickOffset = freezeTickOffset;
            return this;
        }

        public Builder repeatXTimes(double repeatXTimes) {
            // Stored as given. Values of 1 or below mean a single play.
            this.repeatXTimes = repeatXTimes;
            return this;
        }

        public Builder reversing(boolean reversing) {
            this.reversing = reversing;
            return this;
        }

        /**
         * Defines one animation's total length in ticks (wins over the resolver).
         */
        public Builder length(String animationName, double lengthTicks) {
            Objects.requireNonNull(animationName, "animationName");
            // Written as !(>= 0) so NaN is rejected along with negative lengths.
            if (!(lengthTicks >= 0d)) {
                throw new IllegalArgumentException("Length of '" + animationName + "' must be >= 0, was " + lengthTicks);
            }
            lengths.put(animationName, lengthTicks);
            return this;
        }

        /**
         * Defines several lengths at once.
         */
        public Builder lengths(Map<String, ? extends Number> lengthsByAnimation) {
            // Entries are added one by one, so an invalid entry throws after the earlier ones are
            // already stored. A null value throws from doubleValue.
            lengthsByAnimation.forEach((name, length) -> length(name, length.doubleValue()));
            return this;
        }

        /**
         * Fallback lookup for everything not registered via {@link #length};
         * negative or NaN answers count as unknown.
         */
        public Builder lengthResolver(ToDoubleFunction<String> lengthResolver) {
            // Passing null removes the fallback, leaving only registered lengths.
            this.lengthResolver = lengthResolver;
            return this;
        }

        public AzSequenceTiming build() {
            return new AzSequenceTiming(this);
        }
    }
}
