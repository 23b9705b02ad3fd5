/*
 * Stand-in for the Ximalaya audio SDK's album a track belongs to (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {

    private long albumId;
    private String albumTitle;

    public SubordinatedAlbum(long albumId, String albumTitle) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }
}
