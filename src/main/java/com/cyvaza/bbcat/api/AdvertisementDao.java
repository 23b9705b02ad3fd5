/*
 * Keeps the ad list as one Gson JSON string under a single key and reads it back as a typed list.
 * Each call fetches the preferences through the application instance.
 */
package com.cyvaza.bbcat.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.bean.Ad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-screen ads kept on the device, in the preferences "sp_bbcat".
 */
public class AdvertisementDao {

    private static final String KEY = "advert_list";

    public static List<Ad> getAdDataList() {
        String json = prefs().getString(KEY, null);
        // When nothing is saved, a new empty list is returned instead of null.
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds Ad
        // objects instead of maps.
        return new Gson().fromJson(json, new TypeToken<List<Ad>>() {
        }.getType());
    }

    public static void saveAdDataList(List<Ad> list) {
        // commit writes synchronously and replaces the whole stored list each time.
        prefs().edit().putString(KEY, new Gson().toJson(list)).commit();
    }

    private static SharedPreferences prefs() {
        return BbcatApp.getInstance().getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE);
    }
}
