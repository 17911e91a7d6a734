package net.po.pequenosvelozesttr.model.cups;

import java.io.Serializable;

import net.po.pequenosvelozesttr.GameSettings;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.model.tracks.Track;

/**
 * A cup: a series of races on a fixed set of tracks, with the cars it offers,
 * its qualifying values and the messages shown along the way.
 */
public abstract class Cup implements Serializable {

    /**
     * Transient fields are not saved. A deserialized cup has them null or zero, because neither
     * their initializers nor configure run then.
     */
    public transient String name;
    public transient Track[] tracks;
    public transient CarSpec[] cars;
    public transient int pointsToQualify = 20;
    public transient String[] introMessages = new String[]{"Welcome", ""};
    public transient float qualifyRatio = 0.04f;
    public transient float winRatio = 0.86f;

    /**
     * Static, so every cup shares it and it is never serialized; the transient modifier has no
     * effect here.
     */
    public static transient String[] retryMessages = new String[]{
            "Well... it wasn't this time.\nBut don't get upset, let's retry the cup!\nWe will get them next time!"
    };

    /**
     * Only these counters survive serialization.
     */
    public int racesPlayed = 0;
    public int racesWon = 0;
    public int trophies = 0;

    /**
     * Initialize the CUP.
     */
    public Cup(GameSettings car) {
        // The concrete cup fills in its data here
        configure(car);
    }

    /**
     * Subclasses set the name, intro messages, tracks, cars and qualifying values.
     *
     * @param car The source of the tracks.
     */
    public abstract void configure(GameSettings car);

    /**
     * Get race messages
     *
     * @return Array of strings with contained messages, or null when there are none
     */
    public abstract String[] getMessages(int lastRaceIndex, int lastRaceState);
}
