/*
 * Dark Infinity's data, applied from Track's constructor and overwriting its defaults:
 * tracks/track025.jet, 3 laps, sky05.jpg, curveOffset -1, startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class DarkInfinityTrack extends Track {

    public DarkInfinityTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Dark Infinity";
        ghostFile = "track25.ghost";

        trackFile = "tracks/track025.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky05.jpg";

        startAngle = -90f;

    }

}
