package mod.azure.azurelib.animation.dispatch.command.sequence;

import java.util.Objects;

/**
 * A named event fired during an {@link AzSequence}.
 *
 * <p>A plain event fires {@code tick} ticks after the start of the sequence.
 * An anchored event takes its position from one of the sequence's stages
 * instead (see {@link Anchor}); {@link AzSequenceTimeline} turns it into a
 * sequence-relative tick, or skips it with a reason when that tick can't be
 * worked out.</p>
 */
public final class AzSequenceEvent {

    /**
     * How the event's position on the timeline is determined.
     */
    public enum Anchor {
        /**
         * The event's tick is an absolute sequence tick. The default.
         */
        SEQUENCE,
        /**
         * Fires when the stage's own animation reaches the event's stage tick.
         */
        KEYFRAME,
        /**
         * Fires when the stage's body starts, after its transition.
         */
        STAGE_START,
        /**
         * Fires when the stage's body ends.
         */
        STAGE_END
    }

    private final String name;
    /** Sequence tick used when {@link #anchor} is {@link Anchor#SEQUENCE}. */
    private final int tick;
    /** Stage index used by the anchored variants. */
    private final int stage;
    /** Stage-local tick within {@link #stage}, {@link Anchor#KEYFRAME} only. */
    private final double stageTick;
    private final Anchor anchor;

    /**
     * Nothing is checked here. Plain events use stage -1 and stageTick 0, as the two-argument
     * constructor shows.
     */
    public AzSequenceEvent(String name, int tick, int stage, double stageTick, Anchor anchor) {
        this.name = name;
        this.tick = tick;
        this.stage = stage;
        this.stageTick = stageTick;
        this.anchor = anchor;
    }

    /**
     * A sequence-absolute event, firing at {@code tick} ticks from the start
     * of the sequence.
     */
    public AzSequenceEvent(String name, int tick) {
        // Stage -1 never refers to a stage: a plain event never reads it, and only anchored events
        // have their stage range-checked by the timeline.
        this(name, tick, -1, 0d, Anchor.SEQUENCE);
    }

    public String name() {
        return name;
    }

    public int tick() {
        return tick;
    }

    public int stage() {
        return stage;
    }

    public double stageTick() {
        return stageTick;
    }

    public Anchor anchor() {
        return anchor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AzSequenceEvent)) {
            return false;
        }
        AzSequenceEvent other = (AzSequenceEvent) o;
        // Double.compare, not ==, so NaN stage ticks equal each other and 0.0 differs from -0.0,
        // matching Double.hashCode below.
        return Objects.equals(name, other.name) && tick == other.tick && stage == other.stage
                && Double.compare(stageTick, other.stageTick) == 0 && anchor == other.anchor;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Objects.hashCode(name);
        result = 31 * result + Integer.hashCode(tick);
        result = 31 * result + Integer.hashCode(stage);
        result = 31 * result + Double.hashCode(stageTick);
        result = 31 * result + Objects.hashCode(anchor);
        return result;
    }

    @Override
    public String toString() {
        return "AzSequenceEvent[name=" + name + ", tick=" + tick + "]";
    }

    public boolean is(String name) {
        return this.name.equals(name);
    }

    /**
     * Whether this event's position is derived from stage timing (i.e.
     * anything other than a plain sequence-absolute tick).
     */
    public boolean isAnchored() {
        return anchor != Anchor.SEQUENCE;
    }

    /**
     * This event moved along: anchored events get their {@link #stage()}
     * shifted by {@code stageOffset}, plain ones their {@link #tick()} by
     * {@code tickOffset}.
     */
    AzSequenceEvent shifted(int stageOffset, int tickOffset) {
        // Only the coordinate the event actually uses moves. For example, shifting by (2, 40)
        // moves an anchored event from stage 1 to stage 3 with its tick unchanged, and moves a
        // plain event from tick 10 to tick 50.
        return isAnchored()
                ? new AzSequenceEvent(name, tick, stage + stageOffset, stageTick, anchor)
                : new AzSequenceEvent(name, tick + tickOffset, stage, stageTick, anchor);
    }
}
