package software.bernie.geckolib3.renderers.geo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.GlStateManager;

/**
 * Stand-in for GeckoLib 3's GeoArmorRenderer (not GeckoLib): a ModelBiped that draws the named bones of its geo
 * model. Its model provider and bones are folded in here as {@link Model} and {@link Bone}; drawing keeps which bones
 * were drawn (those not hidden) in {@link #drawn}.
 */
public class GeoArmorRenderer extends ModelBiped {
    public String headBone = "armorHead";
    public String bodyBone = "armorBody";
    public String rightArmBone = "armorRightArm";
    public String leftArmBone = "armorLeftArm";
    public String rightLegBone = "armorRightLeg";
    public String leftLegBone = "armorLeftLeg";
    public String rightBootBone = "armorRightBoot";
    public String leftBootBone = "armorLeftBoot";

    /** Stand-in only: each bone drawn, with the GL modelview at the time, in order. */
    public final List<Drawn> drawn = new ArrayList<>();
    private final Model model = new Model();

    /** Stand-in only: a renderer whose geo model has bones of these names. */
    public GeoArmorRenderer(String... bones) {
        super(1.0F);
        for (String bone : bones) {
            this.model.bones.put(bone, new Bone());
        }
    }

    public Model getGeoModelProvider() {
        return this.model;
    }

    /** Draws the bones that are not hidden. */
    public void render(float partialTicks) {
        this.model.bones.forEach((name, bone) -> {
            if (!bone.hidden) {
                this.drawn.add(new Drawn(name, GlStateManager.matrix(0)));
            }
        });
    }

    /** Stand-in for the geo model provider: its bones by name. */
    public static class Model {
        private final Map<String, Bone> bones = new LinkedHashMap<>();

        public Bone getBone(String name) {
            return this.bones.get(name);
        }
    }

    /** Stand-in for a geo bone: whether it is hidden. */
    public static class Bone {
        private boolean hidden;

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }

    /** Stand-in only: a bone drawn and the GL modelview it was drawn under. */
    public static final class Drawn {
        public final String bone;
        public final float[] modelView;

        Drawn(String bone, float[] modelView) {
            this.bone = bone;
            this.modelView = modelView;
        }
    }
}
