/*
 * Race on the Beach's data, set from Track's constructor: tracks/track018.jet, ghost
 * track18.ghost, 3 laps, sky01.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class RaceOnTheBeachTrack extends Track {

    public RaceOnTheBeachTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Race on the Beach";
        ghostFile = "track18.ghost";

        trackFile = "tracks/track018.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky01.jpg";

        startAngle = -90f;

    }

}
