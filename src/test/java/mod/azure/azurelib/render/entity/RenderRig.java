package mod.azure.azurelib.render.entity;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzBoneLocator;
import mod.azure.azurelib.model.AzCube;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;

/**
 * A body (cube 16x8x4 px at the origin) with an arm (pivot (4, 8, 0), cube 4x2x2 px from the pivot, locator "tip"
 * 4 px up), on a mob at (10, 64, -5) with body yaw 90, drawn at (1, 2, 3) from the camera.
 */
public final class RenderRig {
	public static final ResourceLocation TEXTURE = new ResourceLocation("test:mob.png");
	/**
	 * Shared; each frame replaces its contents.
	 */
	public static final List<BufferBuilder.Vertex> DRAWN = new ArrayList<>();

	public static <T extends Entity> AzEntityRenderer<T> renderer() {
		AzBone body = new AzBone(null, "body", 0, 0, 0, 0, 0, 0);
		body.getCubes().add(new AzCube(0, 0, 0, 16, 8, 4, 0, 0, 64, 64));
		AzBone arm = new AzBone(body, "arm", 4, 8, 0, 0, 0, 0);
		arm.getCubes().add(new AzCube(4, 8, 0, 4, 2, 2, 0, 0, 64, 64));
		// 4 px up from the arm's pivot; the hitbox tests place a socket the same way.
		arm.getLocators().put("tip", new AzBoneLocator("tip", 0, 4, 0, 0, 0, 0));
		return new AzEntityRenderer<>(null, new AzBakedModel(body), TEXTURE);
	}

	public static EntityLivingBase mob() {
		EntityLivingBase mob = new EntityLivingBase(new World(true));
		mob.func_70107_b(10, 64, -5);
		mob.field_70761_aq = mob.field_70760_ar = 90;
		return mob;
	}

	/** One frame at (1, 2, 3) under an identity modelview; its vertices into DRAWN. */
	public static <T extends Entity> void frame(AzEntityRenderer<T> renderer, T mob) {
		// An identity modelview leaves the vertices relative to the camera, offset only by (1, 2,
		// 3).
		GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
		GlStateManager.func_179096_D();
		// Cleared before drawing so DRAWN gets only this frame's vertices.
		Tessellator.func_178181_a().draws.clear();
		renderer.func_76986_a(mob, 1, 2, 3, 0, 0);
		DRAWN.clear();
		Tessellator.func_178181_a().draws.forEach(d -> DRAWN.addAll(d.vertices));
	}

	/** The arm's pose modifier: a quarter turn about +Z. */
	public static void turnArm(EntityLivingBase mob) {
		// The animator is stored at the first frame, so call this after one; the quarter turn
		// about Z moves the arm cube to x 2..4, y 8..12 px.
		AzAnimatorAccessor.<Object, EntityLivingBase>getOrNull(mob).poseModifiers().add("turn", c -> c.bone("arm").setRotation(0, 0, (float) Math.PI / 2));
	}
}
