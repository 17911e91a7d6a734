/*
 * Checks the free-race class menu, reached from the cup menu in cup mode. A class that the career
 * has not unlocked shows the lock overlay and hides accept. An open class goes to the car menu,
 * with the class kept in CarSelectScreen2's statics.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.scene.Node;

@RunWith(RobolectricTestRunner.class)
public class CarSelectScreenTest {

	/**
	 * Enters the class menu by accepting the first cup, then ticks twice more, as the other menu
	 * tests do after each scene change.
	 */
	private static GameDriver atClassMenu() throws Exception {
		GameDriver d = CupSelectionScreenTest.freeRace("cupButton");
		d.tap("acceptButton");
		assertEquals("classMenu", d.scene());
		d.ticks(2);
		return d;
	}

	@Test
	public void classesDToAAreLockedUntilTheCareerUnlocksThem() throws Exception {
		GameDriver d = atClassMenu();
		Node accept = (Node) d.field("acceptButton");
		Node lock = (Node) d.field("lockOverlay");
		// Four steps from class 0 visit classes 1 to 4. Without the unlock flags each one is
		// locked and cannot be accepted.
		for (int i = 1; i <= 4; i++) {
			d.next("carClassSelector");
			assertTrue("class " + i, lock.batched);
			assertFalse(accept.batched);
		}
		d.game.getAchievements().unlockTwo = true;
		d.next("carClassSelector");
		// The loop left the selector on class 4. Three more steps wrap round to class 2, the class
		// that unlockTwo opens.
		d.next("carClassSelector");
		d.next("carClassSelector");
		assertFalse(lock.batched);
		d.tap(accept);
		assertEquals("carMenu", d.scene());
		assertEquals(2, CarSelectScreen2.carClass);
		// The car menu returns to the class menu because no career is set.
		assertEquals("classMenu", CarSelectScreen2.pendingScreen);
	}

	@Test
	public void backGoesToTheMenu() throws Exception {
		GameDriver d = atClassMenu();
		d.tap("backButton");
		assertEquals("menu", d.scene());
	}
}
