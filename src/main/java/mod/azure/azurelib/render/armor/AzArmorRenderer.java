package mod.azure.azurelib.render.armor;

import mod.azure.azurelib.model.AzBakedModel;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

/**
 * Draws worn armor with a baked model in place of the vanilla armor model. The mod gives the model and its texture
 * and registers the renderer with {@link AzArmorRendererRegistry}; the bones named by {@link #boneNames()} stand for
 * the vanilla parts.
 */
public class AzArmorRenderer {
	private static final String[] BONE_NAMES = {"armorHead", "armorBody", "armorRightArm", "armorLeftArm", "armorRightLeg", "armorLeftLeg", "armorRightBoot", "armorLeftBoot"};

	private final AzArmorRendererPipeline pipeline;

	public AzArmorRenderer(AzBakedModel model, ResourceLocation texture) {
		this.pipeline = new AzArmorRendererPipeline(this, model, texture);
	}

	/** The bones standing for the head, body, right arm, left arm, right leg, left leg, right boot and left boot. */
	public String[] boneNames() {
		return BONE_NAMES;
	}

	/** Keeps what the next draw is of: the wearer, the stack, its slot and the vanilla model it stands in for. */
	public void prepForRender(Entity entity, ItemStack stack, EntityEquipmentSlot slot, ModelBiped baseModel) {
		this.pipeline.context().prepare(stack, slot, baseModel);
	}

	public AzArmorRendererPipeline rendererPipeline() {
		return this.pipeline;
	}
}
