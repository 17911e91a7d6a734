/*
 * Roman Racing's data, set while Track is constructed: tracks/track014.jet, 3 laps, sky01.jpg,
 * curveOffset -1 instead of -7, and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class RomanRacingTrack extends Track {

    public RomanRacingTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Roman Racing";
        ghostFile = "track14.ghost";

        trackFile = "tracks/track014.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky01.jpg";

        startAngle = -90f;

    }

}
