/*
 * Extends NineGridLayout to load grid images with Glide and to open a full-screen Transferee
 * viewer when a cell is tapped. Each constructor gets the default Transferee and builds one shared
 * TransferConfig through testTransferee. onClickImage then fills that config with the tapped
 * index, the cell image views and the URL list before showing the viewer. A single image is sized
 * to the parent width at a 7:4 width-to-height ratio, while the other cells load without an
 * override size.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.cyvaza.bbcat.R;

import java.util.ArrayList;
import java.util.List;

import glideloader.GlideImageLoader;

public class NineGridTestLayout extends NineGridLayout {

    protected static final int MAX_W_H_RATIO = 3;

    private List<String> sourceImageList = new ArrayList<>();
    private Transferee transferee;
    private TransferConfig config;
    int newW;
    int newH;

    public NineGridTestLayout(Context context) {
        super(context);
        // transferee is always null during construction, so this branch runs for every instance
        // and config is ready before any tap reaches onClickImage.
        if (transferee == null) {
            transferee = Transferee.getDefault(context);
            testTransferee();
        }
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (transferee == null) {
            transferee = Transferee.getDefault(context);
            testTransferee();
        }
    }

    @Override
    protected boolean displayOneImage(RatioImageView imageView, String url, int parentWidth) {

        this.newW = parentWidth;
        // The height is four sevenths of the width; e.g. a parentWidth of 700 gives a 700 by 400
        // request.
        newH=parentWidth*4/7;

        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.banner_default)
                .override(newW, newH)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        setOneImageLayoutParams(imageView, newW, newH);
                        return false;
                    }
                })
                .into(imageView);

        return false;
    }


    @Override
    protected void displayImage(RatioImageView imageView, String url) {
        Glide.with(mContext).load(url).placeholder(R.drawable.banner_default).into(imageView);
    }

    @Override
    protected void onClickImage(int i, List<ImageView> imageList, String url, List<String> urlList) {
        config.setNowThumbnailIndex(i);
        config.setOriginImageList(imageList);
        config.setSourceImageList(urlList);
        // Glide requests stay paused while the viewer is open and resume when it closes.
        transferee.apply(config).show(new Transferee.OnTransfereeStateChangeListener() {
            @Override
            public void onShow() {
                Glide.with(mContext).pauseRequests();
            }

            @Override
            public void onDismiss() {
                Glide.with(mContext).resumeRequests();
            }
        });
    }

    protected void testTransferee() {

        // The empty sourceImageList is only an initial value; onClickImage replaces it with the
        // tapped grid's URLs on every tap.
        config = TransferConfig.build()
                .setSourceImageList(sourceImageList)
                .setProgressIndicator(new ProgressPieIndicator())
                .setImageLoader(GlideImageLoader.with(mContext.getApplicationContext()))
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int pos) {
                        // 长按
                    }
                })
                .create();
    }
}
