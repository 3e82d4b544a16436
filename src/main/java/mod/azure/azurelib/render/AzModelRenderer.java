package mod.azure.azurelib.render;

import java.util.List;

import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzCube;
import mod.azure.azurelib.render.layer.AzRenderLayer;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.render.vertex.VertexConsumer;
import mod.azure.azurelib.util.math.Matrix3f;
import mod.azure.azurelib.util.math.Matrix4f;
import mod.azure.azurelib.util.math.Quaternion;
import mod.azure.azurelib.util.math.Vector3f;
import mod.azure.azurelib.util.math.Vector4f;

/**
 * Walks a model's bones and draws their cubes. Per bone: push, the bone's transform, the local-space matrix of a
 * tracked bone, its cubes into the context's vertex consumer, each layer's {@code renderForBone}, its children, pop.
 */
public class AzModelRenderer<K, T> {
	private final List<AzRenderLayer<K, T>> layers;
	private final Vector4f scratch = new Vector4f();

	/**
	 * @param layers the layers called at each bone, read at each walk
	 */
	public AzModelRenderer(List<AzRenderLayer<K, T>> layers) {
		this.layers = layers;
	}

	/**
	 * Draws every bone of {@code model}; {@code consumer} becomes the context's vertex consumer. The pose stack
	 * is the one the layers see, normally the context's.
	 */
	public void render(AzRendererPipelineContext<K, T> context, AzBakedModel model, PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		context.setVertexConsumer(consumer);
		for (AzBone bone : model.getTopLevelBones()) {
			renderBone(context, bone, poseStack, packedLight, packedOverlay, red, green, blue, alpha);
		}
	}

	/** Draws {@code bone} and its children into the context's vertex consumer, under the pose stack's top pose. */
	public void renderBone(AzRendererPipelineContext<K, T> context, AzBone bone, PoseStack poseStack, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		poseStack.pushPose();
		applyTransform(poseStack, bone);

		if (bone.isTrackingMatrices()) {
			// R_y(180 - bodyYaw) * M * T(pivot): the pose at the pivot, less the render origin.
			Matrix4f local = bone.getLocalSpaceMatrix();
			Vector3f origin = context.renderOrigin();
			local.load(poseStack.last().pose());
			local.multiply(Matrix4f.createTranslateMatrix(bone.getPivotX() / 16, bone.getPivotY() / 16, bone.getPivotZ() / 16));
			local.m03 -= origin.x;
			local.m13 -= origin.y;
			local.m23 -= origin.z;
		}

		renderCubes(bone, poseStack.last(), context.vertexConsumer(), packedLight, packedOverlay, red, green, blue, alpha);
		for (AzRenderLayer<K, T> layer : this.layers) {
			layer.renderForBone(context, bone);
		}

		for (AzBone child : bone.getChildBones()) {
			renderBone(context, child, poseStack, packedLight, packedOverlay, red, green, blue, alpha);
		}

		poseStack.popPose();
	}

	/**
	 * Multiplies the bone's transform onto the pose stack: T(-posX, posY, posZ) T(pivot) Rz Ry Rx S T(-pivot), in
	 * blocks and radians.
	 */
	public static void applyTransform(PoseStack poseStack, AzBone bone) {
		float x = bone.getPivotX() / 16, y = bone.getPivotY() / 16, z = bone.getPivotZ() / 16;
		poseStack.translate(x - bone.getPosX() / 16, y + bone.getPosY() / 16, z + bone.getPosZ() / 16);
		poseStack.mulPose(new Quaternion(Vector3f.ZP, bone.getRotZ(), false));
		poseStack.mulPose(new Quaternion(Vector3f.YP, bone.getRotY(), false));
		poseStack.mulPose(new Quaternion(Vector3f.XP, bone.getRotX(), false));
		poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
		poseStack.translate(-x, -y, -z);
	}

	/** Draws the bone's cubes (px) under {@code pose} into {@code consumer}, tinted by the colour (0 to 1). */
	public void renderCubes(AzBone bone, PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		Matrix3f n = pose.normal();
		int r = (int) (red * 255), g = (int) (green * 255), b = (int) (blue * 255), a = (int) (alpha * 255);

		for (AzCube cube : bone.getCubes()) {
			for (AzCube.AzQuad quad : cube.getQuads()) {
				Vector3f q = quad.normal;
				float nx = n.m00 * q.x + n.m01 * q.y + n.m02 * q.z;
				float ny = n.m10 * q.x + n.m11 * q.y + n.m12 * q.z;
				float nz = n.m20 * q.x + n.m21 * q.y + n.m22 * q.z;
				float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
				// A bone scaled to nothing has no normal.
				float inverse = length == 0 ? 0 : 1 / length;

				for (float[] v : quad.vertices) {
					this.scratch.set(v[0] / 16, v[1] / 16, v[2] / 16, 1);
					this.scratch.transform(pose.pose());
					consumer.vertex(this.scratch.x(), this.scratch.y(), this.scratch.z()).color(r, g, b, a).uv(v[3], v[4])
							.overlayCoords(packedOverlay & 0xFFFF, packedOverlay >> 16).uv2(packedLight & 0xFFFF, packedLight >> 16)
							.normal(nx * inverse, ny * inverse, nz * inverse).endVertex();
				}
			}
		}
	}
}
