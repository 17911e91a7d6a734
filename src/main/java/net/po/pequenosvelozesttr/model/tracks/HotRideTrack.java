/*
 * Hot Ride's data, set from Track's constructor: tracks/track005.jet, 3 laps, sky02.jpg,
 * curveOffset -1 and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class HotRideTrack extends Track {

    public HotRideTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Hot Ride";
        ghostFile = "track05.ghost";

        trackFile = "tracks/track005.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky02.jpg";

        startAngle = -90f;

    }

}
