/*
 * Serializable career and cup state for the player and five opponents. It holds static per-cup
 * tables, opponent names and rank values, plus per-instance money, statistics and standings.
 * Per-driver car attributes live in six-slot arrays, where slot 0 is the player. resetCup restarts
 * a cup by clearing points and setting the opponents' attributes from difficulty, and getRaceTitle
 * and getPositionText turn raceIndex and points into display text.
 */
package net.po.pequenosvelozesttr.model;

import java.io.Serializable;

final public class RaceData implements Serializable 
{
	/**
	 * Each of these four tables holds five values that grow in equal steps.
	 */
	public static final float[] speedFactors;
	public static final long[] cupPrizes;
	public static final long[] targetTimes;
	public static final long[] bonusTimes;
	/**
	 * There are five rows of six names, and column 0 of every row is "You", matching slot 0 of the
	 * per-driver arrays.
	 */
	public static String[][] opponentNames;
	public static int[][] rankTable;
	public String playerName;
	public long[] cupTimes;
	public boolean cupStarted;
	public long money;
	public int difficulty;
	public int raceIndex;
	public int classIndex;
	/**
	 * Transient fields are not serialized, so after deserialization trackName and raceName are
	 * null and loaded is false.
	 */
	public transient String trackName;
	public transient String raceName;
	public long bestLapTime;
	public long totalTime;
	public long wins;
	public long losses;
	public long crashes;
	public long boosts;
	public long coins;
	public long garageValue;
	public long distance;
	public long topSpeed;
	public long fuelUsed;
	public long nitroUsed;
	public long cashEarned;
	public long cashSpent;
	public long raceCount;
	public long bestStreak;
	public long longestStreak;
	public long perfectRaces;
	public long podiums;
	public long retries;
	/**
	 * finishOrder has five entries, while points and the attribute arrays have six.
	 */
	private int[] finishOrder;
	public int[] points;
	public byte[] aggression;
	public byte[] handling;
	public byte[] speed;
	public byte[] braking;
	public byte[] grip;
	public byte[] tyres;
	public byte[] wear;
	public int selectedCar;
	public int selectedTrack;
	public transient boolean loaded;
	
	static
	{
		speedFactors = new float[] {1.0f, 1.1f, 1.2f, 1.3f, 1.4f};
		cupPrizes = new long[] {5000, 10000, 15000, 20000, 25000};
		targetTimes = new long[] {3000, 6000, 9000, 12000, 15000};
		bonusTimes = new long[] {1500, 3000, 4500, 6000, 7500};
		opponentNames = new String[][]
		{
			{"You", "Crazy Ed", "Hot Shot", "Mad Larry", "Saboteur", "Kamikaze"},
			{"You", "Crazy Ed", "Chronos", "Frost","Saboteur","Hot Shot"},
			{"You", "Chonos", "Fast Jack", "Crazy Ed", "Sand Rider", "Dude"},
			{"You", "Dark Lord", "Athena", "Chonos", "Night Hawk", "Fast Jack"},
			{"You", "Black Knight", "Athena", "Hell Hound", "Dark Lord", "Chronos"}
		};
		rankTable = new int[][]
		{
			{1, 0, 1, 0, 1},
			{2, 1, 2, 0, 2},
			{3, 3, 2, 3, 2},
			{4, 3, 4, 3, 4},
			{5, 4, 5, 4, 5}
		};
	}
	
	public RaceData()
	{
		loaded = false;
		playerName = null;
		money = 0;
		difficulty = 0;
		raceIndex = 0;
		classIndex = 0;
		bestLapTime = 1;
		totalTime = 0;
		wins = 0;
		losses = 0;
		crashes = 0;
		boosts = 0;
		coins = 0;
		garageValue = 0;
		distance = 0;
		topSpeed = 0;
		fuelUsed = 0;
		nitroUsed = 0;
		cashEarned = 0;
		cashSpent = 0;
		raceCount = 0;
		bestStreak = 0;
		longestStreak = 0;
		perfectRaces = 0;
		podiums = 0;
		retries = 0;
		// cupTimes has six entries, and only the first starts nonzero.
		cupTimes = new long[] {25000, 0, 0, 0, 0, 0};
		finishOrder = new int[5];
		points = new int[6];
		// Every driver starts with aggression 3, with grip, tyres and wear at 1, and with
		// handling, speed and braking at 0. resetFirstRace restores exactly these values for slot
		// 0.
		aggression = new byte[] {3, 3, 3, 3, 3, 3};
		handling = new byte[] {0, 0, 0, 0, 0, 0};
		speed = new byte[] {0, 0, 0, 0, 0, 0};
		braking = new byte[] {0, 0, 0, 0, 0, 0};
		grip = new byte[] {1, 1, 1, 1, 1, 1};
		tyres = new byte[] {1, 1, 1, 1, 1, 1};
		wear = new byte[] {1, 1, 1, 1, 1, 1};
		cupStarted = false;
		selectedCar = -1;
		selectedTrack = 0;
	}
	
	/**
	 * A raceIndex of 0 to 5 gives "Race 1" to "Race 6", and 6 or more gives the cup-over text. For
	 * example, raceIndex 2 with the player third gives "Race 3, 3rd".
	 */
	public final String getRaceTitle()
	{
		String pos = getPositionText();
		if (raceIndex >= 6)
		{
			return "Cup Over, " + pos;
		}
		else
		{
			return "Race " + (raceIndex+1) + ", " + pos;
		}
	}
	
	/**
	 * rank counts opponents whose points are at least the player's, so ties count against the
	 * player. For example, points {10, 12, 10, 5, 0, 0} give rank 2 and "3rd". With six entries,
	 * rank is at most 5, which gives "6th".
	 */
	public final String getPositionText()
	{
		int rank = 0;
		for (int n = 1; n < points.length; ++n)
		{
			if (points[0] <= points[n])
			{
				rank++;
			}
		}
		return rank == 0 ? "1st" : rank == 1 ? "2nd" : rank == 2 ? "3rd" : rank == 3 ? "4th" : rank == 4 ? "5th" : "6th";
	}
	
	/**
	 * Only the player's slot is reset; opponents keep their values.
	 */
	public final void resetFirstRace()
	{
		aggression[0] = 3;
		handling[0] = 0;
		speed[0] = 0;
		braking[0] = 0;
		grip[0] = 1;
		tyres[0] = 1; 
		wear[0] = 1;
	}
	
	public final void resetCup()
	{
		// Clears all six point totals and sets finishOrder to 0, 1, 2, 3, 4 before assigning the
		// opponents' attributes.
		raceIndex = 0;
		for (int n = 0; n < points.length; ++n)
		{
			points[n] = 0;
		}
		for (int n = 0; n < finishOrder.length; ++n)
		{
			finishOrder[n] = n;
		}
		// Difficulties 1 to 4 each overwrite slots 1 to 5. Any other difficulty, including the
		// default 0, leaves the opponents' attributes as they were, and slot 0 is never changed
		// here.
		if (difficulty == 1)
		{
			aggression[1] = 3; aggression[2] = 3; aggression[3] = 3; aggression[4] = 3; aggression[5] = 3;
			handling[1] = 1; handling[2] = 1; handling[3] = 0; handling[4] = 1; handling[5] = 1;
			speed[1] = 1; speed[2] = 1; speed[3] = 1; speed[4] = 1; speed[5] = 1;
			braking[1] = 1; braking[2] = 1; braking[3] = 2; braking[4] = 1; braking[5] = 1;
			grip[1] = 1; grip[2] = 1; grip[3] = 1; grip[4] = 1; grip[5] = 1;
			wear[1] = 2; wear[2] = 1; wear[3] = 2; wear[4] = 1; wear[5] = 2;
			tyres[1] = 1; tyres[2] = 1; tyres[3] = 1; tyres[4] = 1; tyres[5] = 1;
		}
		if (difficulty == 2)
		{
			aggression[1] = 3; aggression[2] = 3; aggression[3] = 4; aggression[4] = 3; aggression[5] = 4;
			handling[1] = 2; handling[2] = 2; handling[3] = 2; handling[4] = 2; handling[5] = 2;
			speed[1] = 2; speed[2] = 2; speed[3] = 2; speed[4] = 3; speed[5] = 3;
			braking[1] = 2; braking[2] = 2; braking[3] = 2; braking[4] = 2; braking[5] = 2;
			grip[1] = 2; grip[2] = 2; grip[3] = 3; grip[4] = 2; grip[5] = 3;
			wear[1] = 2; wear[2] = 2; wear[3] = 2; wear[4] = 3; wear[5] = 3;
			tyres[1] = 2; tyres[2] = 2; tyres[3] = 3; tyres[4] = 2; tyres[5] = 3;
		}
		if (difficulty == 3)
		{
			aggression[1] = 4; aggression[2] = 4; aggression[3] = 4; aggression[4] = 4; aggression[5] = 4;
			handling[1] = 3; handling[2] = 3; handling[3] = 3; handling[4] = 4; handling[5] = 4;
			speed[1] = 3; speed[2] = 3; speed[3] = 3; speed[4] = 3; speed[5] = 3;
			braking[1] = 4; braking[2] = 4; braking[3] = 4; braking[4] = 4; braking[5] = 4;
			grip[1] = 3; grip[2] = 3; grip[3] = 4; grip[4] = 3; grip[5] = 4;
			wear[1] = 3; wear[2] = 3; wear[3] = 3; wear[4] = 4; wear[5] = 4;
			tyres[1] = 4; tyres[2] = 3; tyres[3] = 3; tyres[4] = 4; tyres[5] = 3;
		}
		if (difficulty == 4)
		{
			aggression[1] = 5; aggression[2] = 4; aggression[3] = 4; aggression[4] = 5; aggression[5] = 4;
			handling[1] = 4; handling[2] = 5; handling[3] = 4; handling[4] = 5; handling[5] = 4;
			speed[1] = 4; speed[2] = 4; speed[3] = 4; speed[4] = 4; speed[5] = 4;
			braking[1] = 5; braking[2] = 5; braking[3] = 5; braking[4] = 5; braking[5] = 5;
			grip[1] = 4; grip[2] = 5; grip[3] = 4; grip[4] = 5; grip[5] = 4;
			wear[1] = 4; wear[2] = 5; wear[3] = 4; wear[4] = 5; wear[5] = 4;
			tyres[1] = 4; tyres[2] = 5; tyres[3] = 4; tyres[4] = 5; tyres[5] = 4;
		}
	}
}
