/*
 * Builds an axis-aligned quad whose geometry lives in static direct buffers shared by every
 * instance: four corner vertices at z = 0.5, six byte indices forming two triangles, and a normal
 * array. The first constructor call fills the buffers and later calls reuse them. Drawing is
 * delegated to the shared QuadRenderer, stored in bounds, and size comes from setSize.
 */
package net.po.enceladus.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.render.QuadRenderer;

public final class Quad extends Node {
	private float[] vertices = new float[] 
	{
		             -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 
		             -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f
                                    };
    private byte[] indices = new byte[] {0, 1, 3, 0, 3, 2};
    private float[] normals = new float[] 
	{
			0,0,1, 0,0,-1, 0,1,0, 0,-1,0
	};
	public static FloatBuffer vertexBuffer5;
	private static FloatBuffer normalBuffer;
	public static ByteBuffer indexBuffer;

	public Quad(final int w, final int h) {
		super(null, 0, 0);
        // The buffers are created only while vertexBuffer5 is still null, so every Quad after the
        // first shares the first one's buffers.
        if (Quad.vertexBuffer5 == null)
        { 
		// Each float takes 4 bytes; direct memory in native order is the layout that native OpenGL
		// calls read.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		Quad.vertexBuffer5 = vbb.asFloatBuffer();
		Quad.vertexBuffer5.put(vertices);
        ((Buffer) Quad.vertexBuffer5).position(0);

		vbb = ByteBuffer.allocateDirect(normals.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		Quad.normalBuffer = vbb.asFloatBuffer();
		Quad.normalBuffer.put(normals);
        ((Buffer) Quad.normalBuffer).position(0);

        Quad.indexBuffer = ByteBuffer.allocateDirect(indices.length);
        vbb.order(ByteOrder.nativeOrder());
        Quad.indexBuffer.put(indices);
        ((Buffer) Quad.indexBuffer).position(0);
        }
        this.bounds = QuadRenderer.instance;
        this.setSize(w, h);
	}
	
	@Override
	public final String toString() {
		// Formats the node as "posX,posY,width,height".
		return "" + posX + "," + posY + "," + width + "," + height;
	}
}
