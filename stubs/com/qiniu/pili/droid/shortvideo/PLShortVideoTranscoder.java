// Stand-in for the Qiniu short-video transcoder (native, not served): a plain one that re-encodes
// nothing; it copies the source to the destination and reports success, or failure when the copy
// fails.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PLShortVideoTranscoder {

    public static final int ERROR_IO = -1;

    private final String src;
    private final String dest;

    public PLShortVideoTranscoder(Context context, String src, String dest) {
        this.src = src;
        this.dest = dest;
    }

    public boolean transcode(int width, int height, int bitrate, boolean reverse, PLVideoSaveListener listener) {
        try {
            File out = new File(dest);
            out.getParentFile().mkdirs();
            Files.copy(new File(src).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            listener.onSaveVideoFailed(ERROR_IO);
            return false;
        }
        listener.onProgressUpdate(1f);
        listener.onSaveVideoSuccess(dest);
        return true;
    }
}
