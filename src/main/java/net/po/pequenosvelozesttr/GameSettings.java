package net.po.pequenosvelozesttr;

import java.io.Serializable;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.scene.Node;
import net.po.pequenosvelozesttr.cars.AvengerCar;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.cars.CerberusCar;
import net.po.pequenosvelozesttr.cars.HawkCar;
import net.po.pequenosvelozesttr.cars.MercenaryCar;
import net.po.pequenosvelozesttr.cars.TankCar;
import net.po.pequenosvelozesttr.cars.ThorCar;
import net.po.pequenosvelozesttr.model.cups.AridPlainsCup;
import net.po.pequenosvelozesttr.model.cups.Cup;
import net.po.pequenosvelozesttr.model.cups.DarkColonyCup;
import net.po.pequenosvelozesttr.model.cups.DeepBlueCup;
import net.po.pequenosvelozesttr.model.cups.EuropaCup;
import net.po.pequenosvelozesttr.model.cups.InfernoCup;
import net.po.pequenosvelozesttr.model.tracks.*;

/**
 * The options and the saved catalog: the 30 tracks with their records and the 5 career cups with
 * their counters. The car lists are static, because CarSpec is not Serializable.
 */
public final class GameSettings implements Serializable
{
	// Player nickname; null until one is entered.
	public String label;
	// 0 easy, 1 normal, 2 hard
	public int difficulty = 0;
	// 0 low to 4 ultra
	public int detailLevel = 0;
	// 0 VirtualPad, 1 Sensor, 2 VirtualJoy, 3 VirtualWheel
	public int controlType = 0;
	// Opacity of the race buttons, 0.3 to 1.
	public float opacity = 1;
	public int buttonConfig = 0;
	public int buttonsTogether = 0;
	public int sensitivity = 0;
	public int soundEnabled = 1;
	// The cups in career order: Arid Plains, Europa, Deep Blue, Dark Colony, Inferno.
	public Cup[] controllers;
	// parts[i] is the track of tracks/track(i+1).jet; the cups take their tracks from here.
	public Track[] parts;

	// The six cars in price order.
	public static CarSpec[] presetB = new CarSpec[] { new MercenaryCar(), new AvengerCar(), new TankCar(), new CerberusCar(), new ThorCar(), new HawkCar() };
	// Car classes 0, D, C, B and A: each class offers the cars of the cup that unlocks it.
	public static CarSpec[] presetG = new CarSpec[] { presetB[0], presetB[1] };
	public static CarSpec[] presetF = new CarSpec[] { presetB[0], presetB[1], presetB[2] };
	public static CarSpec[] presetE = new CarSpec[] { presetB[1], presetB[2], presetB[3] };
	public static CarSpec[] presetD = new CarSpec[] { presetB[2], presetB[3], presetB[4] };
	public static CarSpec[] presetC = new CarSpec[] { presetB[3], presetB[4], presetB[5] };

	static
	{
		for (int i = 0; i < presetB.length; i++)
		{
			presetB[i].configure();
		}
	}

	public GameSettings()
	{
		prepareResources();
	}

	/**
	 * Builds the tracks and cups when they are missing, and gives loaded ones back their transient
	 * data. The cups keep taking their tracks from parts, so race records are saved with parts.
	 *
	 * @return true when something was built, so the settings need saving.
	 */
	public boolean prepareResources()
	{
		boolean built = parts == null || controllers == null;
		if (parts == null)
		{
			parts = new Track[] {
					new HeadshakeTrack(), new RockAndRollTrack(), new InfernoZeroTrack(), new HotInfinityTrack(), new HotRideTrack(), new HotChainTrack(),
					new FrozenChainTrack(), new RollerCoasterTrack(), new WhirlpoolTrack(), new ColdBreezeTrack(), new CliffSideTrack(), new DoubleDashTrack(),
					new BeachRideTrack(), new RomanRacingTrack(), new BeachStormTrack(), new TheCamelTrack(), new BermudaTriangleTrack(), new RaceOnTheBeachTrack(),
					new DesertStormTrack(), new OasisRunTrack(), new DesertZeroTrack(), new DuneStrikeTrack(), new RebelAssaultTrack(), new GreekCrossTrack(),
					new DarkInfinityTrack(), new TheCraterTrack(), new TheDarkSideTrack(), new AlienRaceTrack(), new CraterHeartsTrack(), new CloverTrack()
			};
		}
		else
		{
			for (int i = 0; i < parts.length; i++)
			{
				// A loaded track keeps its stored angle, offset and sky.
				float angle = parts[i].startAngle;
				float offset = parts[i].curveOffset;
				String sky = parts[i].skyTexture;
				parts[i].applyTrackData();
				parts[i].startAngle = angle;
				parts[i].curveOffset = offset;
				parts[i].skyTexture = sky;
			}
		}
		if (controllers == null)
		{
			controllers = new Cup[] { new AridPlainsCup(this), new EuropaCup(this), new DeepBlueCup(this), new DarkColonyCup(this), new InfernoCup(this) };
		}
		else
		{
			for (int i = 0; i < controllers.length; i++)
			{
				controllers[i].configure(this);
			}
		}
		return built;
	}

	/**
	 * Places the six race buttons for button config 0 to 3, sizes in screen-height fifths. Configs
	 * 0 and 2 put left and right on the left edge and the four action buttons on the right edge, 1
	 * and 3 the other way round; 2 and 3 swap the action rows. Together puts the action buttons in
	 * a 2 by 2 block, otherwise in one row. Variant 1 is pad and sensor, 2 joy and wheel; wide
	 * widens left and right by half. Everything ends margin above the bottom edge.
	 */
	public static void configureControls(int config, int variant, boolean wide, boolean together, Node right, Node left, Node turbo, Node brake, Node mine, Node shot, float margin)
	{
		float size = GameConfig.screenHeight * 0.2f;
		float steerWidth = wide ? size * 1.5f : size;
		float bottom = GameConfig.screenHeight - margin - size;
		boolean swapped = config == 1 || config == 3;
		float steerX = swapped ? GameConfig.screenWidth - steerWidth * 2 : 0;
		place(left, steerX, bottom, steerWidth, size);
		place(right, steerX + steerWidth, bottom, steerWidth, size);
		Node[] actions = config < 2 ? new Node[] { turbo, shot, brake, mine } : new Node[] { brake, mine, turbo, shot };
		int columns = together ? 2 : 4;
		float actionX = swapped ? 0 : GameConfig.screenWidth - size * columns;
		for (int i = 0; i < actions.length; i++)
		{
			place(actions[i], actionX + (i % columns) * size, bottom - (actions.length / columns - 1 - i / columns) * size, size, size);
		}
	}

	private static void place(Node node, float x, float y, float width, float height)
	{
		node.posX = x;
		node.posY = y;
		node.width = width;
		node.height = height;
	}
}
