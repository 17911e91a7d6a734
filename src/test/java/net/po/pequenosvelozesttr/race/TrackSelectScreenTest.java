/*
 * Drives the track menu reached from the free-race cup menu and checks its labels, the selector's
 * wrap-around, and the static RaceScreen and CarSelectScreen2 fields that accepting sets. It also
 * checks that the back key or back button returns to the cup menu without adding labels twice.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.OptionSelector;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.pequenosvelozesttr.model.cups.Cup;
import net.po.pequenosvelozesttr.model.tracks.Track;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectScreenTest {

	private static String text(GameDriver d, String label) throws Exception {
		return ((TextNode) d.field(label)).getText();
	}

	@Test
	public void singleRaceShowsRecordsAndMedalsThenGoesToTheClassMenu() throws Exception {
		GameDriver d = CupSelectionScreenTest.freeRace("singleRaceButton");
		Cup cup = d.game.getSettings().controllers[0];
		Track second = cup.tracks[1];
		// 83456 ms is expected to show as "01:23:45": 1 minute, 23 seconds, then 456 ms cut to 45
		// hundredths.
		second.bestLapMs = 83456;
		second.goldMedals = 3;
		d.tap("acceptButton");
		assertEquals("trackMenu", d.scene());
		d.ticks(2);
		// The first track is selected on entry and has no record set, so both times show dashes.
		// The two ticks beforehand let the menu fill its labels.
		assertEquals("Best Lap: --:--:--", text(d, "bestLapLabel"));
		assertEquals("Race Time: --:--:--", text(d, "raceTimeLabel"));

		d.next("trackSelector");
		// In single race the label shows the track's laps plus one.
		assertEquals("Laps: " + (second.laps + 1), text(d, "lapsLabel"));
		assertEquals("Best Lap: 01:23:45", text(d, "bestLapLabel"));
		// With goldMedals set to 3, the first trophy icon must share the very bounds object of the
		// scene's gold trophy image.
		assertSame(GameDriver.get(d.game.getCurrentScene(), "goldTrophyImage"), ((Node) d.field("trophyIconOne")).bounds);

		d.tap("acceptButton");
		assertEquals("classMenu", d.scene());
		assertSame(second, RaceScreen.lapRecord);
		assertSame(cup, RaceScreen.campaignData);
		assertTrue(RaceScreen.practiceMode);
		assertEquals("trackMenu", CarSelectScreen2.pendingScreen);
	}

	@Test
	public void timeTrialShowsTheThreeLapRecordAndTheSelectorWrapsPastTheLastTrack() throws Exception {
		GameDriver d = CupSelectionScreenTest.freeRace("timeTrialButton");
		Cup cup = d.game.getSettings().controllers[0];
		// 61230 ms appears as "01:01:23": 1 minute, 1 second, 23 hundredths.
		cup.tracks[0].totalTimeMs = 61230;
		d.tap("acceptButton");
		d.ticks(2);
		assertEquals("Laps: 3", text(d, "lapsLabel"));
		assertEquals("Best 3 Laps: 01:01:23", text(d, "bestLapLabel"));
		OptionSelector selector = (OptionSelector) d.field("trackSelector");
		// Pressing next once per track, starting from index 0, wraps the selector back to index 0.
		for (int i = 0; i < cup.tracks.length; i++) {
			d.next("trackSelector");
		}
		assertEquals(0, selector.selectedIndex);

		d.tap("acceptButton");
		assertTrue(RaceScreen.isReplay);
		assertSame(cup.tracks[0], RaceScreen.lapRecord);
	}

	@Test
	public void backReturnsToTheCupMenuAndLabelsDoNotPileUp() throws Exception {
		GameDriver d = CupSelectionScreenTest.freeRace("singleRaceButton");
		d.tap("acceptButton");
		d.ticks(2);
		OptionSelector selector = (OptionSelector) d.field("trackSelector");
		int children = selector.children.size();
		d.key(KeyEvent.KEYCODE_BACK);
		d.tick();
		assertEquals("cupMenu", d.scene());
		d.ticks(2);
		d.tap("acceptButton");
		d.ticks(2);
		// Reopening the menu must leave the selector's child count unchanged, so labels are
		// replaced rather than added on each visit.
		assertEquals(children, selector.children.size());
		d.tap("backButton");
		assertEquals("cupMenu", d.scene());
	}
}
