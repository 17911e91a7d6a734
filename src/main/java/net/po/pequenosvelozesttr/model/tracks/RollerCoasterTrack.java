/*
 * The Roller Coaster's data, applied from Track's constructor: tracks/track008.jet, ghost
 * track08.ghost, 3 laps, sky03.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class RollerCoasterTrack extends Track {

    public RollerCoasterTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "The Roller Coaster";
        ghostFile = "track08.ghost";

        trackFile = "tracks/track008.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky03.jpg";

        startAngle = -90f;

    }

}
