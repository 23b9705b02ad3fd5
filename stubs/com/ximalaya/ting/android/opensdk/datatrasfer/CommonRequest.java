/*
 * Stand-in for the Ximalaya audio SDK's open-platform requests (the SDK and its servers can't be
 * had): albums by id and an album's tracks, answered from the catalogue beside this file
 * (catalogue.json), on the main thread as the SDK's callbacks arrive.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonRequest {

    /** Tracks per page when the request names no count. */
    private static final int PAGE_SIZE = 20;

    private static class Catalogue {
        List<Album> albums;
        List<Track> tracks;
    }

    private static Catalogue catalogue;

    private static synchronized Catalogue catalogue() throws Exception {
        if (catalogue == null) {
            try (Reader in = new InputStreamReader(CommonRequest.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
                catalogue = new Gson().fromJson(in, Catalogue.class);
            }
        }
        return catalogue;
    }

    /** The albums of {@code ids} (comma-separated), in that order; unknown ids are left out. */
    public static void getBatch(Map<String, String> params, IDataCallBack<BatchAlbumList> callback) {
        try {
            List<Album> albums = new ArrayList<>();
            for (String id : String.valueOf(params.get("ids")).split(",")) {
                for (Album album : catalogue().albums) {
                    if (id.trim().equals(String.valueOf(album.getId()))) {
                        albums.add(album);
                    }
                }
            }
            answer(callback, new BatchAlbumList(albums));
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    /** One page ({@code page} from 1, {@code count}) of the tracks of {@code album_id}, {@code sort} asc or desc. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
        try {
            Album album = null;
            for (Album a : catalogue().albums) {
                if (String.valueOf(a.getId()).equals(params.get("album_id"))) {
                    album = a;
                }
            }
            if (album == null) {
                fail(callback, new IllegalArgumentException("no album " + params.get("album_id")));
                return;
            }
            List<Track> all = new ArrayList<>();
            for (Track t : catalogue().tracks) {
                if (t.getAlbum().getAlbumId() == album.getId()) {
                    all.add(t);
                }
            }
            if ("desc".equals(params.get("sort"))) {
                Collections.reverse(all);
            }
            int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : PAGE_SIZE;
            int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
            int from = Math.min(all.size(), (page - 1) * count);
            answer(callback, new TrackList(album.getAlbumTitle(), album.getCoverUrlLarge(),
                    new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)))));
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    private static <T> void answer(final IDataCallBack<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final IDataCallBack<?> callback, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1, String.valueOf(e.getMessage()));
            }
        });
    }
}
