package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;

/**
 * Immutable definition of a model's hitboxes. Shared by every instance of a model.
 *
 * <p>Instances are index-addressed: a box's identity is its position in {@link #hitboxes()}, and that
 * position is also its index inside an {@link AzHitboxState}.
 *
 * @see AzHitboxes
 */
public final class AzHitboxSet {

    /**
     * Hard ceiling on the number of hitboxes a single set may define.
     *
     * <p>{@link AzHitboxState} keeps one bit of a {@code long} per box as its <i>enabled</i> mask, so
     * the index space ends at 63.
     */
    public static final int MAX_HITBOXES = 64;

    private final List<AzHitbox> hitboxes;

    private final Map<String, Integer> indexByName;

    private final boolean keepEntityBox;

    private final boolean serverSync;

    private final int reportIntervalTicks;

    private final int poseTimeoutTicks;

    private final float maxReach;

    private final float maxHalfExtent;

    private AzHitboxSet(Builder builder) {

        // A copy, so boxes added to the builder after build() do not change this set.
        this.hitboxes = Collections.unmodifiableList(new ArrayList<>(builder.hitboxes));

        final Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < this.hitboxes.size(); i++) {

            // Names must be unique so that indexOf and byName are unambiguous. A duplicate is only
            // detected here at build, not in add().
            if (map.put(this.hitboxes.get(i).name(), i) != null) {

                throw new IllegalArgumentException("Duplicate hitbox name: " + this.hitboxes.get(i).name());
            }
        }

        this.indexByName = Collections.unmodifiableMap(map);
        this.keepEntityBox = builder.keepEntityBox;
        this.serverSync = builder.serverSync;
        this.reportIntervalTicks = builder.reportIntervalTicks;
        this.poseTimeoutTicks = builder.poseTimeoutTicks;
        this.maxReach = builder.maxReach;
        this.maxHalfExtent = builder.maxHalfExtent;
    }

    public static Builder builder() {

        return new Builder();
    }

    public int size() {

        return this.hitboxes.size();
    }

    public boolean isEmpty() {

        return this.hitboxes.isEmpty();
    }

    public AzHitbox get(int index) {

        return this.hitboxes.get(index);
    }

    public List<AzHitbox> hitboxes() {

        return this.hitboxes;
    }

    /** Index of the named hitbox, or {@code -1} if absent. */
    public int indexOf(String name) {

        final Integer index = this.indexByName.get(name);

        return index == null ? -1 : index;
    }

    @Nullable
    public AzHitbox byName(String name) {

        final int index = indexOf(name);

        return index < 0 ? null : this.hitboxes.get(index);
    }

    /** Whether the entity's own bounding box is kept. Defaults to {@code false}. */
    public boolean keepEntityBox() {

        return this.keepEntityBox;
    }

    /** Whether hitbox poses are synchronised with the server. Disabled by {@link Builder#clientOnly()}. */
    public boolean serverSync() {

        return this.serverSync;
    }

    /** Minimum ticks between reports for one entity. */
    public int reportIntervalTicks() {

        return this.reportIntervalTicks;
    }

    /** Ticks after the last pose before it is no longer considered live. */
    public int poseTimeoutTicks() {

        return this.poseTimeoutTicks;
    }

    /** Largest half-extent a box may have. Defaults to 4. */
    public float maxHalfExtent() {

        return this.maxHalfExtent;
    }

    /**
     * The reach around the entity's bounding box within which its boxes are searched. Returns
     * {@link #maxReach} when set; otherwise three times the larger of the entity's width and height,
     * with a floor of four blocks.
     */
    public double resolveMaxReach(Entity entity) {

        // Only a positive value overrides the derived reach. Zero or a negative value falls
        // through.
        if (this.maxReach > 0.0F) {

            return this.maxReach;
        }

        // Example: width 0.6 and height 1.8 give 5.4, while a 1x1 entity gives max(4, 3) = 4.
        return Math.max(4.0D, 3.0D * Math.max(entity.field_70130_N, entity.field_70131_O));
    }

    public static final class Builder {

        private final List<AzHitbox> hitboxes = new ArrayList<>();

        private boolean keepEntityBox = false;

        private boolean serverSync = true;

        private int reportIntervalTicks = 2;

        private int poseTimeoutTicks = 10;

        /**
         * The negative default means the reach is derived from the entity size.
         */
        private float maxReach = -1.0F;

        private float maxHalfExtent = 4.0F;

        private Builder() {

        }

        /** Adds a box named after {@code bone}, at default settings. */
        public Builder add(String bone) {

            return add(AzHitbox.builder(bone).build());
        }

        /** Adds a box named after {@code bone}, configured inline. */
        public Builder add(String bone, UnaryOperator<AzHitbox.Builder> configure) {

            return add(configure.apply(AzHitbox.builder(bone)).build());
        }

        /** Adds a box with an explicit {@code name} on {@code bone}, configured inline. */
        public Builder add(String name, String bone, UnaryOperator<AzHitbox.Builder> configure) {

            return add(configure.apply(AzHitbox.builder(name, bone)).build());
        }

        public Builder add(AzHitbox hitbox) {

            // Index 63 is the last bit of the enabled mask, so a 65th box is refused.
            if (this.hitboxes.size() >= MAX_HITBOXES) {

                throw new IllegalStateException("An AzHitboxSet can hold at most " + MAX_HITBOXES + " hitboxes");
            }

            this.hitboxes.add(hitbox);

            return this;
        }

        public Builder keepEntityBox(boolean keep) {

            this.keepEntityBox = keep;

            return this;
        }

        /**
         * Disables server synchronisation of the hitbox poses.
         */
        public Builder clientOnly() {

            this.serverSync = false;

            return this;
        }

        public Builder reportInterval(int ticks) {

            // Clamped to at least 1, so zero or a negative value becomes 1.
            this.reportIntervalTicks = Math.max(1, ticks);

            return this;
        }

        public Builder poseTimeout(int ticks) {

            // Clamped to at least 1, so a pose is live for one tick at minimum.
            this.poseTimeoutTicks = Math.max(1, ticks);

            return this;
        }

        /**
         * Reach around the entity's bounding box within which its boxes are searched. A value of zero
         * or less derives it from the entity size, see {@link AzHitboxSet#resolveMaxReach}.
         */
        public Builder maxReach(float blocks) {

            this.maxReach = blocks;

            return this;
        }

        /** Largest half-extent a box may have. Defaults to {@code 4}. */
        public Builder maxHalfExtent(float blocks) {

            // Not validated or clamped here.
            this.maxHalfExtent = blocks;

            return this;
        }

        public AzHitboxSet build() {

            // Each build copies the builder's list, so one builder can produce several sets.
            return new AzHitboxSet(this);
        }
    }
}
