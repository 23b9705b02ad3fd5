// Stand-in for GalleryFinal's ImageLoader (the library is not served): how the picker draws a
// photo file into a view.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
