package com.cyvaza.bbcat.hx;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaza.bbcat.BbcatApp;

/**
 * The chat user's own settings, kept in the preferences "hx_prefs": the avatar and nickname that
 * chat shows for the logged-in user.
 */
public class PreferenceManager {

    private static final PreferenceManager INSTANCE = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BbcatApp.getInstance().getSharedPreferences("hx_prefs", Context.MODE_PRIVATE);
    }

    public void setCurrentUserAvatar(String avatar) {
        prefs().edit().putString("current_user_avatar", avatar).apply();
    }

    public void setCurrentUserNick(String nick) {
        prefs().edit().putString("current_user_nick", nick).apply();
    }
}
