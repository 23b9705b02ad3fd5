package com.cyvaza.bbcat.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/** Captures what an activity shows. */
public class UtilScreenCapture {

    /** The drawing of the activity's window, or null while it has no size yet. */
    public static Bitmap getDrawing(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.destroyDrawingCache();
        return bitmap;
    }
}
