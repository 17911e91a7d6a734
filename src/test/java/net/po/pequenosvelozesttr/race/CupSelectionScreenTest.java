/*
 * Checks the free-race cup menu and the way through it. freeRace reaches it from the licensed main
 * menu in a chosen mode, and the other menu tests reuse it. Accepting a cup sets RaceScreen's
 * statics and leads through the class and car menus into the race. Locked cups hide accept until
 * the achievements unlock them.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.scene.Node;
import net.po.pequenosvelozesttr.model.cups.Cup;

@RunWith(RobolectricTestRunner.class)
public class CupSelectionScreenTest {

	/**
	 * The nickname makes licensed show the main buttons. The 11 ticks let the race-mode buttons
	 * appear before the mode button is tapped.
	 */
	static GameDriver freeRace(String mode) throws Exception {
		GameDriver d = GameDriver.licensed("bob");
		d.tap("freeRaceButton");
		d.ticks(11);
		d.tap(mode);
		assertEquals("cupMenu", d.scene());
		d.ticks(2);
		return d;
	}

	@Test
	public void cupRaceGoesThroughClassAndCarMenusIntoTheRace() throws Exception {
		GameDriver d = freeRace("cupButton");
		Cup cup = d.game.getSettings().controllers[0];
		d.tap("acceptButton");
		assertEquals("classMenu", d.scene());
		// Accepting a cup in cup mode starts it at its first track.
		assertSame(cup.tracks[0], RaceScreen.lapRecord);
		assertSame(cup, RaceScreen.campaignData);
		assertTrue(RaceScreen.campaignMode);
		assertFalse(RaceScreen.isReplay);

		d.ticks(2);
		d.tap("acceptButton");
		assertEquals("carMenu", d.scene());
		// A free race carries no career, so the car menu returns to the class menu.
		assertNull(CarSelectScreen2.career);
		assertEquals("classMenu", CarSelectScreen2.pendingScreen);
		d.ticks(2);
		d.tap("acceptButton");
		// These ticks give the race start time to switch to "racing".
		d.ticks(12);
		assertEquals("racing", d.scene());
	}

	@Test
	public void cupsOneToFourAreLockedUntilTheCareerUnlocksThem() throws Exception {
		GameDriver d = freeRace("cupButton");
		Node accept = (Node) d.field("acceptButton");
		Node lock = (Node) d.field("lockIcon");
		// Steps 1 to 4 land on cups 1 to 4. Each one is locked with accept hidden until unlockOne
		// is set.
		for (int i = 1; i <= 4; i++) {
			d.next("cupCarousel");
			assertTrue("cup " + i, lock.batched);
			assertFalse(accept.batched);
		}
		// The fifth step wraps back to cup 0, which is open.
		d.next("cupCarousel");
		assertFalse(lock.batched);

		d.game.getAchievements().unlockOne = true;
		// With unlockOne set, cup 1 opens but cup 2 stays locked.
		d.next("cupCarousel");
		assertFalse(lock.batched);
		assertTrue(accept.batched);
		d.next("cupCarousel");
		assertTrue(lock.batched);
	}

	@Test
	public void backReturnsToTheMenu() throws Exception {
		GameDriver d = freeRace("singleRaceButton");
		d.tap("backButton");
		assertEquals("menu", d.scene());
		// the menu comes back with the race modes up
		d.ticks(11);
		d.tap("singleRaceButton");
		assertEquals("cupMenu", d.scene());
		d.key(KeyEvent.KEYCODE_BACK);
		// The Back key only asks for the menu, and this tick makes the change.
		d.tick();
		assertEquals("menu", d.scene());
	}
}
