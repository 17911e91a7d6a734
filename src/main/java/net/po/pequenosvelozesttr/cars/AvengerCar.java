/*
 * Fills the inherited CarSpec fields with the Avenger's identity, asset file names, price and base
 * stats. configure must run before applyStats or applyScaledStats reads them, since those fields
 * are otherwise default zeros and nulls.
 */
package net.po.pequenosvelozesttr.cars;

public final class AvengerCar extends CarSpec {
    @Override
    public final void configure() {
        opponentNames = new String[] { "The Sting", "Spinner", "Mad Cow", "Jack", "Cpt Slow" };
        classTier = "B"; classGrade = "C"; notesOne = ""; notesTwo = "";
        name = "Avenger"; jetFile = "car08.jet"; imageFile = "car08.jpg";
        skinImages[0] = "car_r08.jpg"; skinImages[1] = "car_d08.jpg"; skinImages[2] = "car_b08.jpg"; skinImages[3] = "car_w08.jpg"; skinImages[4] = "car_y08.jpg"; skinImages[5] = "car_g08.jpg";
        price = 25000;
        tints[0] = new float[] { 0.0f, 1.0f, 0.0f }; tints[1] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[2] = new float[] { 0.0f, 1.0f, 0.0f }; tints[3] = new float[] { 0.0f, 1.0f, 0.0f };
        tints[4] = new float[] { 0.0f, 1.0f, 0.0f }; tints[5] = new float[] { 0.0f, 1.0f, 0.0f };

        // Traced through applyStats at level 1 with a braking index of 5, speedAt gives 0.43 + 5 *
        // 0.004 = 0.45, so baseSpeed becomes 0.45 * 1.25 = 0.5625.
        weight = 3.0f; speedBase = 0.43f; steerBase = 0.45f; turnSpeed = 0.38f;
        powerBase = 0.047f; accelRate = 0.045f;
        handlingBase = 0.005f; grip = 0.11f;
        brakeBase = 0.048f; boostBase = 0.24f;
        // armorLevel, shieldLevel and startLevel keep their 0 defaults, so lane, weaponKind and
        // tier on the Car are 0.
        range = 3000;
    }

}
