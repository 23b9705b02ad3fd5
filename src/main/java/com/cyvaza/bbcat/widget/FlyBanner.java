/*
 * Hosts a ViewPager whose adapter reads the urls list, making one Glide-loaded picture page per
 * URL. setImagesUrl replaces the list, rebuilds the pages and restarts the timer. The turn
 * runnable then reposts itself every INTERVAL ms and advances one page each time there are at
 * least two. Detaching from the window stops the timer, and it stays stopped until setImagesUrl is
 * called again. A click reports its page's position to the listener.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of pictures loaded from their URLs; it turns to the next one every few seconds, and a
 * tap reports the picture's position.
 */
public class FlyBanner extends FrameLayout {

    /**
     * Milliseconds between page turns.
     */
    private static final long INTERVAL = 3000;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager pager;
    private final List<String> urls = new ArrayList<>();
    private OnItemClickListener listener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                // Wraps after the last page: with three URLs, page 2 moves to page 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
            }
            // Reposts even with zero or one URL, so the loop keeps running until its callbacks are
            // removed.
            postDelayed(this, INTERVAL);
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Loads through the application context, so in Glide the request is not tied to an
                // activity's lifecycle.
                Glide.with(container.getContext().getApplicationContext()).load(urls.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // position is fixed when the page is made. Pages are rebuilt whenever
                            // the list changes, so the position stays valid.
                            listener.onItemClick(position);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Forces every page to be destroyed and rebuilt on notifyDataSetChanged, since
                // setImagesUrl replaces the list wholesale.
                return POSITION_NONE;
            }
        });
    }

    public void setImagesUrl(List<String> imagesUrl) {
        urls.clear();
        urls.addAll(imagesUrl);
        pager.getAdapter().notifyDataSetChanged();
        // Removing any pending turn first keeps only one timer chain alive, however often this is
        // called.
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
