package com.cyvaza.bbcat.widget.giftext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Reads a gif emoticon for {@link GifDrawalbe}: its frames and their delays. The platform decoder
 * gives the first frame, so an emoticon is shown as one still frame.
 */
public class GifHelper {

    private static final int DEFAULT_DELAY = 100;

    private Bitmap image;

    public void read(InputStream is) {
        image = BitmapFactory.decodeStream(is);
    }

    public int getFrameCount() {
        return image == null ? 0 : 1;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap nextBitmap() {
        return image;
    }

    public int getDelay(int index) {
        return DEFAULT_DELAY;
    }
}
