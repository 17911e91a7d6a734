/*
 * Bermuda Triangle's data, set from Track's constructor: tracks/track017.jet, 3 laps, sky01.jpg,
 * and startAngle 90, the opposite sign of most tracks shown.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class BermudaTriangleTrack extends Track {

    public BermudaTriangleTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Bermuda Triangle";
        ghostFile = "track17.ghost";

        trackFile = "tracks/track017.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky01.jpg";

        startAngle = 90f;

    }

}
