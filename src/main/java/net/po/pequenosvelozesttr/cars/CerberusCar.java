/*
 * Fills the CarSpec fields for the Cerberus, a class A, grade B car, and configure must run before
 * its stats are applied to a Car.
 */
package net.po.pequenosvelozesttr.cars;

public final class CerberusCar extends CarSpec {
    @Override
    public final void configure() {
        opponentNames = new String[] { "The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow" };
        classTier = "A"; classGrade = "B"; notesOne = ""; notesTwo = "";
        name = "Cerberus"; jetFile = "car17.jet"; imageFile = "car17.jpg";
        skinImages[0] = "car_rr05.jpg"; skinImages[1] = "car_rd05.jpg"; skinImages[2] = "car_rb05.jpg"; skinImages[3] = "car_rw05.jpg"; skinImages[4] = "car_ry05.jpg"; skinImages[5] = "car_rg05.jpg";
        price = 50000;
        tints[0] = new float[] { 0.0f, 1.0f, 0.0f }; tints[1] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[2] = new float[] { 0.0f, 1.0f, 0.0f }; tints[3] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[4] = new float[] { 0.0f, 1.0f, 0.0f }; tints[5] = new float[] { 0.0f, 1.0f, 0.0f };

        weight = 3.1f; speedBase = 0.48f; steerBase = 0.45f; turnSpeed = 0.38f;
        powerBase = 0.051f; accelRate = 0.045f;
        handlingBase = 0.0056f; grip = 0.11f;
        brakeBase = 0.051f; boostBase = 0.26f;
        // applyStats copies range 4000 into maxHealth, and armorLevel and shieldLevel into the
        // Car's lane and weaponKind.
        range = 4000; armorLevel = 1;
        // startLevel copies the static baseLevel as it stands when configure runs, 1 unless
        // changed, and later reaches Car.tier.
        startLevel = baseLevel; shieldLevel = 1;
    }

}
