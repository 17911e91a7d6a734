/*
 * Drives Car, Mine and Missile directly: waypoint counting and the rank score, how standings sort,
 * AI steering toward a waypoint, and the life of a dropped mine and a fired missile. newCar gives
 * a car wheels, a body quad, five missiles, five mines and itself as its rival list, then resets
 * it. tick runs one update and then puts the car back on flat ground.
 */
package net.po.pequenosvelozesttr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.po.enceladus.render.VertexData;
import net.po.enceladus.render2.Candidate;
import net.po.enceladus.scene.MaterialNode;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.QuadNode;
import net.po.enceladus.scene.SceneNode;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

	private static NodeGroup wheel() {
		ArrayList<MaterialNode> objects = new ArrayList<>();
		objects.add(new MaterialNode());
		return new NodeGroup(objects);
	}

	/** A car as the race sets one up: wheels, body quad, weapon pools, rivals, reset. */
	private static Car newCar() {
		Car car = new Car((byte) 0);
		car.setFrontLeftWheel(wheel());
		car.setFrontRightWheel(wheel());
		car.setRearLeftWheel(wheel());
		car.setRearRightWheel(wheel());
		car.setSteeringWheel(wheel());
		car.modelObject = new QuadNode();
		// Five of each; the weapon tests below follow slot 0.
		for (int i = 0; i < 5; i++) {
			car.missiles[i] = new Missile();
			car.mines[i] = new Mine();
		}
		car.setRivals(new Car[] { car });
		car.reset();
		return car;
	}

	/**
	 * A waypoint at (x, z), given as the offset of the node it is bound to.
	 */
	private static Candidate waypoint(float x, float z) {
		MaterialNode node = new MaterialNode();
		node.offsetX = x;
		node.offsetZ = z;
		Candidate candidate = new Candidate("waypt", "waypt", null);
		candidate.bind(node, new VertexData());
		return candidate;
	}

	/** One physics tick on flat ground, as the race keeps the car on the track. */
	private static void tick(Car car) {
		// ticks is cleared before the update, and pitch and height are zeroed after it, so neither
		// carries into the next tick.
		car.ticks = 0;
		car.update();
		car.rotationX = 0;
		car.posY = 0;
	}

	/** Degrees between the node's heading and the way to (x, z). */
	private static float bearingError(SceneNode node, float x, float z) {
		float dx = x - node.posX;
		float dz = z - node.posZ;
		// Cosine of the angle between the heading (dirX, dirZ) and the way to the point, clamped
		// so rounding cannot push acos outside its domain. For a unit heading along either axis
		// and the point (60, -60), cos is 60 / 84.85 ≈ 0.707, which gives the 45 degrees checked
		// in the steering test.
		double cos = (node.dirX * dx + node.dirZ * dz) / Math.sqrt((node.dirX * node.dirX + node.dirZ * node.dirZ) * (dx * dx + dz * dz));
		return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	@Test
	public void waypointsAreCountedAndProgressPutsLapsFirst() {
		Car car = newCar();
		// Three waypoints on the z axis at -50, -100 and 0.
		car.setCheckpoints(new Candidate[] { waypoint(0, -50), waypoint(0, -100), waypoint(0, 0) });

		car.updateAi();
		assertEquals(0, car.checkpointIndex);
		// The expected score is written as -100000 + (1000 - 50), where 50 is the distance from
		// the origin to the first waypoint.
		assertEquals(-100000 + (1000 - 50), car.rankScore, 0.01f);

		// At z -48 the car is two units from the first waypoint, which counts as reached. The next
		// steps reach the other two, and the third wraps the index back to 0 with three passed.
		car.posZ = -48;
		car.updateAi();
		assertEquals(1, car.checkpointIndex);
		car.posZ = -99;
		car.updateAi();
		car.posZ = 1;
		car.updateAi();
		assertEquals(0, car.checkpointIndex);
		assertEquals(3, car.checkpointCount);

		// A car a lap ahead leads one that has passed more waypoints.
		Car behind = newCar();
		behind.setCheckpoints(new Candidate[] { waypoint(0, -50), waypoint(0, -100), waypoint(0, 0) });
		// Twenty waypoints passed on lap 0 still rank below lap 1 with three.
		behind.lap = 0;
		behind.checkpointCount = 20;
		behind.updateAi();
		car.lap = 1;
		car.updateAi();
		assertTrue(car.rankScore > behind.rankScore);
	}

	@Test
	public void standingsSortByRankThenScoreBonusAndTieBreak() {
		// Every car starts at rank 3, score 2 and bonus 1, and five of them then differ in one
		// field each.
		Car[] cars = new Car[6];
		for (int i = 0; i < 6; i++) {
			cars[i] = new Car((byte) 0);
			cars[i].rank = 3;
			cars[i].score = 2;
			cars[i].bonus = 1;
		}
		cars[0].rank = 1;
		cars[1].score = 0;
		cars[2].bonus = 0;
		cars[4].rank = 0;
		cars[5].tieBreak = 5;
		List<Car> standings = new ArrayList<>(Arrays.asList(cars[1], cars[4], cars[5], cars[0], cars[3], cars[2]));

		// Rank decides first: the rank-3 cars come before car 0 (rank 1) and car 4 (rank 0). Among
		// them, car 1 with score 0 is last, car 2 with bonus 0 follows car 3, and car 5's tieBreak
		// of 5 puts it first. Larger values sort earlier.
		Collections.sort(standings);

		assertEquals(Arrays.asList(cars[5], cars[3], cars[2], cars[1], cars[0], cars[4]), standings);
		// A positive result means car 0 sorts after car 3.
		assertTrue(cars[0].compareTo(cars[3]) > 0);
	}

	@Test
	public void theAiSteersTowardsTheNextWaypoint() {
		Car car = newCar();
		// The car starts 45 degrees off its first waypoint.
		car.setCheckpoints(new Candidate[] { waypoint(60, -60), waypoint(120, -120) });
		assertEquals(45, bearingError(car, 60, -60), 0.5f);

		// After 40 ticks of physics and AI, it is expected to face within 10 degrees, have
		// positive throttle and have moved toward negative z.
		for (int i = 0; i < 40; i++) {
			tick(car);
			car.updateAi();
		}

		assertTrue(bearingError(car, 60, -60) < 10);
		assertTrue(car.throttle > 0);
		assertTrue(car.posZ < 0);
	}

	@Test
	public void anAreaMineArmsGrowsAndRunsOut() {
		Car car = newCar();
		car.weaponKind = 1;
		for (int i = 0; i < 15; i++) {
			tick(car);
		}
		car.dropMine();
		Mine mine = car.mines[0];
		assertTrue(mine.active && mine.batched && !mine.armed);
		assertEquals(0, car.mineAmmo);
		assertEquals(1, car.minesDropped);

		// Fifteen updates are enough for the mine to arm.
		for (int i = 0; i < 15; i++) {
			mine.update();
		}
		assertTrue(mine.armed);
		// At age 139 the mine's scale is expected to be 10.4 times its heightScale. Twelve updates
		// later it is inactive, unarmed and unbatched.
		while (mine.age < 139) {
			mine.update();
		}
		assertEquals(10.4f * mine.heightScale, mine.scale, 0.01f);
		for (int i = 0; i < 12; i++) {
			mine.update();
		}
		assertFalse(mine.active || mine.armed || mine.batched);
	}

	@Test
	public void aSeekingShotTurnsToItsTargetAndBurnsOut() {
		Car car = newCar();
		car.lane = 2;
		// The target is a separate car placed at (40, -40).
		Car target = new Car((byte) 0);
		target.posX = 40;
		target.posZ = -40;
		for (int i = 0; i < 15; i++) {
			tick(car);
		}
		car.fireMissile(target);
		Missile shot = car.missiles[0];
		assertTrue(shot.active && shot.batched);
		assertEquals(0, car.missileAmmo);
		assertEquals(1, car.missilesFired);

		// Twenty updates turn the shot to within 5 degrees of the target. After 151 updates in all
		// it is inactive and unbatched.
		for (int i = 0; i < 20; i++) {
			shot.updateAi();
		}
		assertTrue(bearingError(shot, target.posX, target.posZ) < 5);
		for (int i = 0; i < 131; i++) {
			shot.updateAi();
		}
		assertFalse(shot.active || shot.batched);
	}
}
