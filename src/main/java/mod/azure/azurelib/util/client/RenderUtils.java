package mod.azure.azurelib.util.client;

import java.nio.FloatBuffer;

import mod.azure.azurelib.render.vertex.PoseStack;

import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.BufferUtils;

/**
 * Helpers between poses and the game's GL state.
 */
public final class RenderUtils {
	private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

	private RenderUtils() {}

	/** Multiplies the GL modelview matrix by the pose's matrix, so direct GL draws land where the pose is. */
	public static void applyPoseToGl(PoseStack.Pose pose) {
		MATRIX.clear();
		pose.pose().store(MATRIX);
		MATRIX.flip();
		GlStateManager.func_179110_a(MATRIX);
	}
}
