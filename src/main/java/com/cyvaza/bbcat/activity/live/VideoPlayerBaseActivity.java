package com.cyvaza.bbcat.activity.live;

import android.view.WindowManager;

import com.obdatia.networkapp.activity.BaseActivity;

/**
 * Base of the video player screens: the screen stays on while a video is shown.
 */
public abstract class VideoPlayerBaseActivity extends BaseActivity {

    @Override
    public void initBusiness() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
