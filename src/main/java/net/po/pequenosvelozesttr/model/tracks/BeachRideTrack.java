/*
 * Track data for Beach Ride, set from inside Track's constructor: track013.jet, 3 laps, sky01.jpg,
 * and startAngle -90 replacing the default 0.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class BeachRideTrack extends Track {

    public BeachRideTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Beach Ride";
        ghostFile = "track13.ghost";

        trackFile = "tracks/track013.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky01.jpg";

        startAngle = -90f;

    }

}
