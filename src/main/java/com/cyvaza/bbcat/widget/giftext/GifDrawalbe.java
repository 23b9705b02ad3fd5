/*
 * Builds an AnimationDrawable for one emoticon key. FaceMatch maps the key to an asset file name,
 * GifHelper decodes that gif from the app's assets, and each decoded frame is added in order as a
 * BitmapDrawable with its own delay.
 */
package com.cyvaza.bbcat.widget.giftext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.cyvaza.bbcat.method.FaceMatch;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawalbe extends AnimationDrawable {


    @SuppressWarnings("deprecation")
    public GifDrawalbe(Context c, String key) {
        int index = 0;
        GifHelper gifHelper = new GifHelper();
        Resources resources = c.getResources();
        String type = FaceMatch.imageType(key);
        String res = FaceMatch.matchImage(key);
        InputStream is = null;
        try {
            is = resources.getAssets().open("face/chongzi/" + res);
            gifHelper.read(is);// 读取gif
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the asset could not be opened or decoded, the drawable keeps no frames and the
        // default empty bounds, so an ImageSpan showing it takes no width.
        if (gifHelper.getFrameCount() <= 0)
            return;
        Bitmap firstBitmap = gifHelper.getImage();

        BitmapDrawable firstBitmapDrawable = new BitmapDrawable(null, firstBitmap);

        this.addFrame(firstBitmapDrawable, gifHelper.getDelay(index++));

        while (index < gifHelper.getFrameCount()) {
            Bitmap bitmap = gifHelper.nextBitmap();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
            this.addFrame(bitmapDrawable, gifHelper.getDelay(index++));
        }
        // ImageSpan sizes its slot from these bounds: the 70 square when FaceMatch gives the key a
        // type, the 30 square otherwise, both passed through Util.dip2px.
        if (type != null) {
            this.setBounds(0, 0, Util.dip2px(c, 70), Util.dip2px(c, 70));
            firstBitmapDrawable.setBounds(0, 0, firstBitmapDrawable.getIntrinsicWidth(), firstBitmapDrawable.getIntrinsicHeight());
        } else {
            this.setBounds(0, 0, Util.dip2px(c, 30), Util.dip2px(c, 30));
            firstBitmapDrawable.setBounds(0, 0, firstBitmapDrawable.getIntrinsicWidth(), firstBitmapDrawable.getIntrinsicHeight());
        }
        this.invalidateSelf();
    }
}
