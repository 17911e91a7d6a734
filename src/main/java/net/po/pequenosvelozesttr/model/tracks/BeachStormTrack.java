/*
 * Beach Storm's data, applied while Track is constructed; it shares sky01.jpg, 3 laps and
 * startAngle -90 with Beach Ride, differing in its track015 files.
 */
package net.po.pequenosvelozesttr.model.tracks;

public final class BeachStormTrack extends Track {

    public BeachStormTrack() {
        super();
    }

    @Override
    public final void applyTrackData() {

        trackName = "Beach Storm";
        ghostFile = "track15.ghost";

        trackFile = "tracks/track015.jet";
        laps = 3;

        curveOffset = -1f;
        skyTexture = "sky01.jpg";

        startAngle = -90f;

    }

}
