/*
 * Stand-in for the Ximalaya audio SDK's page of an album's tracks (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private final String albumTitle;
    private final String coverUrlLarge;
    private final List<Track> tracks;

    public TrackList(String albumTitle, String coverUrlLarge, List<Track> tracks) {
        this.albumTitle = albumTitle;
        this.coverUrlLarge = coverUrlLarge;
        this.tracks = tracks;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
