/*
 * A unit square widget centred on the origin, drawn by the shared image renderer, that consumes
 * every input event routed to it. Its vertex, normal and index data are copied into static direct
 * buffers by the first instance only, so all quads share them.
 */
package net.po.enceladus.c.choice;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.po.enceladus.scene.renderer.ImageRenderer;

public final class Quad extends Widget {
	/** Renderable data **/
	private byte[] indices = new byte[] { 0, 1, 3, 0, 3, 2 };
	private float[] vertices = new float[] { -0.5f, -0.5f, 0.5f, 0.5f, -0.5f,
			0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f };
	private float[] normals = new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
			-1.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f };
	/** Buffers **/
	private static ByteBuffer INDEX_BUFFER;
	private static FloatBuffer VERTEX_BUFFER;
	private static FloatBuffer NORMAL_BUFFER;

	public Quad() {
		super(ImageRenderer.instance, 0.0f, 0.0f, 0.0f, 1f, 1f);
		// Only the first instance builds the buffers; this single null check guards all three.
		if (VERTEX_BUFFER == null) {
			// Four bytes per float, in native byte order so GL reads the floats correctly, rewound
			// to position 0 after the put.
			ByteBuffer buffer = ByteBuffer.allocateDirect(4 * vertices.length);
			buffer.order(ByteOrder.nativeOrder());
			VERTEX_BUFFER = buffer.asFloatBuffer();
			VERTEX_BUFFER.put(vertices);
			((Buffer) VERTEX_BUFFER).position(0);

			buffer = ByteBuffer.allocateDirect(4 * normals.length);
			buffer.order(ByteOrder.nativeOrder());
			NORMAL_BUFFER = buffer.asFloatBuffer();
			NORMAL_BUFFER.put(normals);
			((Buffer) NORMAL_BUFFER).position(0);
			
			INDEX_BUFFER = ByteBuffer.allocateDirect(indices.length);
			buffer.order(ByteOrder.nativeOrder());
			INDEX_BUFFER.put(indices);
			((Buffer) INDEX_BUFFER).position(0);
		}
	}

	/**
	 * Every handler returns true, so a container stops at a quad and no widget beneath it sees the
	 * event.
	 */
	@Override
	public final boolean onKeyDown(KeyEvent evt) {
		return true;
	}
	
	@Override
	public final boolean onTouchDown(MotionEvent evt) {
		return true;
	}

	@Override
	public final boolean onKeyUp(KeyEvent evt) {
		return true;
	}

	@Override
	public final boolean onTouchDrag(MotionEvent evt) {
		return true;
	}

	@Override
	public final boolean onTouchUp(MotionEvent evt) {
		return true;
	}

	@Override
	public final boolean onTouchCancel(MotionEvent evt) {
		return true;
	}

	@Override
	public final String toString() {
		return posX + "," + posY + "," + width + "," + height;
	}
}
