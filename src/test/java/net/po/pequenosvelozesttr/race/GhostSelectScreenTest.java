/*
 * Checks the ghost menu at the end of the time-trial path, which atGhostMenu taps through. The
 * first track's record time is set before the path starts, and the ghost button shows it.
 * Accepting races against the own ghost, and Back returns to the car menu.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.enceladus.c.choice.TextLabel;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Track;

@RunWith(RobolectricTestRunner.class)
public class GhostSelectScreenTest {

	/**
	 * Before the path starts, the record is stored on the first cup's first track. Each accept is
	 * followed by two ticks before the next tap.
	 */
	private static GameDriver atGhostMenu(long record) throws Exception {
		GameDriver d = CupSelectionScreenTest.freeRace("timeTrialButton");
		Track track = d.game.getSettings().controllers[0].tracks[0];
		track.totalTimeMs = record;
		d.tap("acceptButton");
		d.ticks(2);
		d.tap("acceptButton");
		assertEquals("classMenu", d.scene());
		d.ticks(2);
		d.tap("acceptButton");
		assertEquals("carMenu", d.scene());
		d.ticks(2);
		d.tap("acceptButton");
		assertEquals("ghostMenu", d.scene());
		d.ticks(2);
		return d;
	}

	@Test
	public void timeTrialRacesAgainstTheOwnGhost() throws Exception {
		GameDriver d = atGhostMenu(0);
		// A record of 0 counts as no record and is shown as dashes.
		assertEquals("Your Ghost\n   --:--:--", ((TextLabel) d.field("yourGhostButton")).getText());
		// A ghost left from an earlier choice for this track is not raced again.
		PlayerSave stale = new PlayerSave();
		stale.cupName = RaceScreen.lapRecord.ghostFile;
		RaceScreen.packetCodec = stale;
		d.tap("acceptButton");
		d.ticks(12);
		assertEquals("racing", d.scene());
		assertNotSame(stale, RaceScreen.packetCodec);
	}

	@Test
	public void showsTheRecordAndBackGoesToTheCarMenu() throws Exception {
		GameDriver d = atGhostMenu(75020);
		// 75020 ms is 1 minute and 15.02 seconds, shown as minutes, seconds and hundredths:
		// 01:15:02.
		assertEquals("Your Ghost\n    01:15:02", ((TextLabel) d.field("yourGhostButton")).getText());
		d.key(KeyEvent.KEYCODE_BACK);
		d.tick();
		assertEquals("carMenu", d.scene());
	}
}
