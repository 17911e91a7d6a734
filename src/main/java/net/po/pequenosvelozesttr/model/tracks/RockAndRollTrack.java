/*
 * Rock and Roll's data, set from Track's constructor: tracks/track002.jet, 3 laps, sky02.jpg, and
 * startAngle 180, the only such value shown.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class RockAndRollTrack extends Track {

    public RockAndRollTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Rock and Roll";
        ghostFile = "track002.ghost";

        trackFile = "tracks/track002.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky02.jpg";

        startAngle = 180f;

    }

}
