/*
 * Carries per-frame rendering state: whether the context is ready, the GL10/GL20 handles, the
 * projection, view and normal matrices, the clear colour, a frame counter and the active camera.
 * The constructor leaves the GL handles null and ready false, so the code that owns the context
 * must set them before it can be used.
 */
package net.po.enceladus.scene;


import com.badlogic.gdx.backends.android.AndroidGL20;

import javax.microedition.khronos.opengles.GL10;

import net.po.enceladus.core.shaders.Matrix4;

final public class RenderContext {
	public boolean ready;
	public GL10 gl10;
	public AndroidGL20 gl20;
	public Matrix4 projection;
	public Matrix4 view;
	public Matrix4 normalMatrix;
	public float[] clearColor;
	public Constants camera;
	public int frame;
	public net.po.enceladus.scene.Camera renderable;
	
	public RenderContext() {
		ready = false;
		gl10 = null;
		gl20 = null;
		projection = new Matrix4();
		view = new Matrix4();
		normalMatrix = new Matrix4();
		// Clear colour has three components, starting at black.
		clearColor = new float[] {0f, 0f, 0f};
		renderable = null;
		
	}

	
}
