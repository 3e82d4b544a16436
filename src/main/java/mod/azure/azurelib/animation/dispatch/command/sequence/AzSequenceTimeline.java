package mod.azure.azurelib.animation.dispatch.command.sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mod.azure.azurelib.animation.dispatch.command.stage.AzAnimationStage;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.animation.property.AzAnimationStageProperties;

/**
 * The timeline an {@link AzSequence} plays out over: where every stage
 * starts and ends (in real ticks, accumulated across transitions and
 * playback speeds that change per stage), and when every event fires.
 *
 * <p>{@link #compute} is pure; it only reads the sequence and the timing.</p>
 */
public final class AzSequenceTimeline {

    /**
     * Where one stage lives on the timeline. Unreachable stages (anything
     * after a stage that never finishes on its own) carry
     * {@link Double#POSITIVE_INFINITY} ticks.
     */
    public static final class Stage {
        private final int index;
        private final String animationName;
        private final AzPlayBehavior playBehavior;
        private final double arrivalTick;
        private final double startTick;
        private final double endTick;
        private final boolean finishes;

        public Stage(int index, String animationName, AzPlayBehavior playBehavior, double arrivalTick, double startTick, double endTick, boolean finishes) {
            this.index = index;
            this.animationName = animationName;
            this.playBehavior = playBehavior;
            this.arrivalTick = arrivalTick;
            this.startTick = startTick;
            this.endTick = endTick;
            this.finishes = finishes;
        }

        public int index() {
            return index;
        }

        public String animationName() {
            return animationName;
        }

        public AzPlayBehavior playBehavior() {
            return playBehavior;
        }

        /**
         * When the incoming transition begins.
         */
        public double arrivalTick() {
            return arrivalTick;
        }

        /**
         * Start of the body (transition over).
         */
        public double startTick() {
            return startTick;
        }

        /**
         * When the body ends or freezes. NaN when a length is unknown.
         */
        public double endTick() {
            return endTick;
        }

        /**
         * Whether the stage's play behaviour ends on its own.
         */
        public boolean finishes() {
            return finishes;
        }
    }

    /**
     * An event resolved to a sequence-relative tick.
     */
    public static final class ScheduledEvent {
        private AzSequenceEvent event;
        private final double tick;

        public ScheduledEvent(AzSequenceEvent event, double tick) {
            this.event = event;
            this.tick = tick;
        }

        public AzSequenceEvent event() {
            return event;
        }

        /**
         * The sequence-relative tick ({@link AzSequenceEvent#tick} itself
         * for unanchored events, stage math for anchored ones).
         */
        public double tick() {
            return tick;
        }
    }

    /**
     * An event the timeline could not place.
     */
    public static final class SkippedEvent {
        private final AzSequenceEvent event;
        private final String reason;

        public SkippedEvent(AzSequenceEvent event, String reason) {
            this.event = event;
            this.reason = reason;
        }

        public AzSequenceEvent event() {
            return event;
        }

        /**
         * Why it can't be placed on the timeline.
         */
        public String reason() {
            return reason;
        }
    }

    private static final Comparator<ScheduledEvent> BY_TICK = Comparator.comparingDouble(ScheduledEvent::tick);

    private final List<Stage> stages;
    private final List<ScheduledEvent> events;
    private final List<SkippedEvent> skipped;
    private final double duration;

    private AzSequenceTimeline(List<Stage> stages, List<ScheduledEvent> events, List<SkippedEvent> skipped, double duration) {
        this.stages = Collections.unmodifiableList(new ArrayList<>(stages));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
        this.skipped = Collections.unmodifiableList(new ArrayList<>(skipped));
        this.duration = duration;
    }

    /**
     * Walks the sequence once and computes its timeline.
     */
    public static AzSequenceTimeline compute(AzSequence sequence, AzSequenceTiming timing) {
        List<AzAnimationStage> sequenceStages = sequence.stages();
        ArrayList<Stage> stages = new ArrayList<>(sequenceStages.size());
        // Indexed by stage position so resolve can look up an anchored event's stage directly.
        // Every slot is filled, including unreachable stages.
        StageTiming[] stageInfo = new StageTiming[sequenceStages.size()];
        double arrival = 0d;
        boolean reachable = true;
        for (int i = 0; i < sequenceStages.size(); i++) {
            StageTiming info = StageTiming.of(sequenceStages.get(i), timing);
            stageInfo[i] = info;
            // Unreachable stages still get a Stage entry so indices keep lining up with
            // sequence.stages(). All their ticks are infinite and finishes is false.
            if (!reachable) {
                info.unreachable = true;
                stages.add(new Stage(i, info.name, info.behavior, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, false));
                continue;
            }
            // Each stage arrives where the previous one ended. For example, stage 0 with a 5-tick
            // transition at speed 1 and a 20-tick body ends at 25, so stage 1 arrives at 25.
            info.arrival = arrival;
            info.bodyStart = arrival + info.transitionTicks();
            info.end = info.bodyStart + info.bodyTicks();
            stages.add(new Stage(i, info.name, info.behavior, info.arrival, info.bodyStart, info.end, info.finishes));
            // A NaN end does not cut the chain. It carries into every later arrival, so later
            // stages get NaN ticks instead of being marked unreachable.
            if (!info.finishes || info.end == Double.POSITIVE_INFINITY) {
                // Stages after this one are never reached.
                reachable = false;
            }
            arrival = info.end;
        }
        ArrayList<ScheduledEvent> scheduled = new ArrayList<>();
        ArrayList<SkippedEvent> skipped = new ArrayList<>();
        for (AzSequenceEvent event : sequence.events()) {
            resolve(event, stageInfo, scheduled, skipped);
        }
        // Sorted after resolving so events come out in firing order whatever their declaration
        // order. List.sort is stable, so events on the same tick keep their declaration order.
        scheduled.sort(BY_TICK);
        // When the last stage is unreachable, finishes is false, so the duration is infinite. When
        // it finishes but its length is unknown, the duration is NaN.
        double duration = stages.isEmpty() ? 0d : stages.get(stages.size() - 1).finishes() ? stages.get(stages.size() - 1).endTick() : Double.POSITIVE_INFINITY;
        return new AzSequenceTimeline(stages, scheduled, skipped, duration);
    }

    private static void resolve(AzSequenceEvent event, StageTiming[] stageInfo, List<ScheduledEvent> scheduled, List<SkippedEvent> skipped) {
        // Plain events are scheduled at their own tick as given, without comparing it to any
        // stage's ticks.
        if (!event.isAnchored()) {
            scheduled.add(new ScheduledEvent(event, event.tick()));
            return;
        }
        if (event.stage() < 0 || event.stage() >= stageInfo.length) {
            skipped.add(new SkippedEvent(event, "it points at stage " + event.stage() + ", which doesn't exist"));
            return;
        }
        StageTiming info = stageInfo[event.stage()];
        if (info.unreachable) {
            skipped.add(new SkippedEvent(event, "stage '" + info.name + "' comes after a stage that never finishes"));
            return;
        }
        double tick;
        switch (event.anchor()) {
            case STAGE_START: tick = info.bodyStart; break;
            case STAGE_END: tick = info.end; break;
            case KEYFRAME: tick = info.keyframeTick(event.stageTick()); break;
            // Plain events returned above, so SEQUENCE cannot arrive here.
            case SEQUENCE: throw new IllegalStateException("unreachable");
            default: throw new IllegalStateException("Unexpected anchor: " + event.anchor());
        }
        // NaN comes from an unknown length in this stage or in an earlier one carried through
        // arrival, which is why the reason names both.
        if (Double.isNaN(tick)) {
            skipped.add(new SkippedEvent(event, info.missingLengthReason(event)));
        }
        else if (tick == Double.POSITIVE_INFINITY) {
            // This point of the stage is never reached.
            skipped.add(new SkippedEvent(event, "stage '" + info.name + "' never gets there"));
        }
        else {
            scheduled.add(new ScheduledEvent(event, tick));
        }
    }

    public List<Stage> stages() {
        return stages;
    }

    public List<ScheduledEvent> events() {
        return events;
    }

    public List<SkippedEvent> skipped() {
        return skipped;
    }

    /**
     * Total duration in real ticks: the end of the last stage when it
     * finishes, otherwise {@link Double#POSITIVE_INFINITY}; 0 without stages.
     */
    public double duration() {
        return duration;
    }

    @Override
    public String toString() {
        return "AzSequenceTimeline[stages=" + stages + ", events=" + events + ", skipped=" + skipped + "]";
    }

    /**
     * The resolved, stage-local timing numbers for one stage.
     */
    private static final class StageTiming {
        private String name;
        private AzPlayBehavior behavior;
        private double speed;
        private double transitionLength;
        private double startTickOffset;
        private double freezeTick;
        private int plays;
        private boolean reversed;
        private double length;
        private boolean finishes;
        private boolean unreachable;

        private double arrival = Double.NaN;
        private double bodyStart = Double.NaN;
        private double end = Double.NaN;

        static StageTiming of(AzAnimationStage stage, AzSequenceTiming timing) {
            AzAnimationStageProperties properties = stage.properties();
            StageTiming info = new StageTiming();
            info.name = stage.name();
            info.behavior = properties.playBehavior();
            info.speed = properties.hasAnimationSpeed() ? properties.animationSpeed() : timing.animationSpeed();
            info.transitionLength = properties.hasTransitionLength() ? properties.transitionLength() : timing.transitionLength();
            // Clamped here because a stage property does not pass through the builder's clamp.
            info.startTickOffset = Math.max(0d, properties.hasStartTickOffset() ? properties.startTickOffset() : timing.startTickOffset());
            info.reversed = properties.hasReversing() ? properties.isReversing() : timing.isReversing();
            info.length = timing.length(stage.name());
            double repeat = properties.hasRepeatXTimes() ? properties.repeatXTimes() : timing.repeatXTimes();
            // Only REPEAT_X_TIMES repeats, and the count is rounded up: 2.5 gives 3 plays. A value
            // of 1 or less, or NaN, gives one play.
            info.plays = info.behavior == AzPlayBehaviors.REPEAT_X_TIMES && repeat > 1d ? (int) Math.ceil(repeat) : 1;
            double freeze = properties.hasFreezeTickOffset() ? properties.freezeTickOffset() : timing.freezeTickOffset();
            // Zero means no freeze, so a freeze tick of 0 or below, or any behaviour other than
            // FREEZE_ON_FRAME, turns freezing off.
            info.freezeTick = info.behavior == AzPlayBehaviors.FREEZE_ON_FRAME && freeze > 0d ? freeze : 0d;
            // These four behaviours never end by themselves, so a stage using one of them cuts off
            // every stage after it.
            info.finishes = info.behavior != AzPlayBehaviors.LOOP && info.behavior != AzPlayBehaviors.PING_PONG && info.behavior != AzPlayBehaviors.HOLD_ON_LAST_FRAME && info.behavior != AzPlayBehaviors.FREEZE_ON_FRAME;
            return info;
        }

        /**
         * Transition duration in real ticks: {@code transitionLength / speed}.
         * Speed zero means it never finishes.
         */
        double transitionTicks() {
            // Written as !(> 0) so a NaN transition length also counts as no transition.
            if (!(transitionLength > 0d)) {
                return 0d;
            }
            // For example, a transition length of 10 at speed 2 takes 5 real ticks.
            return speed > 0d ? transitionLength / speed : Double.POSITIVE_INFINITY;
        }

        /**
         * Body duration in real ticks: the part between the start tick
         * offset and the freeze tick (or the end when no freeze), divided
         * by the playback speed, times the number of plays for REPEAT_X_TIMES.
         * NaN when the length is unknown and no freeze tick stands in for it,
         * +Infinity when the speed is zero.
         */
        double bodyTicks() {
            double stopAt;
            if (freezeTick > 0d) {
                // A freeze tick stands in for an unknown length. With a known length the freeze is
                // capped at the end: a freeze of 30 on a length of 20 stops at 20.
                stopAt = Double.isNaN(length) ? freezeTick : Math.min(freezeTick, length);
            }
            else {
                stopAt = length;
            }
            if (Double.isNaN(stopAt)) {
                return Double.NaN;
            }
            // A start offset at or past the stop point leaves an empty body.
            double progress = Math.max(0d, stopAt - startTickOffset);
            // Checked before the speed so an empty body ends at once even at speed zero.
            if (progress == 0d) {
                return 0d;
            }
            // For example, length 40, start offset 10, speed 2 and 3 plays give (30 / 2) * 3 = 45
            // real ticks.
            return speed > 0d ? (progress / speed) * plays : Double.POSITIVE_INFINITY;
        }

        /**
         * Keyframe-relative point: the body start plus however far that
         * animation's own frames have run at this stage's speed, measured
         * from the stage's start tick offset.
         * {@link Double#POSITIVE_INFINITY} when the tick lies past a place
         * the animation never reaches (outside its length when known, past
         * the freeze tick, or at zero speed).
         */
        double keyframeTick(double sampleTick) {
            if (reversed && Double.isNaN(length)) {
                // A reversed keyframe needs a length to convert against.
                return Double.NaN;
            }
            // The range includes both ends, 0 and the length. With an unknown length any sample
            // tick passes this check.
            if (!Double.isNaN(length) && (sampleTick < 0d || sampleTick > length)) {
                return Double.POSITIVE_INFINITY;
            }
            // Reversed playback counts from the end: sample 5 of a 20-tick animation is 15 ticks
            // of progress.
            double progress = reversed ? length - sampleTick : sampleTick;
            if (freezeTick > 0d && progress > freezeTick) {
                return Double.POSITIVE_INFINITY;
            }
            // Sample ticks before the start offset clamp to the body start. For example, sample 25
            // with offset 5 at speed 2 lands 10 ticks after bodyStart.
            double ahead = Math.max(0d, progress - startTickOffset);
            if (ahead == 0d) {
                return bodyStart;
            }
            return speed > 0d ? bodyStart + ahead / speed : Double.POSITIVE_INFINITY;
        }

        String missingLengthReason(AzSequenceEvent event) {
            return "the length of '" + name + "' or of an earlier stage's animation is unknown; add it to the AzSequenceTiming (event " + event + ")";
        }
    }
}
