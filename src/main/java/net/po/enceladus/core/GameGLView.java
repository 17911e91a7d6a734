/*
 * ES 1.x surface view that hands every key down, key up and touch event to the engine unchanged
 * and returns the engine's answer on whether the event was handled.
 */
package net.po.enceladus.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView;

final class GameGLView extends GLSurfaceView {
	private GameEngine engine;

	public GameGLView(Context context, GameEngine engine) {
		super(context);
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
