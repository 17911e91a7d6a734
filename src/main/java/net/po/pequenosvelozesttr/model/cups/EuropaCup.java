/*
 * Configures a cup with six tracks from car.parts 6 to 11 and three car specs, presetB 0 to 2,
 * plus its qualifying values, all during Cup's constructor through configure. getMessages returns
 * the three intro messages for index 0 with state 0 and null for every other pair.
 */
package net.po.pequenosvelozesttr.model.cups;

import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Europa Cup
 */
public final class EuropaCup extends Cup {

    public EuropaCup(GameSettings car) {
        super(car);
    }

    @Override
    public final void configure(GameSettings car) {
        this.name = "Europa Cup";
        this.introMessages = new String[]{
                "Europa Cup unlocked!\nCar class D unlocked!",
                "Well... Congratulations son, you've made it.\n" +
                        " We are now on Europa. It's cold and there's snow everywhere.\n",
                "Anyway, there is a new car available to buy. \n" +
                        "Tank's not fast but handles well and is pretty tough.\n" +
                        " Enough talking... Let's rock!"
        };
        // Not in index order: positions three and six hold car.parts[11] and car.parts[8], so
        // car.parts must have at least 12 entries.
        this.tracks = new Track[]{
                car.parts[6],
                car.parts[7],
                car.parts[11],
                car.parts[9],
                car.parts[10],
                car.parts[8]
        };
        this.cars = new CarSpec[]{
                GameSettings.presetB[0],
                GameSettings.presetB[1],
                GameSettings.presetB[2]
        };
        // Overwrites Cup's defaults; qualifyRatio 0.025 matches AridPlainsCup.
        this.qualifyRatio = 0.025f;
        this.winRatio = 0.89f;
        this.pointsToQualify = 25;
    }

    @Override
    public final String[] getMessages(int lastRaceIndex, int lastRaceState) {
        if (lastRaceState == 0 && lastRaceIndex == 0) {
            return introMessages;
        }
        return null;
    }

}
