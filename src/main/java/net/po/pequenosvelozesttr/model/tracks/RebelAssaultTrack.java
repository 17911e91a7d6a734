/*
 * Rebel Assault's data, applied from Track's constructor and replacing Track's defaults:
 * tracks/track023.jet, 3 laps, sky04.jpg, curveOffset -1, startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class RebelAssaultTrack extends Track {

    public RebelAssaultTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Rebel Assault";
        ghostFile = "track23.ghost";

        trackFile = "tracks/track023.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky04.jpg";

        startAngle = -90f;

    }

}
