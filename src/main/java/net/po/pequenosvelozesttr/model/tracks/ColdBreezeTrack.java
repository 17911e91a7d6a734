/*
 * Cold Breeze's data, set from Track's constructor: tracks/track010.jet, 3 laps, sky03.jpg; its
 * startAngle 0 matches Track's own default.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class ColdBreezeTrack extends Track {

    public ColdBreezeTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Cold Breeze";
        ghostFile = "track10.ghost";

        trackFile = "tracks/track010.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky03.jpg";

        startAngle = 0f;

    }

}
