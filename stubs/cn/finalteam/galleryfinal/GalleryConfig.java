// Stand-in for GalleryFinal's GalleryConfig (the library is not served): what a pick allows.
package cn.finalteam.galleryfinal;

import android.app.Activity;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryConfig {

    final Activity activity;
    final ImageLoader imageLoader;
    final boolean mutiSelect;
    final int maxSize;
    final ArrayList<String> filter = new ArrayList<>();

    private GalleryConfig(Builder builder) {
        activity = builder.activity;
        imageLoader = builder.imageLoader;
        mutiSelect = builder.mutiSelect;
        maxSize = builder.maxSize;
        if (builder.filter != null) {
            for (PhotoInfo info : builder.filter) {
                filter.add(info.getPhotoPath());
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private ImageLoader imageLoader;
        private boolean mutiSelect;
        private int maxSize = 1;
        private List<PhotoInfo> filter;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder imageloader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder singleSelect() {
            mutiSelect = false;
            return this;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder filter(List<PhotoInfo> filter) {
            this.filter = filter;
            return this;
        }

        /**
         * In this stub enableEdit, enableRotate and showCamera store nothing, so the picker offers
         * no editing, rotating or camera. In GalleryFinal these options turn those features on.
         */
        public Builder enableEdit() {
            return this;
        }

        public Builder enableRotate() {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
