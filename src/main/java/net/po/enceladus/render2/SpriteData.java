/*
 * Holds one sprite's render state: five texture slots, float buffers, placement, alpha settings
 * and a set of per-shader value arrays. setShader points those arrays at the shader's own arrays.
 * clone copies the plain values and shares every array, buffer and texture reference with the
 * copy.
 */
package net.po.enceladus.render2;

import java.nio.FloatBuffer;

import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.render.TextureSprite;

public final class SpriteData {
	private float alphaCutoff;

	public boolean visible;

	public int layer;

	private int[] indices; 

	public float[] uvValues;

	private float[][] vertexCoords;

	public float[][] texCoords;

	private float[][] normals;

	private float[][] tangents;

	private int[][] boneWeights;

	public ShaderProgram shader;
	private String key;
	public TextureSprite primaryTexture;
	public TextureSprite secondaryTexture;
	public TextureSprite tertiaryTexture;
	public TextureSprite quaternaryTexture;
	public TextureSprite quinaryTexture;

	public float opacity;

	public FloatBuffer vertexBuffer;

	public FloatBuffer texCoordBuffer;

	public FloatBuffer indexBuffer;

	public float offsetX;

	public float offsetY;

	public float rotation;

	public float alphaThreshold;

	public int textureId;

	public int frame;
	
	/**
	 * Starts visible, on layer 0, with no shader, textureId -1, opacity 0 and empty per-shader
	 * arrays.
	 */
	public SpriteData(final String key) {
		alphaThreshold = 0.2F;
		textureId = -1;
		frame = 0;
		alphaCutoff = 0.5F;
		visible = true;
		layer = 0;
		indices = new int[0];
		uvValues = new float[0];
		vertexCoords = new float[0][2];
		texCoords = new float[0][3];
		normals = new float[0][4];
		tangents = new float[0][];
		boneWeights = new int[0][];
		shader = null;
		this.key = key;
	}

	// Shallow copy; layer and shader are not carried over.
	@Override
	public final SpriteData clone() {
		// Arrays and buffers are shared rather than duplicated, so writing into the copy's indices
		// or vertexBuffer also changes the source.
		SpriteData clone = new SpriteData(key);
		clone.primaryTexture = primaryTexture;
		clone.secondaryTexture = secondaryTexture;
		clone.tertiaryTexture = tertiaryTexture;
		clone.quaternaryTexture = quaternaryTexture;
		clone.quinaryTexture = quinaryTexture;
		clone.opacity = opacity;
		clone.vertexBuffer = vertexBuffer;
		clone.texCoordBuffer = texCoordBuffer;
		clone.indexBuffer = indexBuffer;
		clone.offsetX = offsetX;
		clone.offsetY = offsetY;
		clone.rotation = rotation;
		clone.alphaThreshold = alphaThreshold;
		clone.textureId = textureId;
		clone.frame = frame;
		clone.alphaCutoff = alphaCutoff;
		clone.visible = visible;
		clone.indices = indices;
		clone.uvValues = uvValues;
		clone.vertexCoords = vertexCoords;
		clone.texCoords = texCoords;
		clone.normals = normals;
		clone.tangents = tangents;
		clone.boneWeights = boneWeights;
		return clone;
	}

	public final void setKey(final String key) {
		this.key = key;
	}

	public final void setShader(final ShaderProgram shader) {
		this.shader = shader;
		// With null, only the shader field is cleared; the arrays taken from the previous shader
		// stay in place.
		if (shader != null) {
			// These arrays are aliased, so later writes to the shader's arrays show through this
			// object and through any clone made afterwards.
			indices = shader.textureUnits;
			boneWeights = shader.indexTable;
			uvValues = shader.uniformValues;
			vertexCoords = shader.matrixValues;
			texCoords = shader.vectorValues;
			normals = shader.samplerValues;
			tangents = shader.extraValues;
		}
	}
}
