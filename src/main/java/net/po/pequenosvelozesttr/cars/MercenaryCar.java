/*
 * Fills the CarSpec fields for the Mercenary, a class B, grade C car, and configure must run
 * before applyStats or applyScaledStats reads them.
 */
package net.po.pequenosvelozesttr.cars;

public final class MercenaryCar extends CarSpec {
    @Override
    public final void configure() {
        opponentNames = new String[] { "The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow" };
        classTier = "B"; classGrade = "C"; notesOne = ""; notesTwo = "";
        name = "Mercenary"; jetFile = "car02.jet"; imageFile = "car02.jpg";
        skinImages[0] = "car_r02.jpg"; skinImages[1] = "car_d02.jpg"; skinImages[2] = "car_b02.jpg"; skinImages[3] = "car_w02.jpg"; skinImages[4] = "car_y02.jpg"; skinImages[5] = "car_g02.jpg";
        price = 25000;
        tints[0] = new float[] { 0.0f, 1.0f, 0.0f }; tints[1] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[2] = new float[] { 0.0f, 1.0f, 0.0f }; tints[3] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[4] = new float[] { 0.0f, 1.0f, 0.0f }; tints[5] = new float[] { 0.0f, 1.0f, 0.0f };

        // Example: drift index 2 gives coastDrag = 0.043 + 2 * 0.0009 = 0.0448 and steerRate =
        // 0.0448 * 6 = 0.2688.
        weight = 2.9f; speedBase = 0.46f; steerBase = 0.45f; turnSpeed = 0.38f;
        powerBase = 0.043f; accelRate = 0.045f;
        handlingBase = 0.005f; grip = 0.11f;
        brakeBase = 0.043f; boostBase = 0.24f;
        // armorLevel, shieldLevel and startLevel keep their 0 defaults.
        range = 3000;
    }

}
