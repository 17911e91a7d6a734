/*
 * Fills the CarSpec fields for the Thor, a class A, grade B car, with its own upgrade cost table
 * and a separate tint per row. configure must run before applyStats or applyScaledStats reads
 * them.
 */
package net.po.pequenosvelozesttr.cars;

public final class ThorCar extends CarSpec {
    @Override
    public final void configure() {
        opponentNames = new String[] { "The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow" };
        classTier = "A"; classGrade = "B"; notesOne = ""; notesTwo = "";
        name = "Thor"; jetFile = "car15.jet"; imageFile = "car15.jpg";
        skinImages[0] = "car_rr03.jpg"; skinImages[1] = "car_rd03.jpg"; skinImages[2] = "car_rb03.jpg"; skinImages[3] = "car_rw03.jpg"; skinImages[4] = "car_ry03.jpg"; skinImages[5] = "car_rg03.jpg";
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
        // Unlike the other shown cars, each of the six tint rows holds a different colour triple.
        tints[0] = new float[] { 1.0f, 0.0f, 0.0f }; tints[1] = new float[] { 0.3f, 0.3f, 0.3f };
        tints[2] = new float[] { 0.14f, 0.4f, 0.94f }; tints[3] = new float[] { 1.0f, 1.0f, 1.0f };
        tints[4] = new float[] { 1.0f, 1.0f, 0.0f }; tints[5] = new float[] { 0.0f, 0.8f, 0.0f };

        // At level 0, or any level other than 1 and 2, the curve is 1.1, so sportSpeed is 0.38 *
        // 1.1 = 0.418.
        price = 65000; weight = 3.2f; speedBase = 0.505f; steerBase = 0.45f; turnSpeed = 0.38f;
        powerBase = 0.055f; accelRate = 0.045f;
        handlingBase = 0.0059f; grip = 0.11f;
        brakeBase = 0.055f; boostBase = 0.28f;
        // range 2600 becomes maxHealth, and armorLevel 2 becomes the Car's lane.
        range = 2600; armorLevel = 2;
        // shieldLevel 1 becomes weaponKind, and startLevel takes baseLevel as it stands when
        // configure runs.
        startLevel = baseLevel; shieldLevel = 1;
    }

}
