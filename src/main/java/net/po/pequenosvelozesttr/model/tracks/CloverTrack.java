/*
 * Clover's data, applied from Track's constructor: tracks/track030.jet, 3 laps, sky05.jpg, and
 * startAngle 90 rather than the usual -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class CloverTrack extends Track {

    public CloverTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Clover";
        ghostFile = "track30.ghost";

        trackFile = "tracks/track030.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky05.jpg";

        startAngle = 90f;

    }

}
