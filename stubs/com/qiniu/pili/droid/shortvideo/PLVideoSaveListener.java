// Stand-in for the Qiniu short-video SDK's save listener (the SDK is native and not served).
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String destFile);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
