/*
 * ES 2.0 counterpart of GameGLView, built on GLSurfaceView20. It forwards key down, key up and
 * touch events to the engine and returns its result. initView picks it only when ES 2.0 support
 * was found.
 */
package net.po.enceladus.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;

final class GameGLView20 extends GLSurfaceView20 {
	private GameEngine engine;

	public GameGLView20(Context context, GameEngine engine) {
		super(context, false, 8, 8);
		this.engine = engine;
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return engine.onKeyDown(keyCode, event);
	}

	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return engine.onKeyUp(keyCode, event);
	}

	public final boolean onTouchEvent(MotionEvent event) {
		return engine.onTouch(event);
	}
}
