/*
 * Whirlpool's data, applied from Track's constructor: tracks/track009.jet, ghost track09.ghost, 3
 * laps, sky03.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class WhirlpoolTrack extends Track {

    public WhirlpoolTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Whirlpool";
        ghostFile = "track09.ghost";

        trackFile = "tracks/track009.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky03.jpg";

        startAngle = -90f;

    }

}
