// Stand-in for the EaseMob chat SDK's file paths (the SDK is a chat cloud, not served): the video
// folder lies in the temporary directory.
package com.easemob.util;

import java.io.File;

public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** The video folder, ending in a separator. */
    public String getVideoPath() {
        return new File(System.getProperty("java.io.tmpdir"), "video").getPath() + File.separator;
    }
}
