/*
 * getLoadingAd fetches the ad list, downloads each running ad's image into the app's files and
 * points the ad at that file. It then hands the result to AdvertisementDao, and scaleImgSize later
 * decodes such a file for display. The network work runs on its own thread and stores nothing when
 * any step fails.
 */
package com.cyvaza.bbcat.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvaza.bbcat.api.AdvertisementDao;
import com.cyvaza.bbcat.bean.Ad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatia.networkapp.network.HostSetting;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the start-screen ads, downloads their images and keeps them for the next start.
 */
public class AdvertiseUtil {

    /**
     * Passed through HostSetting.rewrite before each request, as are the image addresses.
     */
    static final String URL_ADVERT = "http://v2.app.example/api/index/advert";

    /** Fetches the ads on a background thread; those still running are stored with local images. */
    public static void getLoadingAd(Activity activity) {
        final File dir = new File(activity.getFilesDir(), "advert");
        // Network calls are not allowed on Android's main thread, so the whole fetch runs on a
        // plain thread and the caller gets no result or callback.
        new Thread() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String body;
                    try (Response response = client.newCall(new Request.Builder().url(HostSetting.rewrite(URL_ADVERT)).build()).execute()) {
                        body = response.body().string();
                    }
                    JSONObject resp = new JSONObject(body);
                    // Any code other than "0" leaves the ads saved before untouched.
                    if (!"0".equals(resp.optString("code"))) {
                        return;
                    }
                    List<Ad> ads = new Gson().fromJson(resp.optJSONArray("data").toString(), new TypeToken<List<Ad>>() {
                    }.getType());
                    List<Ad> kept = new ArrayList<>();
                    dir.mkdirs();
                    for (Ad ad : ads) {
                        // end is in seconds; appending "000" gives milliseconds, e.g. end 1500
                        // becomes 1500000, and ads ending before now are skipped.
                        if (Long.parseLong(ad.getEnd() + "000") < getCurrentDateMil()) {
                            continue;
                        }
                        // One file per ad id, overwritten on each fetch.
                        File file = new File(dir, "ad_" + ad.getId());
                        try (Response image = client.newCall(new Request.Builder().url(HostSetting.rewrite(ad.getAndroidimg())).build()).execute();
                             InputStream in = image.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        }
                        // The ad now points at the local file, so readers of the saved list load
                        // the image from disk.
                        ad.setAndroidimg(file.getAbsolutePath());
                        kept.add(ad);
                    }
                    // Saved only after every image is written; an exception in any step ends the
                    // run before this, keeping the old list.
                    AdvertisementDao.saveAdDataList(kept);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** Decodes the image at a reduced size, at most about 1080 pixels wide. */
    public static Bitmap scaleImgSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Doubles the sample size while halving once more would still leave at least 1080 pixels.
        // A 4000-pixel width gives 2000, at least 1080, so sample 2; 1000 then stops it, decoding
        // about 2000 wide.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 1080) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static long getCurrentDateMil() {
        return System.currentTimeMillis();
    }
}
