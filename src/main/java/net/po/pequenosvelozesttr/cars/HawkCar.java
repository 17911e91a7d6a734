/*
 * Fills the CarSpec fields for the Hawk, including its own upgrade cost table, and configure must
 * run before applyStats or applyScaledStats reads them.
 */
package net.po.pequenosvelozesttr.cars;

public final class HawkCar extends CarSpec {
    @Override
    public final void configure() {
        opponentNames = new String[] { "The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow" };
        classTier = "B"; classGrade = "C"; notesOne = ""; notesTwo = "";
        name = "Hawk"; jetFile = "car13.jet"; imageFile = "car13.jpg";
        skinImages[0] = "car_rr01.jpg"; skinImages[1] = "car_rd01.jpg"; skinImages[2] = "car_rb01.jpg"; skinImages[3] = "car_rw01.jpg"; skinImages[4] = "car_ry01.jpg"; skinImages[5] = "car_rg01.jpg";
        // Matches the CarSpec default except row 1, where every cost is doubled, running from 1000
        // up to 12000.
        upgradeCosts = new long[][] {
                { 500, 750, 1250, 1700, 2500, 3300, 4200 },
                { 1000, 2000, 4000, 6000, 8000, 10000, 12000 },
                { 500, 750, 1250, 1700, 2500, 3300, 4200 },
                { 500, 1000, 2000, 3000, 4000, 5000, 6000 },
                { 500, 750, 1250, 1700, 2500, 3300, 4200 },
                { 500, 800, 1100, 1400, 1700, 2000, 2300 },
                { 500, 750, 1250, 1700, 2500, 3300, 4200 }
        };
        tints[0] = new float[] { 0.0f, 1.0f, 0.0f }; tints[1] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[2] = new float[] { 0.0f, 1.0f, 0.0f }; tints[3] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[4] = new float[] { 0.0f, 1.0f, 0.0f }; tints[5] = new float[] { 0.0f, 1.0f, 0.0f };

        // At level 2 with braking index 0, baseSpeed is 0.53 * 1.4 = 0.742.
        price = 80000; weight = 3.3f; speedBase = 0.53f; steerBase = 0.45f; turnSpeed = 0.38f;
        powerBase = 0.059f; accelRate = 0.045f;
        handlingBase = 0.0062f; grip = 0.11f;
        brakeBase = 0.059f; boostBase = 0.3f;
        // shieldLevel stays 0, so weaponKind is 0 while lane gets armorLevel 2, and range 2400
        // becomes maxHealth.
        range = 2400; armorLevel = 2;
        // Taken from the static baseLevel at configure time, not when stats are applied.
        startLevel = baseLevel;
    }

}
