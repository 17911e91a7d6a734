/*
 * Hot Infinity's data, set while Track is constructed: tracks/track004.jet, ghost track04.ghost, 3
 * laps, sky02.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class HotInfinityTrack extends Track {

    public HotInfinityTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Hot Infinity";
        ghostFile = "track04.ghost";

        trackFile = "tracks/track004.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky02.jpg";

        startAngle = -90f;

    }

}
