/*
 * Shows which camera and day a playback list is for. It reads the camera info and the query date
 * from the launching Intent and displays both in the header.
 */
package com.cyvaza.bbcat.ezopen.remoteplayback;

import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.videogo.openapi.bean.EZCameraInfo;

/**
 * The recordings of one camera (extra com.videogo.EXTRA_CAMERA_INFO) on one day (extra queryDate,
 * "yyyy-MM-dd HH:mm:ss").
 */
public class PlayBackListActivity extends SimpleActivity {
    @ViewInject(R.id.playback_camera_tv)
    private TextView playback_camera_tv;
    @ViewInject(R.id.playback_date_tv)
    private TextView playback_date_tv;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_playback_list;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("录像回放").back();
        // The camera info extra is required; the name is read below with no null check.
        EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        String queryDate = getIntent().getStringExtra("queryDate");
        playback_camera_tv.setText(cameraInfo.getCameraName());
        // Keeps the first 10 characters, which for "yyyy-MM-dd HH:mm:ss" is the date part. A
        // shorter string stays whole and a missing extra shows blank.
        playback_date_tv.setText(queryDate == null ? "" : queryDate.substring(0, Math.min(10, queryDate.length())));
    }
}
