/*
 * A full-screen popup whose buttons lead to picking or recording. Showing it puts the given
 * screenshot into backgroundView behind it, and closing it by any path hides that view again.
 * Every button click dismisses first. The photo button then opens the GalleryFinal picker with
 * Glide loading and multi-select, and the video button starts VideoRecorderActivity for a result
 * under request code 2, which reaches the calling activity's onActivityResult.
 */
package com.cyvaza.bbcat.widget.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.finalteam.galleryfinal.GalleryConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.GlideImageLoader;

import recorder.VideoRecorderActivity;

/**
 * The diary's publish menu over a capture of the screen: "照片" opens the picker (up to 9, answered
 * to the activity as request 1002 / result 1000), "视频" the video recorder (request 2, extra
 * "path").
 */
public class PublishPopWindow extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private final ImageView backgroundView;
    private final Bitmap screenshot;

    public PublishPopWindow(Activity activity, ImageView backgroundView, Bitmap screenshot) {
        super(activity.getLayoutInflater().inflate(R.layout.publish_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        this.backgroundView = backgroundView;
        this.screenshot = screenshot;
        View view = getContentView();
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_video).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        // Being focusable and having a background drawable lets the popup take the back key and
        // outside taps; on older platform versions a popup without a background drawable ignores
        // them.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PublishPopWindow.this.backgroundView.setVisibility(View.GONE);
            }
        });
    }

    public void showMoreWindow(View anchor) {
        // Without a screenshot the background view is left as it is.
        if (screenshot != null) {
            backgroundView.setImageBitmap(screenshot);
            backgroundView.setVisibility(View.VISIBLE);
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before acting means the close button needs no branch of its own.
        dismiss();
        if (v.getId() == R.id.tv_photo) {
            GalleryConfig.Builder builder = new GalleryConfig.Builder(activity);
            builder.imageloader(new GlideImageLoader());
            builder.mutiSelect();
            builder.mutiSelectMaxSize(9);
            GalleryFinal.open(builder.build());
        } else if (v.getId() == R.id.tv_video) {
            activity.startActivityForResult(new Intent(activity, VideoRecorderActivity.class), 2);
        }
    }
}
