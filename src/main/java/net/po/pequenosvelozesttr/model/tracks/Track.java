package net.po.pequenosvelozesttr.model.tracks;

import java.io.Serializable;

/**
 * Transient fields are set by applyTrackData and are not saved; the rest are.
 */
public abstract class Track implements Serializable {

    // Core track data
    public transient String trackName;
    public transient String ghostFile;
    public transient String trackFile;
    // How many laps this track have
    public transient int laps;

    // Extra track data
    public long bestTimeMs;
    public long bestLapMs;
    public long totalTimeMs;
    public int goldMedals = 0;
    public int silverMedals = 0;
    public int bronzeMedals = 0;
    public float startAngle = 0f;
    public float curveOffset = -7f;
    public String skyTexture = "sky01.jpg";
    public String trackVersion = "1.0";

    /**
     * Field initializers run first, so applyTrackData overrides defaults like -7 and sky01.jpg.
     */
    public Track() {
        applyTrackData();
    }

    /**
     * Sets this track's data; called from the constructor.
     */
    public abstract void applyTrackData();

}
