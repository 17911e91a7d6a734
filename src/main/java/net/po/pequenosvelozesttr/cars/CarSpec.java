/*
 * Holds one car model's stat table, asset names and upgrade costs, which a subclass fills in
 * configure and which applyStats or applyScaledStats then copies onto a Car. The byte arguments
 * pick an upgrade step. Each step adds a fixed increment to a base value through speedAt, powerAt,
 * brakeAt or handlingAt, and the level picks a multiplier for the two speed fields. Fields that
 * configure leaves unset keep the defaults declared here.
 */
package net.po.pequenosvelozesttr.cars;

import net.po.pequenosvelozesttr.model.Car;

public abstract class CarSpec {
    // Per-car stat table and identity fields that are copied onto a Car.
    public static final String[] weaponNames = new String[] { "Laser shots", "Land missiles", "Seeking missiles" };
    public static final String[] boosterNames = new String[] { "Level 1 boosters", "Level 2 boosters",
            "Seeking missiles" };
    public static final String[] mineNames = new String[] { "Proximity mines", "Area damage mines" };

    protected String[] opponentNames = new String[] { "Dark Wasp", "Blue Arrow", "The Pearl" };

    public String name;
    public String jetFile;
    public String imageFile;
    public String shadowImage = "shadow.png";
    public String classTier;
    public String classGrade;
    public String[] skinImages = new String[6];
    public long price;
    /**
     * Seven rows of seven costs, which a subclass may replace with its own table, as HawkCar and
     * ThorCar do.
     */
    public long[][] upgradeCosts = new long[][] {
            { 500, 750, 1250, 1700, 2500, 3300, 4200 },
            { 500, 1000, 2000, 3000, 4000, 5000, 6000 },
            { 500, 750, 1250, 1700, 2500, 3300, 4200 },
            { 500, 1000, 2000, 3000, 4000, 5000, 6000 },
            { 500, 750, 1250, 1700, 2500, 3300, 4200 },
            { 500, 800, 1100, 1400, 1700, 2000, 2300 },
            { 500, 750, 1250, 1700, 2500, 3300, 4200 }
    };
    /**
     * Six rows of three floats, all zero until configure replaces them.
     */
    public float[][] tints = new float[6][3];
    public int armorLevel = 0;
    public int shieldLevel = 0;
    public float speedBase;
    private float speedStep = 0.004f;
    public float boostBase;
    public float steerBase;
    public float turnSpeed;
    public float powerBase;
    private float powerStep = 0.0009f;
    public float accelRate;
    public float weight;
    public float handlingBase;
    private float turnStep = 0.0001f;
    public float grip;
    public float brakeBase;
    public int startLevel = 0;
    public float range = 1000;
    public String notesOne = "";
    public String notesTwo = "";
    public String notesThree = "";

    /**
     * Static and read by subclasses inside configure, so a change only reaches specs configured
     * after it.
     */
    public static int baseLevel = 1;

    public CarSpec() {
    }

    public final float speedAt(byte index) {
        // Example: speedBase 0.43 with index 3 gives 0.43 + 3 * 0.004 = 0.442, and a negative byte
        // lowers the result.
        return this.speedBase + (index * this.speedStep);
    }

    private float powerAt(byte index) {
        return this.powerBase + (index * this.powerStep);
    }

    public final float brakeAt(byte index) {
        // Uses powerStep, so brake and power rise by the same amount per step.
        return this.brakeBase + (index * this.powerStep);
    }

    public final float handlingAt(byte index) {
        return this.handlingBase + (index * this.turnStep);
    }

    public final String opponentName(int index) {
        // Throws ArrayIndexOutOfBoundsException outside the array; the default holds three names
        // and the shown subclasses supply five (indexes 0 to 4).
        return this.opponentNames[index];
    }

    public abstract void configure();

    public final void applyStats(Car car, int level, byte steering, byte braking, byte drift) {
        // Level 1 -> 1.25, level 2 -> 1.4, anything else -> 1.1
        float boosCurve = level == 1 ? 1.25f : (level == 2 ? 1.4f : 1.1f);

        // Pairings follow this code rather than the names: baseSpeed takes the curve indexed by
        // braking, coastDrag and steerRate the curves indexed by drift, and throttleRate the one
        // indexed by steering.
        car.baseSpeed = this.speedAt(braking) * boosCurve;
        car.speedLimit = this.steerBase;
        car.sportSpeed = this.turnSpeed * boosCurve;
        car.coastDrag = this.powerAt(drift);
        car.slideDrag = this.accelRate;
        car.turnRate = this.weight;
        car.throttleRate = this.handlingAt(steering);
        car.crashSlow = this.grip;
        // Example: brakeBase 0.048 at drift 0 gives steerRate 0.288, and boostBase 0.24 gives
        // steerCenter 0.72.
        car.steerRate = this.brakeAt(drift) * 6;
        car.steerCenter = this.boostBase * 3;
        car.maxHealth = this.range;
        car.lane = this.armorLevel;
        car.weaponKind = this.shieldLevel;
        car.tier = startLevel;
    }

    public final void applyScaledStats(Car car, int level, byte steering, byte braking, byte drift, float previewScale) {
        // Same mapping as applyStats, except that baseSpeed and sportSpeed are also multiplied by
        // previewScale. A scale of 1 gives the same result as applyStats, so any change to one
        // method must be repeated in the other.
        float boosCurve = level == 1 ? 1.25f : (level == 2 ? 1.4f : 1.1f);

        car.baseSpeed = this.speedAt(braking) * boosCurve * previewScale;
        car.speedLimit = this.steerBase;
        car.sportSpeed = this.turnSpeed * boosCurve * previewScale;
        car.coastDrag = this.powerAt(drift);
        car.slideDrag = this.accelRate;
        car.turnRate = this.weight;
        car.throttleRate = this.handlingAt(steering);
        car.crashSlow = this.grip;
        car.steerRate = this.brakeAt(drift) * 6;
        car.steerCenter = this.boostBase * 3;
        car.maxHealth = this.range;
        car.lane = this.armorLevel;
        car.weaponKind = this.shieldLevel;
        car.tier = startLevel;
    }
}
