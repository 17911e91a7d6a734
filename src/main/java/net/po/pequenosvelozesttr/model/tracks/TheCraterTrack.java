/*
 * The Crater's data, applied from Track's constructor: tracks/track026.jet with ghost
 * track26.ghost, 3 laps, sky05.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class TheCraterTrack extends Track {

    public TheCraterTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "The Crater";
        ghostFile = "track26.ghost";

        trackFile = "tracks/track026.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky05.jpg";

        startAngle = -90f;

    }

}
