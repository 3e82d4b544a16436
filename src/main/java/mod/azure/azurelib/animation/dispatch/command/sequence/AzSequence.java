package mod.azure.azurelib.animation.dispatch.command.sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mod.azure.azurelib.animation.dispatch.command.stage.AzAnimationStage;

/**
 * Animation stages played one after another, with the events that fire along
 * the way. {@link AzSequenceTimeline} works out when each happens.
 */
public final class AzSequence {

    private final List<AzAnimationStage> stages;
    private final List<AzSequenceEvent> events;

    public AzSequence(List<AzAnimationStage> stages, List<AzSequenceEvent> events) {
        this.stages = Collections.unmodifiableList(new ArrayList<>(stages));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    public List<AzAnimationStage> stages() {
        return stages;
    }

    public List<AzSequenceEvent> events() {
        return events;
    }
}
