package mod.azure.azurelib.hitbox;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One hitbox of an {@link AzHitboxSet}: a box that follows a bone of the model.
 */
public final class AzHitbox {

    private final String name;

    private final String bone;

    private final AzHitboxRole role;

    private final float damageMultiplier;

    private final Set<String> tags;

    /** Placement on the bone, read by {@link AzHitboxCapture}: pivot or cubes, offset and size (px). */
    final boolean anchorAtPivot;

    final float offsetX, offsetY, offsetZ;

    final float size;

    private AzHitbox(Builder builder) {

        this.name = builder.name;
        this.bone = builder.bone;
        this.role = builder.role;
        this.damageMultiplier = builder.damageMultiplier;
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.anchorAtPivot = builder.anchorAtPivot;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.offsetZ = builder.offsetZ;
        this.size = builder.size;
    }

    /** A box named after {@code bone}. */
    public static Builder builder(String bone) {

        return builder(bone, bone);
    }

    public static Builder builder(String name, String bone) {

        return new Builder(name, bone);
    }

    public String name() {

        return this.name;
    }

    /** The bone the box follows. */
    public String bone() {

        return this.bone;
    }

    public AzHitboxRole role() {

        return this.role;
    }

    /** Factor applied to the damage of a hit on this box. Defaults to 1. */
    public float damageMultiplier() {

        return this.damageMultiplier;
    }

    public boolean hasTag(String tag) {

        return this.tags.contains(tag);
    }

    /** Whether pick rays may strike the box, see {@link AzHitboxRole#isPickable()}. */
    public boolean isPickable() {

        return this.role.isPickable();
    }

    public static final class Builder {

        private final String name;

        private final String bone;

        private AzHitboxRole role = AzHitboxRole.COMBAT;

        private float damageMultiplier = 1.0F;

        private final Set<String> tags = new HashSet<>();

        private boolean anchorAtPivot;

        private float offsetX, offsetY, offsetZ;

        private float size;

        private Builder(String name, String bone) {

            this.name = name;
            this.bone = bone;
        }

        public Builder role(AzHitboxRole role) {

            this.role = role;

            return this;
        }

        /** Shorthand for {@code role(AzHitboxRole.ANCHOR)}. */
        public Builder anchor() {

            return role(AzHitboxRole.ANCHOR);
        }

        /** Places the box at the bone's pivot instead of around its cubes. */
        public Builder anchorAtPivot() {

            this.anchorAtPivot = true;

            return this;
        }

        /** Offset from the bone, in px. */
        public Builder offset(float x, float y, float z) {

            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;

            return this;
        }

        /** Edge length of the box, in px. */
        public Builder size(float px) {

            this.size = px;

            return this;
        }

        public Builder damageMultiplier(float multiplier) {

            this.damageMultiplier = multiplier;

            return this;
        }

        public Builder tags(String... tags) {

            this.tags.addAll(Arrays.asList(tags));

            return this;
        }

        public AzHitbox build() {

            return new AzHitbox(this);
        }
    }
}
