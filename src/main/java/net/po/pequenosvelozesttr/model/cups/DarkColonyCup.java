/*
 * Configures a cup with six tracks, car.parts 24 to 29 in index order, and three car specs,
 * presetB 2 to 4, along with its qualifying values. All of these are set while Cup's constructor
 * runs configure. getMessages returns the three intro messages for index 0 with state 0.
 */
package net.po.pequenosvelozesttr.model.cups;

import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Dark Colony Cup
 */
public final class DarkColonyCup extends Cup {

    public DarkColonyCup(GameSettings car) {
        super(car);
    }

    @Override
    public final void configure(GameSettings car) {
        this.name = "Dark Colony Cup";
        this.introMessages = new String[]{
                "Dark Colony Cup unlocked!\nCar class B unlocked!",
                "Hey... you are doing great. We have now\n" +
                        "reached Dark Colony. Don't give up now... you are\n" +
                        "very close to\n" +
                        "becoming the ultimate champion.",
                "Guess what... you have access to a new car to buy.\n" +
                        "Thor is a well armed and still very fast car."
        };
        this.tracks = new Track[]{
                car.parts[24],
                car.parts[25],
                car.parts[26],
                car.parts[27],
                car.parts[28],
                car.parts[29]
        };
        this.cars = new CarSpec[]{
                GameSettings.presetB[2],
                GameSettings.presetB[3],
                GameSettings.presetB[4]
        };
        // Overwrites Cup's defaults; pointsToQualify 35 is second only to InfernoCup's 39 among
        // the cups shown.
        this.qualifyRatio = 0.035f;
        this.winRatio = 0.93f;
        this.pointsToQualify = 35;
    }

    @Override
    public final String[] getMessages(int lastRaceIndex, int lastRaceState) {
        // Any other pair, such as (0, 1) or (6, 0), returns null.
        if (lastRaceState == 0 && lastRaceIndex == 0) {
            return introMessages;
        }
        return null;
    }

}
