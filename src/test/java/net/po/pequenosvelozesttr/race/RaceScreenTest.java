/*
 * Robolectric tests that play RaceScreen through GameDriver and reach its private state by
 * reflection. get and set read and write fields by name, and call invokes a declared method by
 * name. enter walks from a free race menu into the "racing" scene, then caches the screen and its
 * cars array, which all the helpers use. cars[0] is the player, and the drive, touch, hold and
 * sense helpers feed it keys, touches and sensor readings. The tests cover the countdown, lap
 * counting, standings and cup points, weapons, control types, time trial ghosts with an upload to
 * a local ScoreServer, network packets, cup progression and the career's closing run.
 */
package net.po.pequenosvelozesttr.race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import net.po.enceladus.c.choice.ChoiceWidget;
import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.core.transport.Server;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.scene.Uploader;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.TextNode;
import net.po.enceladus.texture.TrigTables;
import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.MainGame;
import net.po.pequenosvelozesttr.model.Car;
import net.po.pequenosvelozesttr.model.Mine;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.model.cups.Cup;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Track;
import net.po.scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class RaceScreenTest {
	private GameDriver d;
	private RaceScreen race;
	private Car[] cars;
	/**
	 * The arrow key drive is holding down, or 0 for none. It is kept between ticks so that only
	 * changes send key events.
	 */
	private int heldKey;

	/** Enters a race from the free race menu ("singleRaceButton", "timeTrialButton" or "cupButton"). */
	private void enter(String mode) throws Exception {
		d = CupSelectionScreenTest.freeRace(mode);
		// Taps accept at most five times, with twelve ticks each, and the assertion fails if
		// "racing" is never reached.
		for (int i = 0; i < 5 && !"racing".equals(d.scene()); i++) {
			d.tap("acceptButton");
			d.ticks(12);
		}
		assertEquals("racing", d.scene());
		race = (RaceScreen) d.game.getCurrentScene();
		cars = (Car[]) get("cars");
	}

	private Object get(String field) throws Exception {
		return GameDriver.get(race, field);
	}

	private void set(String field, Object value) throws Exception {
		Field f = RaceScreen.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(race, value);
	}

	private Object call(String method, Object... args) throws Exception {
		// Matches on the name alone, so for overloaded methods the first one getDeclaredMethods
		// lists is invoked, and args must fit it.
		for (Method m : RaceScreen.class.getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(race, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	private boolean is(String flag) throws Exception {
		return (Boolean) get(flag);
	}

	private void untilStarted() throws Exception {
		// Has no tick limit; it returns only once raceStarted turns true.
		while (!is("raceStarted")) {
			d.tick();
		}
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		d.engine.onTouch(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Holds a control down for the given ticks. */
	private void hold(String control, int ticks) throws Exception {
		Node n = (Node) get(control);
		// Presses and releases at the node's centre, posX + width / 2 and posY + height / 2, with
		// the given ticks in between.
		touch(MotionEvent.ACTION_DOWN, n.posX + n.width / 2, n.posY + n.height / 2);
		d.ticks(ticks);
		touch(MotionEvent.ACTION_UP, n.posX + n.width / 2, n.posY + n.height / 2);
	}

	/** One tick with the player steering towards the next waypoint by the arrow keys. */
	private void drive() throws Exception {
		Car me = cars[0];
		MaterialNode to = ((Candidate[]) get("effectArrayA"))[me.checkpointIndex].getNode();
		// off is the signed angle between the car's heading and the direction to the next
		// waypoint, taken from effectArrayA at the car's checkpointIndex. Beyond 2 degrees either
		// way the matching arrow is held, so an off of 10 holds DPAD_RIGHT. Within ±2 no key is
		// held.
		float off = TrigTables.angleDifference(TrigTables.atan2Degrees(me.dirX, -me.dirZ),
				TrigTables.atan2Degrees(to.offsetX - me.posX, me.posZ - to.offsetZ));
		int key = off > 2 ? KeyEvent.KEYCODE_DPAD_RIGHT : off < -2 ? KeyEvent.KEYCODE_DPAD_LEFT : 0;
		// The old key is released before the new one is pressed, so the engine never sees both
		// arrows held at once.
		if (key != heldKey) {
			if (heldKey != 0) {
				d.engine.onKeyUp(heldKey, new KeyEvent(KeyEvent.ACTION_UP, heldKey));
			}
			if (key != 0) {
				d.engine.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			}
			heldKey = key;
		}
		d.tick();
	}

	private List<Car> places() throws Exception {
		// car1 to car6 hold the cars in race standing, first to sixth.
		return Arrays.asList((Car) get("car1"), (Car) get("car2"), (Car) get("car3"), (Car) get("car4"),
				(Car) get("car5"), (Car) get("car6"));
	}

	@Test
	public void aSingleRaceRunsFromTheCountdownToRaceOver() throws Exception {
		enter("singleRaceButton");
		Car me = cars[0];
		ChoiceWidget exit = (ChoiceWidget) get("backdropA");
		boolean paused = false;
		for (int t = 0; t < 9000 && !is("raceOver"); t++) {
			drive();
			// On the first tick at lap 1, Back pauses the race. After five ticks the exit dialog
			// is active and the player's x is exactly unchanged, and the resume button then closes
			// the dialog.
			if (me.lap == 1 && !paused) {
				// pause: the race stands still until resumed
				paused = true;
				d.key(KeyEvent.KEYCODE_BACK);
				float x = me.posX;
				d.ticks(5);
				assertTrue(exit.isActive());
				assertEquals(x, me.posX, 0f);
				d.tap((Node) get("buttonResume"));
				assertFalse(exit.isActive());
			}
		}
		// four laps, each with its time, and the race time is their sum
		assertTrue(is("raceOver"));
		// hits counts the laps recorded, and four ends the race. lapTimeTable row i, column 0,
		// holds lap i's time, and timeStopped equals the sum of the four.
		assertEquals(4, me.hits);
		long[][] laps = (long[][]) get("lapTimeTable");
		long total = 0;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			assertTrue(laps[i][0] > 0);
			total += laps[i][0];
			best = Math.min(best, laps[i][0]);
		}
		assertEquals(total, me.timeStopped);
		// the AI cars finish too, in the order of their race times; a touch then leaves the results
		int finished = 0;
		// A car counts as finished when recovering is set while isFinalLap is true. All six must
		// finish within 12000 more ticks.
		for (int t = 0; t < 12000 && finished < 6; t++) {
			d.tick();
			finished = 0;
			for (Car c : cars) {
				finished += c.recovering && is("isFinalLap") ? 1 : 0;
			}
		}
		assertEquals(6, finished);
		d.ticks(5);
		List<Car> places = places();
		for (int i = 1; i < 6; i++) {
			// The standing order must have finish times that never decrease.
			assertTrue(places.get(i - 1).timeStopped <= places.get(i).timeStopped);
		}
		// A touch at (10, 10) leaves the results. cupsWon then holds the player's place, counted
		// from 1.
		d.tap(10, 10);
		d.tick();
		assertEquals("raceOver", d.scene());
		assertEquals(places.indexOf(me) + 1, RaceScreen.cupsWon);
		// records and medals, also in the saved settings
		Track track = RaceScreen.lapRecord;
		// The track stores the total as its best time and the fastest lap as its best lap.
		// goldMedals is 4 minus the place, floored at 0, so first place gives 3 and fourth or
		// lower gives 0. The saved copy is found at the same index in parts.
		assertEquals(total, track.bestTimeMs);
		assertEquals(best, track.bestLapMs);
		assertEquals(Math.max(0, 4 - RaceScreen.cupsWon), track.goldMedals);
		GameSettings saved = (GameSettings) ResourceCache.loadSerialized(MainGame.getConfigKey(), null, GameSettings.class);
		Track stored = saved.parts[Arrays.asList(d.game.getSettings().parts).indexOf(track)];
		assertEquals(total, stored.bestTimeMs);
		assertEquals(track.goldMedals, stored.goldMedals);
	}

	@Test
	public void theCountdownStartsTheRaceAndBackQuitsToTheMenu() throws Exception {
		enter("singleRaceButton");
		Node banner = (Node) get("countdownGo");
		Node light = (Node) get("countdown1");
		float x = cars[1].posX;
		// By countdown tick 50 the banner shows the get-ready texture, and by 150 the light shows
		// gameTimer. At 299 the race has not started and the rivals have not moved. One more tick
		// starts the race and turns the light green.
		while ((Long) get("countdownTicks") < 50) {
			d.tick();
		}
		assertTrue(banner.batched);
		assertSame(get("getReadyBannerTexture"), banner.bounds);
		while ((Long) get("countdownTicks") < 150) {
			d.tick();
		}
		assertTrue(light.batched);
		assertSame(get("gameTimer"), light.bounds);
		while ((Long) get("countdownTicks") < 299) {
			d.tick();
		}
		assertFalse(is("raceStarted"));
		assertEquals(x, cars[1].posX, 0f);
		d.tick();
		assertTrue(is("raceStarted"));
		assertSame(get("greenLightTexture"), light.bounds);
		d.ticks(20);
		assertNotEquals(x, cars[1].posX, 0.1f);

		// Back pauses, and the menu button leaves straight to "menu".
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(((ChoiceWidget) get("backdropA")).isActive());
		d.tap((Node) get("buttonMenu"));
		assertEquals("menu", d.scene());
	}

	/** Puts the car half a unit before (x, z), moving one unit along (dx, dz), and runs the contacts. */
	private void cross(Car car, float x, float z, float dx, float dz) throws Exception {
		// Runs updateKartPhysics directly, so the finish line contacts are checked without a full
		// tick.
		car.setPosition(x - dx / 2, 0, z - dz / 2);
		// the step Car.update leaves: previous minus new position
		car.rotationZ = -dx;
		car.translateY = -dz;
		call("updateKartPhysics");
	}

	/** The player crosses the line on the last lap once the race runs; the result panels follow until a touch leaves them. */
	private void finishRace() throws Exception {
		// barrierMeshes[7] is used as the finish line, and the car crosses its centre along its
		// heading. stun 7 is the last sector. Setting lap and hits to aiLevel makes this one
		// forward crossing end the race. The helper then waits for isFinalLap, when the result
		// panels are up, and touches to leave them.
		untilStarted();
		Candidate line = ((Candidate[]) get("barrierMeshes"))[7];
		Car me = cars[0];
		me.stun = 7;
		me.lap = (Integer) get("aiLevel");
		me.hits = me.lap;
		me.speed = 1;
		cross(me, (line.minX + line.maxX) / 2, (line.minZ + line.maxZ) / 2, me.dirX, me.dirZ);
		assertTrue(is("raceOver"));
		while (!is("isFinalLap")) {
			d.tick();
		}
		d.tap(10, 10);
		d.tick();
	}

	@Test
	public void lapsCountForwardCrossingsOfTheFinishLineAndTheLastOneEndsTheRace() throws Exception {
		enter("singleRaceButton");
		Candidate line = ((Candidate[]) get("barrierMeshes"))[7];
		float x = (line.minX + line.maxX) / 2;
		float z = (line.minZ + line.maxZ) / 2;
		Car me = cars[0];
		me.speed = 1;
		float dx = me.dirX;
		float dz = me.dirZ;
		// leaving the grid over the line starts lap 0 in sector 0; no lap time yet
		cross(me, x, z, dx, dz);
		assertEquals(0, me.stun);
		assertEquals(0, me.lap);
		assertEquals(0, me.hits);
		// the line counts only after the car went through every sector gate
		me.stun = 3;
		cross(me, x, z, dx, dz);
		assertEquals(3, me.stun);
		assertEquals(0, me.lap);
		// reversing over the line from the last sector steps back and takes no lap
		me.stun = 7;
		cross(me, x, z, -dx, -dz);
		assertEquals(6, me.stun);
		assertEquals(0, me.lap);
		// the fourth recorded lap finishes the race
		me.stun = 7;
		me.lap = 3;
		me.hits = 3;
		((long[]) get("lapTimes"))[0] = 20000;
		// lapTimes[0] was preset to 20000, so the recorded fourth lap falls just below it, within
		// 19950 to 20000. That same value becomes the car's race time and the track's best time.
		cross(me, x, z, dx, dz);
		assertEquals(4, me.hits);
		assertTrue(is("raceOver"));
		assertTrue(me.recovering);
		long lap = ((long[][]) get("lapTimeTable"))[3][0];
		assertTrue(lap > 19950 && lap <= 20000);
		assertEquals(lap, me.timeStopped);
		assertEquals(19, me.timeSpun);
		assertEquals(lap, RaceScreen.lapRecord.bestTimeMs);
		// The countdown banner swaps to the finish texture.
		assertSame(get("finishBanner"), ((Node) get("countdownGo")).bounds);
	}

	@Test
	public void placesFollowProgressThenFinishTimeAndCupPointsFollowPlaces() throws Exception {
		enter("singleRaceButton");
		for (int i = 0; i < 6; i++) {
			// rankScore is the progress used for ordering. Cars 1 and 2 are marked finished and
			// are ordered by timeStopped, so car 2's 80000 beats car 1's 90000. The others follow
			// by progress: 5, 4, 3 and then the player.
			cars[i].rankScore = i;
		}
		cars[1].rankScore = 100;
		cars[2].rankScore = 90;
		cars[1].recovering = true;
		cars[2].recovering = true;
		cars[1].timeStopped = 90000;
		cars[2].timeStopped = 80000;
		for (int i = 0; i < 6; i++) {
			// sortCars is called six times, once per car, before the order is checked.
			call("sortCars");
		}
		assertEquals(Arrays.asList(cars[2], cars[1], cars[5], cars[4], cars[3], cars[0]), places());
		d.tick();
		// After a tick, the place indicator shows the sixth-place texture because the player is
		// last.
		assertSame(get("placeSixthTexture"), ((Node) get("accelIndicator")).bounds);

		boolean campaign = RaceScreen.campaignMode;
		// campaignMode is forced on only around updateRanking and then restored. The points land
		// in lapTimes2 by car index: car 2 gets 8, car 1 gets 5, car 5 gets 3, car 4 gets 2, car 3
		// gets 1 and the player 0.
		RaceScreen.resetCounters();
		RaceScreen.campaignMode = true;
		call("updateRanking");
		RaceScreen.campaignMode = campaign;
		assertArrayEquals(new int[] { 0, 5, 8, 1, 2, 3 }, RaceScreen.lapTimes2);
		assertEquals("1- " + cars[2].driverName, ((TextNode) get("bandA1")).getText());
	}

	@Test
	public void aShotAndAMineHitARivalAndTheWreckComesBack() throws Exception {
		enter("singleRaceButton");
		untilStarted();
		Car me = cars[0];
		Car rival = cars[1];
		// Rivals are emptied of weapons so that only the player's shots and mines count.
		for (Car c : cars) {
			if (c != me) {
				c.missileAmmo = 0;
				c.mineAmmo = 0;
			}
		}
		// With the rival on the player's spot, one shot leaves 1 missile, takes the rival to 2
		// fuel and adds a crash to the player.
		rival.setPosition(me.posX, me.posY, me.posZ);
		hold("buttonNitro", 1); // the shot button
		assertEquals(1, me.missileAmmo);
		assertEquals(2, rival.fuel);
		assertEquals(1, me.crashes);

		hold("buttonItem", 1); // the mine button
		// The dropped mine and the rival are moved to waypoint 6, the mine's age is set to 14 and
		// the rival's fuel to 1. One tick then wrecks the rival, credits jumps and offTrackCount
		// to the player, and adds the message.
		Mine mine = me.mines[0];
		assertTrue(mine.active);
		MaterialNode far = ((Candidate[]) get("effectArrayA"))[6].getNode();
		rival.setPosition(far.offsetX, far.offsetY, far.offsetZ);
		mine.setPosition(far.offsetX, far.offsetY, far.offsetZ);
		mine.age = 14;
		rival.fuel = 1;
		d.tick();
		assertEquals(0, rival.fuel);
		assertEquals(1, me.jumps);
		assertEquals(1, me.offTrackCount);
		assertTrue(((ArrayList) get("messages")).contains("You've blown " + rival.driverName));
		// a wreck stands for 65 ticks, then comes back on the track with full lives
		d.ticks(65);
		assertEquals(rival.maxFuel, rival.fuel);
	}

	@Test
	public void eachControlTypeSteersAndTheButtonsBrakeAndBoost() throws Exception {
		enter("singleRaceButton");
		untilStarted();
		// touch pad: turbo, then brake
		hold("buttonHorn", 1);
		// With the default layout, the horn button starts a boost, and holding brake for five
		// ticks lowers throttle.
		assertTrue(cars[0].boostTimer > 0);
		float throttle = cars[0].throttle;
		hold("brakeButton", 5);
		assertTrue(cars[0].throttle < throttle);

		GameSettings settings = d.game.getSettings();
		for (int type : new int[] { 0, 2, 3, 1 }) {
			// Each control type is set and the race restarted through setNextScene plus one tick.
			// cars is re-read because a new race is running. Type 0 steers left with boardB and
			// type 2 right with boardA.
			settings.controlType = type;
			d.game.setNextScene("racing");
			d.tick();
			cars = (Car[]) get("cars");
			untilStarted();
			Node wheel = (Node) get("buttonSteer");
			if (type == 0) {
				hold("boardB", 5);
				assertTrue(cars[0].steer < 0);
			} else if (type == 2) {
				hold("boardA", 5);
				assertTrue(cars[0].steer > 0);
			} else if (type == 3) {
				// the wheel: a touch up and left of its centre
				touch(MotionEvent.ACTION_DOWN, wheel.posX, wheel.posY);
				d.ticks(5);
				touch(MotionEvent.ACTION_UP, wheel.posX, wheel.posY);
				assertTrue(cars[0].steer > 0.3f);
			} else {
				// tilt: touching the wheel asks for a calibration, OK takes the held pose as level
				hold("buttonSteer", 1);
				// For tilt, OK takes a level pose with gravity along y. A reading of x 3 then
				// steers right beyond 0.3.
				sense(0, 9.81f, 0);
				d.tap((Node) get("buttonConfirm"));
				sense(3, 9.3f, 0);
				d.ticks(2);
				assertTrue(cars[0].steer > 0.3f);
				GameConfig.virtualWidth = 1000f;
			}
		}
	}

	private void sense(float x, float y, float z) {
		// Each call sends both the accelerometer, with the given vector, and the magnetometer,
		// with a fixed (0, 0, -40).
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD }) {
			float[] v = type == Sensor.TYPE_ACCELEROMETER ? new float[] { x, y, z } : new float[] { 0, 0, -40 };
			race.onSensor(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(v).build());
		}
	}

	@Test
	public void aTimeTrialSavesANewBestGhostAndRacesAgainstIt() throws Exception {
		enter("timeTrialButton");
		// Drives until the results show. forceSave marks the run as a new best, and ghostIndex is
		// the number of frames recorded.
		for (int t = 0; t < 9000 && !is("isFinalLap"); t++) {
			drive();
		}
		assertTrue(RaceScreen.forceSave);
		int frames = (Integer) get("ghostIndex");
		// the upload dialog asks; Yes saves, uploads to the score server and leaves on its answer
		d.tap(10, 10);
		d.tick();
		ChoiceWidget upload = (ChoiceWidget) get("uploadDialog");
		assertTrue(upload.isActive());
		assertEquals("racing", d.scene());
		// A local ScoreServer is started and websiteUrl pointed at it before Yes is tapped. The
		// test then ticks with 10 ms sleeps, up to 500 times, until the scene becomes "raceOver".
		ScoreServer server = new ScoreServer();
		server.start();
		GameConfig.websiteUrl = server.url();
		d.tap((Node) get("bottomDisplay"));
		for (int t = 0; t < 500 && !"raceOver".equals(d.scene()); t++) {
			Thread.sleep(10);
			d.tick();
		}
		assertEquals("raceOver", d.scene());
		// The ghost is read from the file named by class tier, an underscore and the track's
		// ghostFile. Its totalMoney holds the frame count and lastPlayed the career score.
		String file = RaceScreen.profile.classTier + "_" + RaceScreen.lapRecord.ghostFile;
		PlayerSave ghost = (PlayerSave) ResourceCache.loadSerialized(file, "/Android/data/net.po.pequenosvelozes/files/", PlayerSave.class);
		assertEquals(frames, ghost.totalMoney);
		assertEquals(RaceScreen.careerScore, ghost.lastPlayed);
		// the server holds exactly that ghost and hands it back as the ghost menu asks for it
		ByteArrayOutputStream ask = new ByteArrayOutputStream();
		// An empty PlayerSave posted to tl_getscore.do?pos=0 returns a gzip-compressed serialized
		// PlayerSave. It must match the stored ghost, including its frame 10.
		ResourceCache.writeSerialized(ask, new PlayerSave());
		InputStream held = Uploader.uploadStream(server.url() + "/tl_getscore.do?pos=0", new ByteArrayInputStream(ask.toByteArray()));
		PlayerSave uploaded = (PlayerSave) new ObjectInputStream(new GZIPInputStream(held)).readObject();
		assertEquals(frames, uploaded.totalMoney);
		assertEquals(ghost.lastPlayed, uploaded.lastPlayed);
		assertEquals(ghost.checkpoints[10].posX, uploaded.checkpoints[10].posX, 0);
		assertTrue(RaceScreen.packetCodec.unlocked);
		server.stop();

		// raced again, car 1 is the ghost following the saved frames
		RaceScreen.packetCodec = null;
		// packetCodec is cleared before racing again. In the new race, cars[1] is translucent and
		// after 50 ticks stands at the saved checkpoints[10] position.
		d.game.setNextScene("racing");
		d.tick();
		untilStarted();
		d.ticks(50);
		Car shadow = ((Car[]) get("cars"))[1];
		assertTrue(shadow.translucent);
		assertEquals(ghost.checkpoints[10].posX, shadow.posX, 1e-4f);
		assertEquals(ghost.checkpoints[10].posZ, shadow.posZ, 1e-4f);
	}

	@Test
	public void theCarsGoAcrossInPacketsAndComeBack() throws Exception {
		enter("singleRaceButton");
		untilStarted();
		d.ticks(20);
		Car[] remote = (Car[]) get("aiCars");
		// the host's full state, as a client reads it
		set("elapsedTime2", 77L);
		// elapsedTime2 is 77 only while the full packet is built and 0 when it is read back, so
		// penaltyFrames 77 can only come from the packet. The buffer is cloned before reading.
		// remote[2] mirrors cars[2] and is marked inPit, but remote[0] is not.
		call("buildFullPacket");
		byte[] full = ((byte[]) get("largePacket")).clone();
		set("elapsedTime2", 0L);
		race.onDatagram(full, null);
		assertTrue(remote[2].inPit);
		assertEquals(77, remote[2].penaltyFrames);
		assertEquals(cars[2].posX, remote[2].posX, 0f);
		assertEquals(cars[2].alpha, remote[2].alpha, 0f);
		assertEquals(cars[2].throttle, remote[2].throttle, 0f);
		assertFalse(remote[0].inPit);
		// a client's own car, as the host reads it
		Server server = null;
		// Tries ports upward from 47100 in steps of 10 until a Server binds; an IOException moves
		// on to the next port.
		for (int port = 47100; server == null; port += 10) {
			try {
				server = new Server("127.0.0.1", race, port);
			} catch (java.io.IOException e) {
			}
		}
		// The server is set as controlSettings only while the single-car packet is built and
		// applied. Throttle matches to within 1/128, while posZ and depth match exactly.
		RaceScreen.controlSettings = server;
		server.sequence = 3;
		call("buildSingleCarPacket");
		call("applyRemoteSingle", (Object) ((byte[]) get("smallPacket")).clone());
		RaceScreen.controlSettings = null;
		server.controlSocket.close();
		server.dataSocket.close();
		assertTrue(remote[3].inPit);
		assertEquals(cars[3].posZ, remote[3].posZ, 0f);
		assertEquals(cars[3].depth, remote[3].depth, 0f);
		assertEquals(cars[3].throttle, remote[3].throttle, 1 / 128f);
	}

	@Test
	public void aFinishedCupRaceGoesOnToTheCupsNextTrackWithItsPoints() throws Exception {
		enter("cupButton");
		Cup cup = RaceScreen.campaignData;
		assertSame(cup.tracks[0], RaceScreen.lapRecord);
		finishRace();
		// the standings gave out 8+5+3+2+1 points; "Loading next race" shows, then the race restarts
		int[] points = RaceScreen.lapTimes2.clone();
		// finishRace ends the cup's first race. Up to 20 ticks later the race restarts on the
		// cup's second track, and the points carry over unchanged.
		assertEquals(19, Arrays.stream(points).sum());
		assertTrue(((Node) get("finishOverlay")).batched);
		for (int t = 0; t < 20 && is("raceOver"); t++) {
			d.tick();
		}
		assertEquals("racing", d.scene());
		assertFalse(is("raceOver"));
		assertSame(cup.tracks[1], RaceScreen.lapRecord);
		assertArrayEquals(points, RaceScreen.lapTimes2);
	}

	@Test
	public void theLastCareerCupWonCountsOnceAndItsCreditsRunEndsAtTheOpening() throws Exception {
		d = CareerScreensSupport.start();
		RaceData career = CareerScreensSupport.owned();
		// difficulty 4 and raceIndex 5 make this career's current cup its last. Winning it raises
		// totalTime to 1.
		career.difficulty = 4;
		career.raceIndex = 5;
		career.points[0] = 100;
		d.game.getGameData().frontSensor = career;
		CareerCupScreen.careerData = career;
		RaceScreen.campaignMode = false; // as the menu's career button leaves it
		CareerScreensSupport.open(d, "career");
		d.tap("raceButton");
		d.ticks(12);
		race = (RaceScreen) d.game.getCurrentScene();
		cars = (Car[]) get("cars");
		finishRace();
		assertEquals(1, career.totalTime);
		// the results lead back to the career; the last cup's next-cup button asks for the credits run
		d.tap("continueButton");
		d.tap("continueButton");
		d.tap("nextCupButton");
		d.ticks(12);
		assertEquals("racing", d.scene());
		assertTrue(is("hasLabels"));
		assertFalse(((Car[]) get("cars"))[0].frozen);
		Set<String> shown = new HashSet<>();
		// The six label texts are collected each tick, for up to 5000 ticks, until the scene
		// leaves "racing". The run must end at "opening" after showing the career score and "GAME
		// COMPLETE!".
		for (int t = 0; t < 5000 && "racing".equals(d.scene()); t++) {
			d.tick();
			for (String label : new String[] { "carLabel1", "boostText", "ammoText", "carLabel4", "carLabel5", "carLabel6" }) {
				shown.add(((TextNode) get(label)).getText());
			}
		}
		assertEquals("opening", d.scene());
		assertTrue(shown.contains("Career Score: " + career.money));
		assertTrue(shown.contains("GAME COMPLETE!"));
	}
}
