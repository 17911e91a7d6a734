/*
 * Headshake's data, set from Track's constructor: tracks/track001.jet, ghost track001.ghost, 3
 * laps, sky02.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class HeadshakeTrack extends Track {

    public HeadshakeTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Headshake";
        ghostFile = "track001.ghost";

        trackFile = "tracks/track001.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky02.jpg";

        startAngle = -90f;

    }

}
