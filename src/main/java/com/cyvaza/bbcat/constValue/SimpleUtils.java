package com.cyvaza.bbcat.constValue;

import android.content.Context;

import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;

/**
 * The session of the logged-in account, kept in the preferences "sp_bbcat", and the common
 * parameters that every call to the backend carries.
 */
public class SimpleUtils {

    public static final String VERSION = "1.6";
    public static final String CLIENT = "android";
    /** Where the server's relative image paths live. */
    public static final String IMAGE_HOST = "http://v2.app.example/";

    public static boolean isLogin(Context context) {
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        return !Utils.isEmpty(sp.getStringValue("bbcat_uid")) && !Utils.isEmpty(sp.getStringValue("bbcat_token"));
    }

    /** Whether {@code uid} is the logged-in account. */
    public static boolean isowner(Context context, String uid) {
        return isLogin(context) && new SpUtil(context, "sp_bbcat").getStringValue("bbcat_uid").equals(uid);
    }

    /** Ends the session: the account's uid and token are forgotten. */
    public static void BindloginOut(Context context) {
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        sp.setValue("bbcat_uid", "");
        sp.setValue("bbcat_token", "");
    }

    /** Adds the common fields: version, client and, when logged in, uid and token. */
    public static PostParams buildUrl(Context context, PostParams params) {
        params.put("version", VERSION);
        params.put("client", CLIENT);
        if (isLogin(context)) {
            SpUtil sp = new SpUtil(context, "sp_bbcat");
            params.put("uid", sp.getStringValue("bbcat_uid"));
            params.put("token", sp.getStringValue("bbcat_token"));
        }
        return params;
    }

    /** Adds the common fields to the query of {@code url}. */
    public static String buildUrl(Context context, String url) {
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?')
                .append("version=").append(VERSION).append("&client=").append(CLIENT);
        if (isLogin(context)) {
            SpUtil sp = new SpUtil(context, "sp_bbcat");
            sb.append("&uid=").append(sp.getStringValue("bbcat_uid")).append("&token=").append(sp.getStringValue("bbcat_token"));
        }
        return sb.toString();
    }

    /** A server image path as a full URL; full URLs and empty paths stay as they are. */
    public static String getImageUrl(String path) {
        if (Utils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return IMAGE_HOST + (path.startsWith("/") ? path.substring(1) : path);
    }
}
