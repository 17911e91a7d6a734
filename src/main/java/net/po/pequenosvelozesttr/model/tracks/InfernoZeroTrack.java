/*
 * Inferno Zero's data, applied from Track's constructor: tracks/track003.jet with ghost
 * track03.ghost, 3 laps, sky02.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class InfernoZeroTrack extends Track {

    public InfernoZeroTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Inferno Zero";
        ghostFile = "track03.ghost";

        trackFile = "tracks/track003.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky02.jpg";

        startAngle = -90f;

    }

}
