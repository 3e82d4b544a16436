/*
 * Renders the RenderRig body-and-arm model through AzEntityRenderer with a layer that logs its
 * hooks. It then checks the drawn bounds of each cube, the bound texture and the hook order over
 * two frames, the second after the arm is turned.
 */
package mod.azure.azurelib.render.entity;

import static mod.azure.azurelib.render.entity.RenderRig.DRAWN;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.layer.AzRenderLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.entity.EntityLivingBase;

import org.junit.jupiter.api.Test;

class AzEntityRendererTest {

	/** Min x, y, z and max x, y, z of the given cube's 24 drawn vertices. */
	static float[] bounds(int cube) {
		float[] b = {9, 9, 9, -9, -9, -9};
		// Cube k owns vertices 24k to 24k + 23, six faces of four, so the body is cube 0 and the
		// arm cube 1.
		for (BufferBuilder.Vertex v : DRAWN.subList(cube * 24, cube * 24 + 24)) {
			float[] p = {v.x, v.y, v.z};
			for (int i = 0; i < 3; i++) {
				b[i] = Math.min(b[i], p[i]);
				b[i + 3] = Math.max(b[i + 3], p[i]);
			}
		}
		return b;
	}

	@Test
	void drawsThePosedCubesWithItsLayersAroundTheWalk() {
		AzEntityRenderer<EntityLivingBase> renderer = RenderRig.renderer();
		EntityLivingBase mob = RenderRig.mob();
		List<String> calls = new ArrayList<>();
		renderer.addLayer(new AzRenderLayer<UUID, EntityLivingBase>() {
			@Override
			public void preRender(AzRendererPipelineContext<UUID, EntityLivingBase> context) {
				calls.add("pre");
			}

			@Override
			public void render(AzRendererPipelineContext<UUID, EntityLivingBase> context) {
				calls.add("post");
			}

			@Override
			public void renderForBone(AzRendererPipelineContext<UUID, EntityLivingBase> context, AzBone bone) {
				calls.add(bone.getName());
			}
		});

		RenderRig.frame(renderer, mob);
		assertEquals(48, DRAWN.size());
		assertEquals(RenderRig.TEXTURE, Minecraft.func_71410_x().func_110434_K().bound);
		// Yaw 90 turns model (x, y, z) blocks to (z, y, -x), then + (1, 2, 3).
		assertArrayEquals(new float[] {1, 2, 2, 1.25f, 2.5f, 3}, bounds(0), 1e-5f);
		// The arm cube spans (4, 8, 0) to (8, 10, 2) px, that is x .25 to .5, y .5 to .625 and z 0
		// to .125 blocks; the yaw maps these to x 0 to .125 and z -.5 to -.25, and adding (1, 2,
		// 3) gives these bounds.
		assertArrayEquals(new float[] {1, 2.5f, 2.5f, 1.125f, 2.625f, 2.75f}, bounds(1), 1e-5f);

		// On the animator stored at the first frame; the arm turns about its pivot to x 2..4, y 8..12 px.
		RenderRig.turnArm(mob);
		RenderRig.frame(renderer, mob);
		assertArrayEquals(new float[] {1, 2, 2, 1.25f, 2.5f, 3}, bounds(0), 1e-5f);
		assertArrayEquals(new float[] {1, 2.5f, 2.75f, 1.125f, 2.75f, 2.875f}, bounds(1), 1e-5f);
		// Each frame calls preRender, then renderForBone for body and then arm, then render.
		assertEquals(Arrays.asList("pre", "body", "arm", "post", "pre", "body", "arm", "post"), calls);
	}
}
