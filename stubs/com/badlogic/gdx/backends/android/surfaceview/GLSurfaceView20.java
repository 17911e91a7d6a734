/*
 * Stand-in for libgdx's com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20, the GL surface
 * asking for an OpenGL ES 2.0 context. The render thread and its GL10 stand-in are GLSurfaceView's;
 * the translucency, depth and stencil sizes have no effect here.
 */
package com.badlogic.gdx.backends.android.surfaceview;

import android.content.Context;

public class GLSurfaceView20 extends GLSurfaceView {
	public GLSurfaceView20(Context context, boolean translucent, int depth, int stencil) {
		super(context);
	}
}
