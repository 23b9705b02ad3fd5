package com.cyvaza.bbcat.tools;

import com.cyvaza.bbcat.R;

/**
 * Looks up the app's own pictures by name.
 */
public class ImageKit {

    /** The id of the mipmap picture {@code name}, or 0 when there is none. */
    public static int getMipMapImageSrcIdWithReflectByName(String name) {
        try {
            return R.mipmap.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}
