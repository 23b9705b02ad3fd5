/*
 * A loading dialog built from the dialog_custom_progress layout. The shorter constructors chain to
 * the three-argument one, filling in the CustomDialog theme and an empty text where none is given.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

/**
 * The loading dialog: a spinner with an optional line of text.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        this(context, R.style.CustomDialog, "");
    }

    public CustomProgressDialog(Context context, int theme) {
        this(context, theme, "");
    }

    public CustomProgressDialog(Context context, int theme, String text) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_progress);
        ((TextView) findViewById(R.id.tv_loading_text)).setText(text);
    }
}
