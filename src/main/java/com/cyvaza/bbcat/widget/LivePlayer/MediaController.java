package com.cyvaza.bbcat.widget.LivePlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The controller bar of the live player. LiveActivity keeps a field of this type but drives its
 * own bar (process_layout), so nothing more is asked of it.
 */
public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
