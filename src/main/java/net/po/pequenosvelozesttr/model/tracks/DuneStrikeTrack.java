/*
 * Dune Strike's data, set during Track's constructor: tracks/track022.jet, 3 laps, sky04.jpg,
 * curveOffset -1 and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class DuneStrikeTrack extends Track {

    public DuneStrikeTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Dune Strike";
        ghostFile = "track22.ghost";

        trackFile = "tracks/track022.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky04.jpg";

        startAngle = -90f;

    }

}
