/*
 * Checks a screen's lifecycle and the order in which input passes through its stages. It uses
 * TestGame's recording screen and a probe widget that writes its name into that same screen log.
 * The stage added at the higher index hears input first, and the screen's own handlers run only
 * when no widget consumes the event.
 */
package net.po.enceladus.core;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.Stage;
import net.po.enceladus.c.choice.Widget;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	@Test
	public void createsOnceAndResumesOnEveryShow() {
		// The expected log holds a single create even though the screen is hidden in between:
		// after hide it only resumes again and is never created anew.
		TestGame.TestScreen screen = new TestGame.TestScreen(null);
		screen.pause();
		screen.hide();
		screen.pause();
		assertEquals(Arrays.asList("create", "resume", "pause", "destroy", "resume", "pause"), screen.log);
	}

	@Test
	public void inputReachesTheTopStageFirstAndTheScreenLast() {
		TestGame.TestScreen screen = new TestGame.TestScreen(null);
		Probe bottom = new Probe("bottom", screen.log);
		Probe top = new Probe("top", screen.log);
		// Stage 1 is added after stage 0, and it is the one asked first.
		screen.addListener(0, stageWith(bottom));
		screen.addListener(1, stageWith(top));
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		long t = SystemClock.uptimeMillis();
		// The touch at 5, 5 falls inside both 100 x 100 probes at the origin, so each probe is
		// hit.
		MotionEvent touch = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);

		// With nothing consumed, each event goes to top, then bottom, then the screen's own onKey
		// or onTouch.
		screen.dispatchKeyDown(key);
		screen.dispatchTouchDown(touch);
		assertEquals(Arrays.asList("top", "bottom", "key", "top", "bottom", "touch"), screen.log);

		screen.log.clear();
		// Once the top probe returns true, neither the lower stage nor the screen sees the event.
		top.consume = true;
		screen.dispatchKeyDown(key);
		screen.dispatchTouchDown(touch);
		assertEquals(Arrays.asList("top", "top"), screen.log);
	}

	/**
	 * Wraps one widget in its own stage so that each probe sits on a separate layer.
	 */
	private static Stage stageWith(Widget widget) {
		Stage stage = new Stage(0);
		stage.addWidget(widget);
		return stage;
	}

	/** A 100 x 100 widget at the origin that logs its name for every event. */
	private static final class Probe extends Widget {
		private final String name;
		private final List<String> log;
		boolean consume;

		Probe(String name, List<String> log) {
			super(null, 0, 0, 0, 100, 100);
			this.name = name;
			this.log = log;
			batched = true;
		}

		/**
		 * Logs the name and returns consume; a true value stops the event at this widget, as the
		 * second half of the dispatch test shows.
		 */
		private boolean record() {
			log.add(name);
			return consume;
		}

		public boolean onKeyDown(KeyEvent evt) {
			return record();
		}

		public boolean onTouchDown(MotionEvent evt) {
			return record();
		}

		public boolean onKeyUp(KeyEvent evt) {
			return record();
		}

		public boolean onTouchDrag(MotionEvent evt) {
			return record();
		}

		public boolean onTouchUp(MotionEvent evt) {
			return record();
		}

		public boolean onTouchCancel(MotionEvent evt) {
			return record();
		}
	}
}
