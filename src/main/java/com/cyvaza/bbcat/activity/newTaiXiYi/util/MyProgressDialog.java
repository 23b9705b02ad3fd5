package com.cyvaza.bbcat.activity.newTaiXiYi.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that a tap outside does not close.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}
