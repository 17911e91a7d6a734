/*
 * Desert Storm's data, set while Track is constructed: tracks/track019.jet with ghost
 * track19.ghost, 3 laps, sky04.jpg and startAngle -90.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class DesertStormTrack extends Track {

    public DesertStormTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Desert Storm";
        ghostFile = "track19.ghost";

        trackFile = "tracks/track019.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky04.jpg";

        startAngle = -90f;

    }

}
