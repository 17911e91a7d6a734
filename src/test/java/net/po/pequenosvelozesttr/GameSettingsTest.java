/*
 * Checks GameSettings' catalogue: thirty tracks, five cups drawing on them, and six preset cars
 * with five further lists taken from those cars. It also checks that a save keeps progress while
 * prepareResources rebuilds what the save leaves out, and that its result says whether the
 * settings need saving again. The last test checks the on-screen control layout for an 800 by 480
 * screen and its mirrored form. Each test first puts a fresh Robolectric activity into the static
 * GameConfig.activity.
 */
package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.scene.Node;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.cups.Cup;
import net.po.pequenosvelozesttr.model.tracks.Track;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

	@Before
	public void setUp() {
		GameConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void freshSettingsHoldTheFullCatalog() {
		GameSettings settings = new GameSettings();

		assertEquals(30, settings.parts.length);
		for (int i = 0; i < 30; i++) {
			// Track files are numbered from one and padded to three digits, so index 0 gives
			// tracks/track001.jet and index 29 gives tracks/track030.jet.
			assertEquals(String.format("tracks/track%03d.jet", i + 1), settings.parts[i].trackFile);
			assertNotNull(settings.parts[i].trackName);
			assertEquals(3, settings.parts[i].laps);
		}
		String[] cupNames = { "Arid Plains Cup", "Europa Cup", "Deep Blue Cup", "Dark Colony Cup", "Inferno Cup" };
		assertEquals(5, settings.controllers.length);
		List<Track> parts = Arrays.asList(settings.parts);
		for (int c = 0; c < 5; c++) {
			assertEquals(cupNames[c], settings.controllers[c].name);
			for (Track track : settings.controllers[c].tracks) {
				// Every cup track must be one of the thirty parts.
				assertTrue(parts.contains(track));
			}
		}
		String[] carNames = { "Mercenary", "Avenger", "Tank", "Cerberus", "Thor", "Hawk" };
		assertEquals(6, GameSettings.presetB.length);
		for (int i = 0; i < 6; i++) {
			assertEquals(carNames[i], GameSettings.presetB[i].name);
		}
		List<CarSpec> cars = Arrays.asList(GameSettings.presetB);
		for (CarSpec[] carClass : new CarSpec[][] { GameSettings.presetG, GameSettings.presetF, GameSettings.presetE, GameSettings.presetD, GameSettings.presetC }) {
			// Each of the other five preset lists holds two or three cars, each also found in
			// presetB.
			assertTrue(carClass.length >= 2 && carClass.length <= 3);
			for (CarSpec spec : carClass) {
				assertTrue(cars.contains(spec));
			}
		}
		// Nothing is missing, so there is nothing to save again.
		assertFalse(settings.prepareResources());
	}

	@Test
	public void saveAndLoadKeepTheRecordsAndRestoreTheCatalog() throws Exception {
		GameSettings settings = new GameSettings();
		settings.label = "Ana";
		// This is parts[6], as the identity check after loading confirms.
		Track raced = settings.controllers[1].tracks[0];
		raced.bestLapMs = 61234;
		raced.goldMedals = 1;
		settings.controllers[1].racesWon = 2;

		ResourceCache.writeFile("config", null, settings);
		GameSettings loaded = (GameSettings) ResourceCache.loadSerialized("config", null, GameSettings.class);

		// After loading, the track name and the cup's track array come back null: the save holds
		// the records but not these catalogue fields.
		assertNull(loaded.parts[6].trackName);
		assertNull(loaded.controllers[1].tracks);
		// prepareResources fills those fields back in yet returns false. Only the whole-array case
		// in the next test makes it return true.
		assertFalse(loaded.prepareResources());
		Track track = loaded.controllers[1].tracks[0];
		// The restored cup points at the very Track object held in parts. So the saved best lap of
		// 61234 and the one gold medal show through the cup.
		assertSame(loaded.parts[6], track);
		assertEquals("Frozen Chain", track.trackName);
		assertEquals("tracks/track007.jet", track.trackFile);
		assertEquals(3, track.laps);
		assertEquals(61234, track.bestLapMs);
		assertEquals(1, track.goldMedals);
		assertEquals("Europa Cup", loaded.controllers[1].name);
		// Cars come back as the shared presetB instances.
		assertSame(GameSettings.presetB[2], loaded.controllers[1].cars[2]);
		assertEquals(2, loaded.controllers[1].racesWon);
		assertEquals("Ana", loaded.label);
	}

	@Test
	public void aSaveWithoutCatalogGetsOneAndAsksToBeSaved() {
		GameSettings settings = new GameSettings();
		// With both arrays missing, prepareResources returns true and builds them. The first cup's
		// first track is parts[20], the same order CupTest expects.
		settings.parts = null;
		settings.controllers = null;

		assertTrue(settings.prepareResources());
		assertEquals(30, settings.parts.length);
		assertSame(settings.parts[20], settings.controllers[0].tracks[0]);
	}

	@Test
	public void controlsAreLaidOutOnScreenAndMirroredByConfig() {
		// configureControls is expected to lay every node out within this static screen size.
		GameConfig.screenWidth = 800;
		GameConfig.screenHeight = 480;
		Node right = new Node(), left = new Node(), turbo = new Node(), brake = new Node(), mine = new Node(), shot = new Node();

		// With first argument 0, left sits at x 0, right sits directly beside it, and shot lands
		// on the right half. With 1 the layout is mirrored.
		GameSettings.configureControls(0, 1, false, true, right, left, turbo, brake, mine, shot, 0);
		assertEquals(0, left.posX, 0.001f);
		assertEquals(left.posX + left.width, right.posX, 0.001f);
		for (Node node : new Node[] { right, left, turbo, brake, mine, shot }) {
			assertTrue(node.width > 0 && node.height > 0);
			// The 0.001 margin allows for float rounding in the computed positions.
			assertTrue(node.posX >= 0 && node.posX + node.width <= 800.001f);
			assertTrue(node.posY >= 0 && node.posY + node.height <= 480.001f);
		}
		assertTrue(shot.posX > 400);

		GameSettings.configureControls(1, 1, false, true, right, left, turbo, brake, mine, shot, 0);
		assertTrue(left.posX > 400);
		assertTrue(shot.posX < 400);
	}
}
