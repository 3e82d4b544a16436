package mod.azure.azurelib.render.armor;

import java.util.UUID;

import javax.annotation.Nullable;

import mod.azure.azurelib.render.AzRendererPipelineContext;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

/**
 * An armor draw's context: besides the frame's, the stack, its slot, the vanilla model the armor stands in
 * for and the one part of it to draw, if any.
 */
public class AzArmorRendererPipelineContext extends AzRendererPipelineContext<UUID, ItemStack> {
	private ItemStack stack;
	private EntityEquipmentSlot slot;
	private ModelBiped baseModel;
	@Nullable
	private ModelRenderer visiblePartOverride;

	/** Keeps the next draw's stack, slot and base model; clears the part override. */
	void prepare(ItemStack stack, EntityEquipmentSlot slot, ModelBiped baseModel) {
		this.stack = stack;
		this.slot = slot;
		this.baseModel = baseModel;
		this.visiblePartOverride = null;
	}

	public ItemStack stack() {
		return this.stack;
	}

	public EntityEquipmentSlot slot() {
		return this.slot;
	}

	public ModelBiped baseModel() {
		return this.baseModel;
	}

	@Nullable
	public ModelRenderer visiblePartOverride() {
		return this.visiblePartOverride;
	}

	/** Draws only the bone standing for {@code part} of the base model, placed at the part, until the next prep. */
	public void setVisiblePartOverride(@Nullable ModelRenderer part) {
		this.visiblePartOverride = part;
	}
}
