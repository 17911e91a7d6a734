/*
 * Base scene node: a position, size, transform and blending fields, an axis-aligned bounds box,
 * and optional per-node vertex data. The Renderer passed in, kept in the field named bounds,
 * supplies the default width and height. uploadVertices packs floats into a direct buffer and,
 * when GameConfig.useGL20 is set, moves them into a ResourceCache vertex buffer. copyTo shares
 * that data with another node, and release unloads it.
 */
package net.po.enceladus.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.render.Renderer;

public class Node {
	public boolean enabled = true;
	public boolean batched = false;

	/**
	 * position
	 */
	public float posX, posY, posZ;

	public float pivotX, pivotY, pivotZ;

	public float width = 1F, height = 1F;

	public float widthScale = 1, heightScale = 1;
	public float scaleX, scaleY, scaleZ;
	public float rotationX, rotationY, rotationZ;
	public float translateX, translateY, translateZ;
	public float alpha;
	public float opacity;
	/**
	 * Each min starts at the largest float and each max at the most negative, so the first real
	 * coordinate compared against them replaces them.
	 */
	public float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
	public float maxX = -3.4028235E38f, maxY = -3.4028235E38f, maxZ = -3.4028235E38f;
	public float offsetX = 0, offsetY = 0, offsetZ = 0;
	
	public float depth;

	protected boolean visible;

	public Renderer bounds = null;

	public boolean dirty = false;

	public VertexBuffer vertexHandle;

	public FloatBuffer vertexBuffer;

	public Color2 color = null;

	public boolean hasVertexData = false;
	
	public boolean additiveBlend = false;

	public Node() {
		this(null, 0, 0, 0);
	}

	/**
	 * The explicit size replaces whatever the renderer supplied through the chained constructor.
	 */
	public Node(Renderer bounds, float width, float height) {
		this(bounds, 0F, 0F, 0F);
		this.width = width;
		this.height = height;
	}

	/**
	 * Size defaults to 1 by 1 and is replaced by the renderer's getSize and getHeight when a
	 * renderer is given.
	 */
	public Node(Renderer bounds, float posX, float posY, float posZ) {
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.minX = Float.MAX_VALUE;
		this.minY = Float.MAX_VALUE;
		this.minZ = Float.MAX_VALUE;
		this.maxX = -3.4028235E38F;
		this.maxY = -3.4028235E38F;
		this.maxZ = -3.4028235E38F;
		this.width = 1F;
		this.height = 1F;
		this.bounds = bounds;
		if(this.bounds!=null){
			this.width = this.bounds.getSize();
			this.height = this.bounds.getHeight();
		}
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Swaps the renderer but only ever grows the size: a width of 3 with a renderer reporting 2
	 * stays 3. A null renderer is stored and leaves the size unchanged.
	 */
	public final void updateBounds(Renderer bounds) {
		this.bounds = bounds;
		if (bounds != null) {
			this.width = Math.max(bounds.getSize(), width);
			this.height = Math.max(bounds.getHeight(), height);
		}
	}

	public void setBatched(boolean batch) {
		this.batched = batch;
	}

	public final void uploadVertices(float[] verts) {
		hasVertexData = true;
		// Four bytes per float in native byte order. The position is reset to 0 so readers start
		// at the first float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length << 2);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(verts);
		((Buffer) vertexBuffer).position(0);
		// with GL20 the data lives in a GPU buffer and the client copy is dropped
		if (GameConfig.useGL20) {
			vertexHandle = ResourceCache.createVertexBuffer("customCT_t", vertexBuffer);
			vertexBuffer = null;
		}
	}

	public boolean containsPoint(float x, float y) {
		// Comparisons are strict, so points on an edge count as outside. Only x and y are tested,
		// from posX/posY up to posX+width and posY+height.
		return x > this.posX && this.posX + this.width > x && y > this.posY && this.posY + this.height > y;
	}

	public final void copyTo(Node copy) {
		// The copy points at the same buffer or handle instead of duplicating the data, so
		// releasing either node unloads data the other still refers to.
		copy.hasVertexData = hasVertexData;
		copy.vertexBuffer = vertexBuffer;
		if (GameConfig.useGL20) {
			copy.vertexHandle = vertexHandle;
			copy.vertexBuffer = null;
		}
	}

	public void release() {
		// Does nothing unless uploadVertices has run; under GL20 the handle is returned to
		// ResourceCache.
		if (hasVertexData) {
			if (GameConfig.useGL20) {
				ResourceCache.unloadVertexBuffer(vertexHandle);
			}
			if (vertexBuffer != null) {
				vertexBuffer = null;
			}
		}
	}

	public final boolean isVisible() {
		return this.visible;
	}

}
