/*
 * Configures a cup with car.parts 0 to 5 as its tracks in index order and presetB 3 to 5 as its
 * cars, all during Cup's constructor through configure. getMessages adds a static one-line final
 * message set to the usual intro messages.
 */
package net.po.pequenosvelozesttr.model.cups;

import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Inferno Cup
 */
public final class InfernoCup extends Cup {

    /**
     * Static, so every instance returns this same array.
     */
    private static String[] finalMessages = new String[]{
            "This is it. You have made it! \nCongratulations... I knew it from the start!"
    };

    public InfernoCup(GameSettings car) {
        super(car);
    }

    @Override
    public final void configure(GameSettings car) {
        this.name = "Inferno Cup";
        this.introMessages = new String[]{
                "Inferno Cup unlocked!\nCar class A unlocked!",
                "Races have now 6 laps!",
                "Welcome to Inferno. This will be your final challenge.\nWin this cup and you will be the\nTLR Battle Racing Ultimate champion!!",
                "And we have a new car available!\nHawk is simply the best car available. Enough said..."
        };
        this.tracks = new Track[]{
                car.parts[0],
                car.parts[1],
                car.parts[2],
                car.parts[3],
                car.parts[4],
                car.parts[5]
        };
        this.cars = new CarSpec[]{
                GameSettings.presetB[3],
                GameSettings.presetB[4],
                GameSettings.presetB[5]
        };
        // The highest values among the cups shown are winRatio 0.95 and pointsToQualify 39;
        // qualifyRatio 0.035 is shared with DarkColonyCup.
        this.qualifyRatio = 0.035f;
        this.winRatio = 0.95f;
        this.pointsToQualify = 39;
    }

    @Override
    public final String[] getMessages(int lastRaceIndex, int lastRaceState) {
        if (lastRaceState == 0 && lastRaceIndex == 0) {
            return introMessages;
        } else if (lastRaceIndex == 6) {
            return finalMessages;
        }
        return null;
    }

}
