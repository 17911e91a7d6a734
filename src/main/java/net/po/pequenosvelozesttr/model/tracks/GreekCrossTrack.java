/*
 * Greek Cross's data, set from Track's constructor: tracks/track024.jet with ghost track24.ghost,
 * 3 laps, sky04.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class GreekCrossTrack extends Track {

    public GreekCrossTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Greek Cross";
        ghostFile = "track24.ghost";

        trackFile = "tracks/track024.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky04.jpg";

        startAngle = -90f;

    }

}
