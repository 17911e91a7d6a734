/*
 * Checks that achievement flags and counters written through ResourceCache under "achievements"
 * come back on the next load. A load with nothing saved gives an object with unlockOne false.
 * After two unlocks, four missiles and a write, a second load returns those values and the other
 * unlocks still false.
 */
package net.po.pequenosvelozesttr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;

@RunWith(RobolectricTestRunner.class)
public class AchievementDataTest {

	@Test
	public void anUnlockFromTheCareerSurvivesASaveForTheFreePlayMenus() throws Exception {
		GameConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
		AchievementData fresh = (AchievementData) ResourceCache.loadSerialized("achievements", null, AchievementData.class);
		assertFalse(fresh.unlockOne);

		// The career reaches cup 2 (Deep Blue), which opens that cup and car class C.
		fresh.unlockOne = true;
		fresh.unlockTwo = true;
		// missilesFired starts from the fresh value, so adding 4 gives the 4 asserted after
		// reloading.
		fresh.missilesFired += 4;
		ResourceCache.writeFile("achievements", null, fresh);

		AchievementData loaded = (AchievementData) ResourceCache.loadSerialized("achievements", null, AchievementData.class);
		assertTrue(loaded.unlockOne);
		assertTrue(loaded.unlockTwo);
		assertFalse(loaded.unlockThree);
		assertFalse(loaded.unlockFour);
		assertEquals(4, loaded.missilesFired);
	}
}
