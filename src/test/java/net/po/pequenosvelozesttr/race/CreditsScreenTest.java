/*
 * Checks the opening scene that a new GameDriver starts on. A touch, any key but Back, or about
 * three seconds of ticks lead to "menu", while Back stops the scene manager.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.core.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class CreditsScreenTest {

	@Test
	public void openingLeadsToTheMenuOnTouchOrTimeout() throws Exception {
		GameDriver d = new GameDriver();
		assertEquals("opening", d.scene());
		d.tick();
		// Any touch on the opening screen skips it. The following tick makes the change.
		d.tap(400, 240);
		d.tick();
		assertEquals("menu", d.scene());

		d = new GameDriver();
		// 3 * targetFps - 1 ticks stay on the opening screen, and two more reach the menu. The
		// timeout is counted in ticks, about three seconds at the target rate.
		d.ticks(3 * GameConfig.targetFps - 1);
		assertEquals("opening", d.scene());
		d.ticks(2);
		assertEquals("menu", d.scene());
	}

	@Test
	public void backOnTheOpeningQuitsAndOtherKeysSkip() throws Exception {
		GameDriver d = new GameDriver();
		d.tick();
		d.key(KeyEvent.KEYCODE_BACK);
		// stopped reads SceneManager's private flag, which Back on the opening screen sets.
		assertTrue(d.stopped());

		d = new GameDriver();
		d.tick();
		d.key(KeyEvent.KEYCODE_SPACE);
		d.tick();
		// Space only skips the opening screen and does not stop the game.
		assertFalse(d.stopped());
		assertEquals("menu", d.scene());
	}
}
