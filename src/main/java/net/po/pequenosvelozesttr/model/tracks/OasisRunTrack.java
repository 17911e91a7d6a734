/*
 * Oasis Run's data, set during Track's constructor: tracks/track020.jet, 3 laps, sky04.jpg, and
 * curveOffset -1 over Track's default -7.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class OasisRunTrack extends Track {

    public OasisRunTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Oasis Run";
        ghostFile = "track20.ghost";

        trackFile = "tracks/track020.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky04.jpg";

        startAngle = -90f;

    }

}
