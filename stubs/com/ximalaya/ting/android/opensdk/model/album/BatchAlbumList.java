/*
 * Stand-in for the Ximalaya audio SDK's answer to a batch of album ids (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class BatchAlbumList {

    private final List<Album> albums;

    public BatchAlbumList(List<Album> albums) {
        this.albums = albums;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
