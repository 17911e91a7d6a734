/*
 * Cliff Side's data, set while Track's constructor runs: tracks/track011.jet, ghost track11.ghost,
 * 3 laps, sky03.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class CliffSideTrack extends Track {

    public CliffSideTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Cliff Side";
        ghostFile = "track11.ghost";

        trackFile = "tracks/track011.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky03.jpg";

        startAngle = -90f;

    }

}
