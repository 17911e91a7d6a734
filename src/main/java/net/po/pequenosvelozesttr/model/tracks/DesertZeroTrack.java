/*
 * Desert Zero's data, set from Track's constructor: tracks/track021.jet, 3 laps, sky04.jpg, and
 * curveOffset -1 in place of Track's -7.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class DesertZeroTrack extends Track {

    public DesertZeroTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Desert Zero";
        ghostFile = "track21.ghost";

        trackFile = "tracks/track021.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky04.jpg";

        startAngle = -90f;

    }

}
