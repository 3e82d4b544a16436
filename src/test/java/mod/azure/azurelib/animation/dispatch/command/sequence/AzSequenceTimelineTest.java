/*
 * Checks how AzSequenceTimeline.compute turns an AzSequence of stages and events, together with an
 * AzSequenceTiming of per-stage lengths and a transition length, into ticks. Stages are laid end
 * to end. Each stage arrives at the previous stage's end, starts after the transition, and ends
 * after its length divided by its speed and multiplied by its repeat count. Events are anchored to
 * a stage's start, its end or a keyframe, or are given a plain tick. Events that cannot be placed
 * go to skipped() with a reason, and a looping stage or an unknown length leaves the later stages
 * unplaceable.
 */
package mod.azure.azurelib.animation.dispatch.command.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import mod.azure.azurelib.animation.dispatch.command.sequence.AzSequenceEvent.Anchor;
import mod.azure.azurelib.animation.dispatch.command.stage.AzAnimationStage;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.animation.property.AzAnimationStageProperties;

class AzSequenceTimelineTest {

    /**
     * Builds a stage with default properties except the play behavior; the tests pass null where a
     * stage needs no special behavior.
     */
    private static AzAnimationStage stage(String name, AzPlayBehavior behavior) {
        return new AzAnimationStage(name, new AzAnimationStageProperties().setPlayBehavior(behavior));
    }

    @Test
    void threeStagesPlaceTheirBodiesAndEvents() {
        // Speed 2 halves both the 4-tick transition and the 10-tick length: arrival 24, start 24 +
        // 2 = 26, end 26 + 5 = 31.
        AzAnimationStage attack = new AzAnimationStage("attack", new AzAnimationStageProperties().setAnimationSpeed(2));
        // Playing three times triples the 8-tick length: start 31 + 4 = 35, end 35 + 24 = 59.
        AzAnimationStage spin = new AzAnimationStage("spin", new AzAnimationStageProperties()
                .setPlayBehavior(AzPlayBehaviors.REPEAT_X_TIMES).setRepeatXTimes(3));
        // The events are listed out of tick order. The third constructor argument picks the stage
        // by index and the fourth is the offset, used as a keyframe time for "hit". The
        // single-number form places "sound" directly at tick 10.
        AzSequence sequence = new AzSequence(Arrays.asList(stage("intro", null), attack, spin), Arrays.asList(
                new AzSequenceEvent("end", 0, 2, 0, Anchor.STAGE_END),
                new AzSequenceEvent("hit", 0, 1, 6, Anchor.KEYFRAME),
                new AzSequenceEvent("swing", 0, 1, 0, Anchor.STAGE_START),
                new AzSequenceEvent("sound", 10)));
        // The transition length applies to every stage and lengths are looked up by stage name, so
        // a stage without an entry has no known length.
        AzSequenceTiming timing = AzSequenceTiming.builder().transitionLength(4)
                .length("intro", 20).length("attack", 10).length("spin", 8).build();

        AzSequenceTimeline timeline = AzSequenceTimeline.compute(sequence, timing);

        // intro: 0 -> 4 -> 24; attack at speed 2: 24 -> 26 -> 31; spin three times: 31 -> 35 -> 59.
        double[][] expected = {{0, 4, 24}, {24, 26, 31}, {31, 35, 59}};
        // Each stage is checked on all three of its ticks, arrival, start and end, against its row
        // above.
        for (int i = 0; i < 3; i++) {
            AzSequenceTimeline.Stage s = timeline.stages().get(i);
            assertEquals(expected[i][0], s.arrivalTick());
            assertEquals(expected[i][1], s.startTick());
            assertEquals(expected[i][2], s.endTick());
        }
        // Events come back sorted by tick, not in the order given. "hit" is keyframe 6 of attack,
        // which at speed 2 is 3 ticks after its start: 26 + 3 = 29.
        assertEquals("sound@10.0 swing@26.0 hit@29.0 end@59.0", describe(timeline.events()));
        assertTrue(timeline.skipped().isEmpty());
        // The duration is the last stage's end tick.
        assertEquals(59, timeline.duration());
    }

    @Test
    void eventsThatCannotBePlacedAreSkippedWithTheirReason() {
        // "idle" loops, so it never ends and "after" can never start. "late", anchored to "after",
        // is skipped along with "missing", which names stage 5 of a two-stage sequence.
        AzSequence looping = new AzSequence(Arrays.asList(stage("idle", AzPlayBehaviors.LOOP), stage("after", null)), Arrays.asList(
                new AzSequenceEvent("missing", 0, 5, 0, Anchor.STAGE_START),
                new AzSequenceEvent("late", 0, 1, 0, Anchor.STAGE_START)));
        // Only "idle" has a length, and the default transition is used.
        AzSequenceTimeline timeline = AzSequenceTimeline.compute(looping, AzSequenceTiming.builder().length("idle", 10).build());

        // Skipped events keep the order they were given in, each with its own reason text.
        assertEquals(2, timeline.skipped().size());
        assertEquals("it points at stage 5, which doesn't exist", timeline.skipped().get(0).reason());
        assertEquals("stage 'after' comes after a stage that never finishes", timeline.skipped().get(1).reason());
        // An endless stage pushes the next stage's start to positive infinity, and the whole
        // duration with it.
        assertEquals(Double.POSITIVE_INFINITY, timeline.stages().get(1).startTick());
        assertEquals(Double.POSITIVE_INFINITY, timeline.duration());

        // "first" has no known length, so nothing after its start can be placed.
        AzSequence unknown = new AzSequence(Arrays.asList(stage("first", null), stage("second", null)),
                Collections.singletonList(new AzSequenceEvent("step", 0, 1, 2, Anchor.KEYFRAME)));
        // Only "second" has a length. The unknown length of "first" leaves the start of "second"
        // unknown, so its keyframe event cannot be placed and no event is scheduled.
        timeline = AzSequenceTimeline.compute(unknown, AzSequenceTiming.builder().length("second", 10).build());
        assertTrue(timeline.events().isEmpty());
        assertTrue(timeline.skipped().get(0).reason().startsWith("the length of 'second' or of an earlier stage's animation is unknown"));

        // A keyframe past the animation's length is never reached.
        AzSequence past = new AzSequence(Collections.singletonList(stage("first", null)),
                Collections.singletonList(new AzSequenceEvent("step", 0, 0, 12, Anchor.KEYFRAME)));
        // Keyframe 12 lies beyond the 10-tick animation, so the event is skipped.
        timeline = AzSequenceTimeline.compute(past, AzSequenceTiming.builder().length("first", 10).build());
        assertEquals("stage 'first' never gets there", timeline.skipped().get(0).reason());
        // An empty sequence with the default timing has a duration of 0.
        assertEquals(0, AzSequenceTimeline.compute(new AzSequence(Collections.emptyList(), Collections.emptyList()), AzSequenceTiming.DEFAULT).duration());
    }

    /**
     * Renders events as "name@tick" joined by spaces; ticks are doubles, hence "10.0".
     */
    private static String describe(List<AzSequenceTimeline.ScheduledEvent> events) {
        return events.stream().map(e -> e.event().name() + "@" + e.tick()).collect(Collectors.joining(" "));
    }
}
