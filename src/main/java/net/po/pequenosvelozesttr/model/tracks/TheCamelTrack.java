/*
 * The Camel's data, set from Track's constructor: tracks/track016.jet, 3 laps, sky01.jpg;
 * startAngle 0 equals Track's default, so it changes nothing.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class TheCamelTrack extends Track {

    public TheCamelTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "The Camel";
        ghostFile = "track16.ghost";

        trackFile = "tracks/track016.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky01.jpg";

        startAngle = 0f;

    }

}
