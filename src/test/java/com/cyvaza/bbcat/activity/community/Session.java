package com.cyvaza.bbcat.activity.community;

import android.content.Context;

import com.cyvaza.bbcat.Backend;
import com.obdatia.networkapp.utils.SpUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Logs a seeded community user in: a session token on the server and in sp_bbcat. */
class Session {

    static void login(Backend backend, String uid) {
        Map<String, Object> user = backend.server.store.find("users", uid);
        user.put("token", "t-" + uid);
        Context context = RuntimeEnvironment.getApplication();
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        sp.setValue("bbcat_uid", uid);
        sp.setValue("bbcat_token", "t-" + uid);
    }
}
