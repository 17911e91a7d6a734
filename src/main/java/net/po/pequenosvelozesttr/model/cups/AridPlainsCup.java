/*
 * Describes one cup as plain data. The constructor passes the settings object to Cup, and Cup's
 * constructor calls configure. configure fills in the name, seven intro messages, six tracks from
 * car.parts, two car specs from GameSettings.presetB and the qualifying values. getMessages then
 * maps a race index and a race state to one of four fixed message sets, or to null.
 */
package net.po.pequenosvelozesttr.model.cups;

import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * Arid Plains Cup
 */
public final class AridPlainsCup extends Cup {

    /**
     * Static, so every instance shares it; getMessages returns this same array, not a copy, for
     * index 1 with state 0.
     */
    private static String[] finishMessages = new String[]{
            "You've finished your fist race! You also got some money.\n" +
                    " You can get more money with better results and\n" +
                    "with special race bonuses.",
            "You can spend this money either improving your car\n" +
                    "with upgrades or buying a new one.\n" +
                    "Just don't forget that when you buy a new car you\n" +
                    "will loose all current upgrades and start over.",
            "Let's get back to work son...\ngood luck on the next race!"
    };

    /**
     * Returned as is for index 2 with state 0.
     */
    private static String[] rulesMessages = new String[]{
            "Cups have 6 races. To qualify to the next one you have to\n" +
                    "either achieve a required number of points or win the cup.\n" +
                    "If you don't qualify you will have to retry the cup",
            "But don't worry... practice makes perfect.\n" +
                    "Keep up the good work!"
    };

    /**
     * Returned for index 6 with state 0; with six tracks, 6 equals tracks.length, one past the
     * last track index.
     */
    private static String[] qualifyMessages = new String[]{
            "So... it has come to this!\n When a cup ends you will always have the\n" +
                    " option to retry it.",
            "If you beat the needed to qualify points or\n" +
                    "finished first, you will also be able to advance to\n" +
                    "the next cup",
            "Keep in mind that playing the new cup will \n" +
                    "unlock a new car and the cup for free play"
    };


    /**
     * Every field is set once super returns, because Cup's constructor calls configure.
     */
    public AridPlainsCup(GameSettings car) {
        super(car);
    }

    /**
     * Runs inside Cup's constructor, after Cup's field initializers, so these assignments replace
     * Cup's defaults; it reads only car.parts and the static presetB array.
     */
    @Override
    public final void configure(GameSettings car) {
        this.name = "Arid Plains Cup";
        this.introMessages = new String[]{
                "Welcome!\n" +
                        "\n" +
                        "This will be your first cup! We've heard a lot about you.\n" +
                        "Let's see if you can battle race as well as those\n" +
                        "rumors from your home planet tell us.",
                "SHOTS\n" +
                        "Here are a few things you need to know.\n" +
                        "Use the S button to shoot. Shooting your\n" +
                        "opponents may slow them down and give you race bonuses.",
                "MINES\n" +
                        "There are also mines. The M button will release mines.\n" +
                        "Mines will also slow your opponents down\n" +
                        "and give you some nice race bonuses.",
                "TURBOS\n" +
                        "When you use the T button you will release a turbo.\n" +
                        "Turbos give you a small boost for some time.",
                "BRAKING\n" +
                        "Do you need to brake? It turns out that you\n" +
                        "might eventually need to. Anyway, pressing the\n" +
                        "B button will brake your car.",
                "You will also see some curve indicators. Those are a bit tricky...\n" +
                        "You will need to remember they always point to the direction\n" +
                        "relative to your controller, not to the car.",
                "Well... that's it for now. Let's go race.\n" +
                        "This first cup will be on the plains from the Aridius\n" +
                        "planet. Good luck and let's show them."
        };
        // Array order, not index order, sets each position: the fourth entry is car.parts[21].
        // car.parts must have at least 24 entries or this throws ArrayIndexOutOfBoundsException.
        this.tracks = new Track[]{
                car.parts[20],
                car.parts[19],
                car.parts[18],
                car.parts[21],
                car.parts[22],
                car.parts[23]
        };
        // Two specs, where each other cup shown lists three.
        this.cars = new CarSpec[]{
                GameSettings.presetB[0],
                GameSettings.presetB[1]
        };
        // These overwrite Cup's defaults of 0.04, 0.86 and 20; pointsToQualify keeps the same
        // value.
        this.qualifyRatio = 0.025f;
        this.winRatio = 0.87f;
        this.pointsToQualify = 20;
    }

    /**
     * Each matching branch requires lastRaceState 0, so any nonzero state returns null: (1, 0)
     * gives finishMessages but (1, 1) gives null, as do indexes 3 to 5 and any index not listed.
     */
    @Override
    public final String[] getMessages(int lastRaceIndex, int lastRaceState) {
        // Index 0 returns the introMessages from configure, the one set here held per instance
        // rather than static.
        if (lastRaceState == 0 && lastRaceIndex == 0) {
            return introMessages;
        } else if (lastRaceState == 0 && lastRaceIndex == 1) {
            return finishMessages;
        } else if (lastRaceState == 0 && lastRaceIndex == 2) {
            return rulesMessages;
        } else if (lastRaceState == 0 && lastRaceIndex == 6) {
            return qualifyMessages;
        } else {
            return null;
        }
    }

}
