package com.cyvaza.bbcat.tools;

import android.content.Context;

import com.cyvaza.bbcat.BbcatApp;

/** The application's context, for code that has none at hand. */
public class ContextUtil {

    public static Context getContext() {
        return BbcatApp.getInstance();
    }
}
