package com.cyvaza.bbcat.widget.giftext;

import android.content.Context;

/**
 * Size helper of the gif emoticons.
 */
public class Util {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
