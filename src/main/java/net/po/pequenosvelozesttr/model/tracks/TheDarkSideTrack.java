/*
 * The Dark Side's data, set from Track's constructor: tracks/track027.jet, 3 laps, sky05.jpg, and
 * curveOffset -2, unlike the -1 every other track shown uses.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class TheDarkSideTrack extends Track {

    public TheDarkSideTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "The Dark Side";
        ghostFile = "track27.ghost";

        trackFile = "tracks/track027.jet";
        laps = 3;

        curveOffset = -2f;
        skyTexture = "sky05.jpg";

        startAngle = -90f;

    }

}
