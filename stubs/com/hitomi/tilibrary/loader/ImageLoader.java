// Stand-in for the Transferee image viewer library (com.hitomi.tilibrary): how the viewer loads
// one picture into its ImageView.
package com.hitomi.tilibrary.loader;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(String url, ImageView imageView);
}
