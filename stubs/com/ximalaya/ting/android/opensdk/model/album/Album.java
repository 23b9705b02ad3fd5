/*
 * Stand-in for the Ximalaya audio SDK's album (the SDK is not served); read from the catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {

    private long id;
    private String albumTitle;
    private String coverUrlLarge;
    private long playCount;

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public long getPlayCount() {
        return playCount;
    }
}
