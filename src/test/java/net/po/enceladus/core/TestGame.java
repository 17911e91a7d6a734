package net.po.enceladus.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * A game of 14 recording screens named "s0".."s13"; filled lets a test leave slots empty.
 */
final class TestGame extends SceneManager {
	final TestScreen[] screens = new TestScreen[14];
	int filled = 14;

	@Override
	public void createScenes() {
		allocateScenes();
		for (int i = 0; i < filled; i++) {
			screens[i] = new TestScreen(this);
			addScene(i, "s" + i, screens[i]);
		}
	}

	/** Records its lifecycle calls and the input that reaches it. */
	static final class TestScreen extends Screen {
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		volatile int shows;
		/** Set at the end of a test that started the game loop: the loop then waits here for good. */
		volatile boolean park;

		TestScreen(SceneManager game) {
			super(game);
		}

		@Override
		public void onShow() {
			shows++;
			while (park) {
				LockSupport.park();
			}
		}

		@Override
		protected void onCreate() {
			log.add("create");
		}

		@Override
		protected void onPause() {
			log.add("pause");
		}

		@Override
		public void onResume() {
			log.add("resume");
		}

		@Override
		public void onDestroy() {
			log.add("destroy");
		}

		@Override
		public void onKey(KeyEvent event) {
			log.add("key");
		}

		@Override
		public void onTouch(MotionEvent event) {
			log.add("touch");
		}
	}
}
