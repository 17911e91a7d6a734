/*
 * Checks the career screen for one owned career that the setup places in slot 1 and in
 * CareerCupScreen's statics. Race starts the cup's next track with the career car. A finished cup
 * either moves on to the next cup, saving the unlocks, or restarts the lost cup. The other buttons
 * pass the career to the upgrade and car screens through their statics. press and pending leave
 * each target scene unentered, so every step reopens "career" first.
 */
package net.po.pequenosvelozesttr.race;

import static net.po.pequenosvelozesttr.race.CareerScreensSupport.open;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.pending;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.press;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.core.ResourceCache;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.AchievementData;
import net.po.pequenosvelozesttr.model.RaceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CareerCupScreenTest {
	private GameDriver d;
	private RaceData career;

	@Before
	public void start() throws Exception {
		d = CareerScreensSupport.start();
		career = CareerScreensSupport.owned();
		// the round's messages were read already
		career.loaded = true;
		d.game.getGameData().frontSensor = career;
		CareerCupScreen.careerData = career;
		// The career screen's exit and Back key lead to this menu name.
		CareerCupScreen.nextMenuName = "careerMenu";
	}

	@Test
	public void raceStartsTheCupsNextTrackWithTheCareerCar() throws Exception {
		open(d, "career");
		// each visit saves the career where the next start reads it
		assertEquals(0, CareerScreensSupport.savedSlots().frontSensor.selectedCar);

		// -1 cannot be a reset value, so the 0 checked below shows the race start set it.
		RaceScreen.points = -1;
		press(d, "raceButton");
		// raceIndex 0 on difficulty 0 picks the first cup's first track.
		assertSame(d.game.getSettings().controllers[0].tracks[0], RaceScreen.lapRecord);
		assertEquals(0, RaceScreen.points);
		assertEquals("racing", waitForNext(d));
		assertSame(career, RaceScreen.career);
		assertEquals("career", RaceScreen.currentPlayerName);
		// The race gets the career itself, so race results change this career object.
		assertTrue(RaceScreen.allowCustomCars);
	}

	@Test
	public void theNextCupUnlocksItsCupAndClassForFreeRaces() throws Exception {
		// Race index 6 is the end of the cup. 40 points in points[0] win it, while the same 40 in
		// points[1] (next test) lose it.
		career.raceIndex = 6;
		career.points[0] = 40;
		open(d, "career");
		assertTrue(((TextLabel) d.field("nextCupButton")).batched);

		d.tap("nextCupButton");
		// The next cup is difficulty 1, started from its first race.
		assertEquals(1, career.difficulty);
		assertEquals(0, career.raceIndex);
		// The unlocks are read back from storage, so they were saved and not only set.
		AchievementData saved = (AchievementData) ResourceCache.loadSerialized(
				MainGame.getAchievementsKey(), null, AchievementData.class);
		assertTrue(saved.unlockOne);
		assertFalse(saved.unlockTwo);
	}

	@Test
	public void aLostCupIsRetriedFromItsFirstRace() throws Exception {
		career.raceIndex = 6;
		career.points[1] = 40;
		open(d, "career");
		assertFalse(((TextLabel) d.field("nextCupButton")).batched);

		d.tap("raceButton");
		// A lost cup keeps difficulty 0 and goes back to race 0.
		assertEquals(0, career.difficulty);
		assertEquals(0, career.raceIndex);
		assertEquals(1, career.classIndex);
	}

	@Test
	public void theButtonsLeadToUpgradesBuyingAndBack() throws Exception {
		open(d, "career");
		press(d, "upgradeButton");
		assertSame(career, UpgradeScreen.profile);
		assertEquals("upgradeMenu", pending(d));

		open(d, "career");
		press(d, "buyCarButton");
		assertSame(career, CarSelectScreen2.career);
		assertEquals("career", CarSelectScreen2.pendingScreen);
		assertEquals("carMenu", pending(d));

		open(d, "career");
		press(d, "exitCareerButton");
		assertEquals("careerMenu", pending(d));
		// Back behaves like the exit button.
		open(d, "career");
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("careerMenu", pending(d));
	}
}
