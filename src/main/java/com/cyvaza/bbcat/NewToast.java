package com.cyvaza.bbcat;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * A short toast. Screens build it in a field initialiser, before their activity is set, so a null
 * activity falls back to the application.
 */
public class NewToast {
    private final Activity activity;

    public NewToast(Activity activity) {
        this.activity = activity;
    }

    public void newToastShow(String msg) {
        Context context = activity != null ? activity : BbcatApp.getInstance();
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
