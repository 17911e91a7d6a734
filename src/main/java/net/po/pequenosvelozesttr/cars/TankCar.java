/*
 * Fills the CarSpec fields for the Tank, a class B, grade C car, and configure must run before
 * applyStats or applyScaledStats reads them.
 */
package net.po.pequenosvelozesttr.cars;

public final class TankCar extends CarSpec {
    @Override
    public final void configure() {
        opponentNames = new String[] { "The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow" };
        classTier = "B"; classGrade = "C"; notesOne = ""; notesTwo = "";
        name = "Tank"; jetFile = "car14.jet"; imageFile = "car14.jpg";
        skinImages[0] = "car_rr02.jpg"; skinImages[1] = "car_rd02.jpg"; skinImages[2] = "car_rb02.jpg"; skinImages[3] = "car_rw02.jpg"; skinImages[4] = "car_ry02.jpg"; skinImages[5] = "car_rg02.jpg";
        price = 38000;
        tints[0] = new float[] { 0.0f, 1.0f, 0.0f }; tints[1] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[2] = new float[] { 0.0f, 1.0f, 0.0f }; tints[3] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[4] = new float[] { 0.0f, 1.0f, 0.0f }; tints[5] = new float[] { 0.0f, 1.0f, 0.0f };

        // Example: steering index 10 gives throttleRate = 0.0054 + 10 * 0.0001 = 0.0064.
        weight = 2.95f; speedBase = 0.445f; steerBase = 0.45f; turnSpeed = 0.38f;
        powerBase = 0.048f; accelRate = 0.045f;
        handlingBase = 0.0054f; grip = 0.11f;
        brakeBase = 0.048f; boostBase = 0.25f;
        // armorLevel 1 reaches Car.lane, while shieldLevel and startLevel stay 0, unlike
        // CerberusCar.
        range = 3500; armorLevel = 1;
    }

}
