/*
 * Textured unit quad drawn by SpriteRenderer2, built as two triangles with matching texture
 * coordinates in direct float buffers. getVertexBuffer hands its buffer and the vertices array to
 * NativeTransform.putVertices on every call and returns that same buffer, so edits to vertices
 * reach the next draw.
 */
package net.po.enceladus.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.shaders.NativeTransform;
import net.po.enceladus.render.SpriteRenderer2;
import net.po.enceladus.render.TextureSprite;

public final class QuadNode extends SceneNode implements Comparable{
	/**
	 * Six (u, v) pairs, one per vertex, shared by every quad.
	 */
	private static float[] uvCoords = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * Two triangles of a 1×1 square centred on the origin in the z = 0 plane, three floats per
	 * vertex; each node owns its own array.
	 */
	public float[] vertices = new float[]{ -0.5f, -0.5f, 0.0F, 0.5f, -0.5f, 0.0F, 0.5f, 0.5f, 0.0F, -0.5f, -0.5f, 0.0F, 0.5f, 0.5f,  0.0F, -0.5f, 0.5f, 0.0F };
	
	public TextureSprite paint;
	private static NativeTransform transform = new NativeTransform();
	private FloatBuffer vertexBuffer4;
	public FloatBuffer uvBuffer;

	public QuadNode() {
		this(null, 0, 0, 0);
	}

	private QuadNode(TextureSprite paint, float width, float height, float depth) {
		super(width, height, depth);
		this.paint = paint;
		this.bounds = SpriteRenderer2.instance;
		if (vertexBuffer4 == null) {
			// The buffer is sized to vertices.length × 4 bytes, so the array must keep its 18
			// floats for putVertices to fit.
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length << 2);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer4 = vbb.asFloatBuffer();
			vertexBuffer4.put(vertices);
			((Buffer) vertexBuffer4).position(0);
			ByteBuffer nbb = ByteBuffer.allocateDirect(uvCoords.length << 2);
			nbb.order(ByteOrder.nativeOrder());
			uvBuffer = nbb.asFloatBuffer();
			uvBuffer.put(uvCoords);
			((Buffer) uvBuffer).position(0);
		}
	}

	public final Buffer getVertexBuffer() {
		transform.putVertices(vertexBuffer4, vertices);
		return vertexBuffer4;
	}


	@Override
	public final SceneNode clone() {
		return new QuadNode(paint, posX, posY, posZ );
	}


	@Override
	public final int compareTo(Object another) {
		// Every quad compares equal to anything.
		return 0;
	}

}
