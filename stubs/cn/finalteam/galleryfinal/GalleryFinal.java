// Stand-in for GalleryFinal (the library is not served): opens the picker for request 1002; the
// picker answers 1000 with the picked PhotoInfo list under "gallery_result_list_data".
package cn.finalteam.galleryfinal;

import android.content.Intent;

public class GalleryFinal {

    public static final int REQUEST_CODE = 1002;
    public static final int RESULT_CODE = 1000;
    public static final String RESULT_DATA = "gallery_result_list_data";

    static GalleryConfig current;

    public static void open(GalleryConfig config) {
        current = config;
        Intent intent = new Intent(config.activity, PhotoSelectActivity.class);
        config.activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
