/*
 * Checks scene switching in the scene manager through TestGame, whose fourteen screens log their
 * lifecycle calls and the input that reaches them. Each test starts from a fresh game whose
 * current scene has already been started.
 */
package net.po.enceladus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.exceptions.EnceladusRuntimeException;

@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {
	private TestGame game;

	@Before
	public void startGame() throws Exception {
		game = new TestGame();
		// attachEngine builds the scenes through createScenes, which is why the last test sees it
		// fail when a slot is left empty; these checks pass no engine.
		game.attachEngine(null);
		game.startCurrentScene();
	}

	@Test
	public void switchesByNameAndIgnoresAnUnknownName() {
		// setNextScene only asks for the switch and switchScene carries it out. Afterwards the old
		// screen's log ends in pause and destroy, and the new screen has been created and resumed.
		game.setNextScene("s3");
		game.switchScene();
		assertSame(game.screens[3], game.getCurrentScene());
		assertEquals(Arrays.asList("create", "resume", "pause", "destroy"), game.screens[0].log);
		assertEquals(Arrays.asList("create", "resume", "pause"), game.screens[3].log);

		// An unknown name leaves the current scene where it was instead of failing.
		game.setNextScene("nowhere");
		game.switchScene();
		assertSame(game.screens[3], game.getCurrentScene());
	}

	@Test
	public void dropsInputWhileASwitchIsPending() {
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		long t = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// While a switch is pending, key and touch events reach no screen, so screen 0's log gains
		// nothing after its pause.
		game.setNextScene("s1");
		game.onKeyDown(key);
		game.onTouch(touch);
		assertEquals(Arrays.asList("create", "resume", "pause"), game.screens[0].log);

		// Once the switch is done, the same events reach the new screen. Its first three log
		// entries are lifecycle calls, so the input lands at indexes 3 and 4.
		game.switchScene();
		game.onKeyDown(key);
		game.onTouch(touch);
		assertEquals(Arrays.asList("key", "touch"), game.screens[1].log.subList(3, 5));
	}

	@Test
	public void everySlotMustBeFilled() throws Exception {
		TestGame partial = new TestGame();
		// If slot 13 is left empty, attachEngine throws. Adding to slot 13 of the full game below
		// throws as well.
		partial.filled = 13;
		try {
			partial.attachEngine(null);
			fail();
		} catch (EnceladusRuntimeException expected) {
		}
		try {
			game.addScene(13, "s0", game.screens[0]);
			fail();
		} catch (EnceladusRuntimeException expected) {
		}
	}
}
