/*
 * Crater Hearts' data, set during Track's constructor: tracks/track029.jet, ghost track29.ghost, 3
 * laps, sky05.jpg and startAngle 90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class CraterHeartsTrack extends Track {

    public CraterHeartsTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Crater Hearts";
        ghostFile = "track29.ghost";

        trackFile = "tracks/track029.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky05.jpg";

        startAngle = 90f;

    }

}
