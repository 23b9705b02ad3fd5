package com.cyvaza.bbcat.constValue;

import android.content.Context;

import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;

/**
 * The session of the logged-in account, kept in the preferences "sp_bbcat".
 */
public class SimpleUtils {

    public static boolean isLogin(Context context) {
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        return !Utils.isEmpty(sp.getStringValue("bbcat_uid")) && !Utils.isEmpty(sp.getStringValue("bbcat_token"));
    }

    /** Ends the session: the account's uid and token are forgotten. */
    public static void BindloginOut(Context context) {
        SpUtil sp = new SpUtil(context, "sp_bbcat");
        sp.setValue("bbcat_uid", "");
        sp.setValue("bbcat_token", "");
    }
}
