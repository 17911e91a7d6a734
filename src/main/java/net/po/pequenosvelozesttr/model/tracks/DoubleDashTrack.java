/*
 * Double Dash's data, applied from Track's constructor: tracks/track012.jet, ghost track12.ghost,
 * 3 laps, sky03.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class DoubleDashTrack extends Track {

    public DoubleDashTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Double Dash";
        ghostFile = "track12.ghost";

        trackFile = "tracks/track012.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky03.jpg";

        startAngle = -90f;

    }

}
