/*
 * Hot Chain's data, applied from Track's constructor: tracks/track006.jet, 3 laps, sky02.jpg,
 * curveOffset -1 replacing -7, and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class HotChainTrack extends Track {

    public HotChainTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Hot Chain";
        ghostFile = "track06.ghost";

        trackFile = "tracks/track006.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky02.jpg";

        startAngle = -90f;

    }

}
