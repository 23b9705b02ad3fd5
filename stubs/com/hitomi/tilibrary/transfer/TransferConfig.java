// Stand-in for the Transferee image viewer library (com.hitomi.tilibrary): what the viewer shows
// (the picture URLs, the tapped index, the thumbnails) and how it loads them.
package com.hitomi.tilibrary.transfer;

import android.widget.ImageView;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;

import java.util.List;

public class TransferConfig {

    private int nowThumbnailIndex;
    private List<ImageView> originImageList;
    private List<String> sourceImageList;
    private ImageLoader imageLoader;
    private Transferee.OnTransfereeLongClickListener longClickListener;

    public static Builder build() {
        return new Builder();
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    public void setOriginImageList(List<ImageView> originImageList) {
        this.originImageList = originImageList;
    }

    public void setSourceImageList(List<String> sourceImageList) {
        this.sourceImageList = sourceImageList;
    }

    public int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    public List<String> getSourceImageList() {
        return sourceImageList;
    }

    ImageLoader getImageLoader() {
        return imageLoader;
    }

    Transferee.OnTransfereeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public static class Builder {

        private final TransferConfig config = new TransferConfig();

        public Builder setSourceImageList(List<String> sourceImageList) {
            config.sourceImageList = sourceImageList;
            return this;
        }

        /**
         * The indicator is dropped, and this stub's viewer shows no load progress, unlike the
         * library's.
         */
        public Builder setProgressIndicator(ProgressPieIndicator indicator) {
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setOnLongClcikListener(Transferee.OnTransfereeLongClickListener listener) {
            config.longClickListener = listener;
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
