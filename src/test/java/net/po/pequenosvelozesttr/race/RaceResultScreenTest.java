/*
 * Robolectric tests of the race result screen "raceOver", run through the CareerScreensSupport
 * helpers. Each test sets RaceScreen static fields to describe the race just run, then opens the
 * screen. Buttons and keys are then used, and pending or waitForNext reports the scene the screen
 * asks for next. Which buttons show, and where they lead, depends on whether a career, practice
 * mode or replay is set.
 */
package net.po.pequenosvelozesttr.race;

import static net.po.pequenosvelozesttr.race.CareerScreensSupport.open;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.pending;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.press;
import static net.po.pequenosvelozesttr.race.CareerScreensSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import net.po.enceladus.c.choice.TextLabel;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.model.RaceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaceResultScreenTest {
	/**
	 * The driver for each test, rebuilt before every test.
	 */
	private GameDriver d;

	@Before
	public void start() throws Exception {
		// RaceScreen's statics outlive a single test, so they are reset here. The race is on
		// controllers[0]'s first track, not a replay, campaign or practice, and cupsWon 1 puts the
		// player first.
		d = CareerScreensSupport.start();
		RaceScreen.lapRecord = d.game.getSettings().controllers[0].tracks[0];
		RaceScreen.isReplay = false;
		RaceScreen.campaignMode = false;
		RaceScreen.practiceMode = false;
		RaceScreen.cupsWon = 1;
	}

	@Test
	public void aCareerRaceShowsItsBonusThenContinuesToTheCareer() throws Exception {
		RaceData career = CareerScreensSupport.owned();
		career.raceName = "Race bonus";
		career.trackName = "500";
		RaceScreen.career = career;
		RaceScreen.allowCustomCars = true;
		RaceScreen.currentPlayerName = "career";
		// With a career set, the back button is hidden. The first continue shows a bonus page
		// titled by raceName and asks for no scene yet; the second asks for currentPlayerName.
		open(d, "raceOver");
		assertFalse(((TextLabel) d.field("backButton")).batched);

		d.tap("continueButton");
		assertEquals("Race bonus", ((TextNode) d.field("bonusTitle")).getText());
		assertNull(pending(d));

		press(d, "continueButton");
		assertEquals("career", pending(d));
	}

	@Test
	public void aFreeRaceGoesBackToItsMenuOrRacesAgain() throws Exception {
		RaceScreen.career = null;
		RaceScreen.allowCustomCars = false;
		RaceScreen.currentPlayerName = "menu";
		open(d, "raceOver");
		// In a free race, the back button and the Back key both ask for currentPlayerName, and
		// retry leads to "racing".
		assertTrue(((TextNode) d.field("resultLabel")).getText().contains("won"));
		press(d, "backButton");
		assertEquals("menu", pending(d));

		open(d, "raceOver");
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("menu", pending(d));

		open(d, "raceOver");
		press(d, "retryButton");
		assertEquals("racing", waitForNext(d));
	}

	@Test
	public void aSingleRaceShowsItsBonusBeforeBackAndTryAgain() throws Exception {
		RaceScreen.career = null;
		RaceScreen.allowCustomCars = false;
		// practiceMode also puts a bonus page, titled by bonusName, before back.
		RaceScreen.practiceMode = true;
		RaceScreen.bonusName = "Clean race";
		RaceScreen.currentPlayerName = "menu";
		open(d, "raceOver");
		assertFalse(((TextLabel) d.field("backButton")).batched);

		d.tap("continueButton");
		assertEquals("Clean race", ((TextNode) d.field("bonusTitle")).getText());
		press(d, "backButton");
		assertEquals("menu", pending(d));
	}

	@Test
	public void aTimeTrialShowsTheRunAgainstTheRecord() throws Exception {
		RaceScreen.allowCustomCars = false;
		// In a replay with forceSave off, resultLabel shows careerScore as the run time against
		// lapRecord.totalTimeMs as the best. 90000 ms shows as 01:30:00, and 83456 ms shows as
		// 01:23:45, with the hundredths truncated.
		RaceScreen.isReplay = true;
		RaceScreen.forceSave = false;
		RaceScreen.lapRecord.totalTimeMs = 83456;
		RaceScreen.careerScore = 90000;
		open(d, "raceOver");
		String text = ((TextNode) d.field("resultLabel")).getText();
		assertTrue(text, text.contains("Your time:01:30:00") && text.contains("Best time:01:23:45"));
	}
}
