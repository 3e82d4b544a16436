package mod.azure.azurelib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mod.azure.azurelib.util.math.Vector3f;

/**
 * A box of a bone with box UVs, baked into its six quads at construction.
 * <p>
 * The box is given in the bone's stored coordinates (model px, x already mirrored, so +x is the
 * model's right and -z its front). Box UV layout from {@code (u, v)}: the up and down faces in the
 * top row, then the right (+x), front (-z), left (-x) and back (+z) faces below, as on a skin.
 */
public final class AzCube {

	/** Corners of each face (bit 1: max x, 2: max y, 4: max z), counter-clockwise seen from outside, from the texture's top left. */
	private static final int[][] FACES = { { 7, 5, 1, 3 }, { 3, 1, 0, 2 }, { 2, 0, 4, 6 }, { 6, 4, 5, 7 }, { 7, 3, 2, 6 }, { 1, 5, 4, 0 } };
	private static final float[][] NORMALS = { { 1, 0, 0 }, { 0, 0, -1 }, { -1, 0, 0 }, { 0, 0, 1 }, { 0, 1, 0 }, { 0, -1, 0 } };

	private final List<AzQuad> quads = new ArrayList<>(6);

	/**
	 * @param x the box's least corner, in px
	 * @param sizeX the box's size, in px
	 * @param u the box UV's top left, in texture px of a {@code textureWidth} by {@code textureHeight} texture
	 */
	public AzCube(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float u, float v, float textureWidth,
			float textureHeight) {
		final float w = sizeX, h = sizeY, d = sizeZ;
		// Each face's texture rectangle: left, top, right, bottom.
		final float[][] uvs = { { u, v + d, u + d, v + d + h }, { u + d, v + d, u + d + w, v + d + h },
				{ u + d + w, v + d, u + d + d + w, v + d + h }, { u + d + d + w, v + d, u + d + d + w + w, v + d + h },
				{ u + d, v, u + d + w, v + d }, { u + d + w, v, u + d + w + w, v + d } };

		for (int f = 0; f < 6; f++) {
			final AzQuad quad = new AzQuad(new Vector3f(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]));

			for (int i = 0; i < 4; i++) {
				final int corner = FACES[f][i];
				final float[] vertex = quad.vertices[i];

				vertex[0] = (corner & 1) == 0 ? x : x + w;
				vertex[1] = (corner & 2) == 0 ? y : y + h;
				vertex[2] = (corner & 4) == 0 ? z : z + d;
				// Top left, bottom left, bottom right, top right.
				vertex[3] = uvs[f][i < 2 ? 0 : 2] / textureWidth;
				vertex[4] = uvs[f][i == 0 || i == 3 ? 1 : 3] / textureHeight;
			}

			this.quads.add(quad);
		}
	}

	/** The six faces: right, front, left, back, up, down. */
	public List<AzQuad> getQuads() {
		return Collections.unmodifiableList(this.quads);
	}

	/** A face: four vertices of {@code x, y, z} (px) and {@code u, v} (0 to 1), and its unit normal. */
	public static final class AzQuad {
		public final float[][] vertices = new float[4][5];
		public final Vector3f normal;

		private AzQuad(Vector3f normal) {
			this.normal = normal;
		}
	}
}
