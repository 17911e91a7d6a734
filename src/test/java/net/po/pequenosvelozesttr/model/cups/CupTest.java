/*
 * Checks how each of the five cups takes six tracks from the settings' thirty parts, a run of
 * consecutive presetB cars and a qualifying score. It also checks at which race indexes a cup
 * returns messages. Each row of the track table is one cup; for example, cup 1 takes parts 6, 7,
 * 11, 9, 10, 8 in that order.
 */
package net.po.pequenosvelozesttr.model.cups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.po.pequenosvelozesttr.GameSettings;

@RunWith(RobolectricTestRunner.class)
public class CupTest {

	@Test
	public void eachCupTakesItsTracksAndCars() {
		GameSettings settings = new GameSettings();
		int[][] trackIndexes = {
				{ 20, 19, 18, 21, 22, 23 },
				{ 6, 7, 11, 9, 10, 8 },
				{ 12, 13, 14, 16, 15, 17 },
				{ 24, 25, 26, 27, 28, 29 },
				{ 0, 1, 2, 3, 4, 5 } };
		// Cup car i is presetB[firstCar + i]; for example, the cup at index 2 starts at
		// presetB[1].
		int[] firstCar = { 0, 0, 1, 2, 3 };
		int[] pointsToQualify = { 20, 25, 30, 35, 39 };

		for (int c = 0; c < 5; c++) {
			Cup cup = settings.controllers[c];
			// configure runs again on cups that a fresh GameSettings has already built, and the
			// same Track and CarSpec instances must come out of it.
			cup.configure(settings);
			assertEquals(6, cup.tracks.length);
			for (int t = 0; t < 6; t++) {
				assertSame(settings.parts[trackIndexes[c][t]], cup.tracks[t]);
			}
			for (int i = 0; i < cup.cars.length; i++) {
				assertSame(GameSettings.presetB[firstCar[c] + i], cup.cars[i]);
			}
			assertEquals(pointsToQualify[c], cup.pointsToQualify);
		}
		// The first cup has two cars, presetB 0 and 1.
		assertEquals(2, settings.controllers[0].cars.length);
	}

	@Test
	public void messagesComeOnlyAtTheirRaces() {
		GameSettings settings = new GameSettings();
		Cup arid = settings.controllers[0];
		Cup inferno = settings.controllers[4];

		// At (0, 0) the result is the introMessages array itself. (0, 1) and (3, 0) give null,
		// while at 6 the first cup has three messages. For the last cup, the second argument does
		// not change the contents at 6.
		assertSame(arid.introMessages, arid.getMessages(0, 0));
		assertNull(arid.getMessages(0, 1));
		assertNull(arid.getMessages(3, 0));
		assertEquals(3, arid.getMessages(6, 0).length);
		assertArrayEquals(inferno.getMessages(6, 1), inferno.getMessages(6, 0));
		assertNull(settings.controllers[2].getMessages(1, 0));
	}
}
