/*
 * Frozen Chain's data, applied when Track's constructor calls applyTrackData: tracks/track007.jet,
 * 3 laps, sky03.jpg, startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class FrozenChainTrack extends Track {

    public FrozenChainTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Frozen Chain";
        ghostFile = "track07.ghost";

        trackFile = "tracks/track007.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky03.jpg";

        startAngle = -90f;

    }

}
