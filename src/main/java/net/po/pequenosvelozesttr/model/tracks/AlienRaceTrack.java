/*
 * Filled in by Track's constructor through applyTrackData: Alien Race, 3 laps on
 * tracks/track028.jet, sky05.jpg, and curveOffset -1 replacing Track's default -7.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class AlienRaceTrack extends Track {

    public AlienRaceTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Alien Race";
        ghostFile = "track28.ghost";

        trackFile = "tracks/track028.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky05.jpg";

        startAngle = -90f;

    }

}
