/*
 * Configures a cup with six tracks from car.parts and three car specs, presetB 1 to 3, during
 * Cup's constructor through configure. getMessages returns the five intro messages only for index
 * 0 with state 0, and null for every other pair.
 */
package net.po.pequenosvelozesttr.model.cups;

import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Deep Blue Cup
 */
public final class DeepBlueCup extends Cup {

    public DeepBlueCup(GameSettings car) {
        super(car);
    }

    @Override
    public final void configure(GameSettings car) {
        this.name = "Deep Blue Cup";
        this.introMessages = new String[]{
                "Deep Blue Cup unlocked!\nCar class C unlocked!",
                "Races have now 5 laps!",
                "Good work! We are now on Terra. Things are\ngoing to get a little harder from now on.\n",
                "There is also a new car available for you to buy.\nCerberus is faster and have area damage mines.",
                "Area damage mines don't least long\nbut have a huge area of damage.\nThey are great for when you are ahead."
        };
        // Indexes 16 and 15 are swapped, so the fourth track is car.parts[16] and the fifth is
        // car.parts[15]; car.parts needs at least 18 entries.
        this.tracks = new Track[]{
                car.parts[12],
                car.parts[13],
                car.parts[14],
                car.parts[16],
                car.parts[15],
                car.parts[17]
        };
        this.cars = new CarSpec[]{
                GameSettings.presetB[1],
                GameSettings.presetB[2],
                GameSettings.presetB[3]
        };
        // Replace Cup's defaults of 0.04, 0.86 and 20 with 0.03, 0.91 and 30.
        this.qualifyRatio = 0.03f;
        this.winRatio = 0.91f;
        this.pointsToQualify = 30;
    }

    @Override
    public final String[] getMessages(int lastRaceIndex, int lastRaceState) {
        if (lastRaceState == 0 && lastRaceIndex == 0) {
            return introMessages;
        }
        return null;
    }

}
