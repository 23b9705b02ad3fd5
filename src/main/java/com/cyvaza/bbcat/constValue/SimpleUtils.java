package com.cyvaza.bbcat.constValue;

import android.content.Context;
import android.content.Intent;

import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.fragment.FragmentBracelet;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;

import de.greenrobot.event.EventBus;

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

    /** Ends the session: the account's uid and token and the kept account are forgotten, chat logs out. */
    public static void BindloginOut(Context context) {
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        sp.setValue("bbcat_uid", "");
        sp.setValue("bbcat_token", "");
        ((BbcatApp) context.getApplicationContext()).setmUser(null);
        EMChatManager.getInstance().logout(null);
        EventBus.getDefault().post(new FragmentBracelet.LogoutEvent());
    }

    /** Ends the session (see BindloginOut) and opens the login screen. */
    public static void loginOut(Context context) {
        BindloginOut(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs the account into chat: the chat user is the account's username (its phone), its
     * password the session's token, which only this account's login gets.
     */
    public static void loginHx(Context context) {
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        EMChatManager.getInstance().login(sp.getStringValue("bbcat_username"), sp.getStringValue("bbcat_token"), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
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
