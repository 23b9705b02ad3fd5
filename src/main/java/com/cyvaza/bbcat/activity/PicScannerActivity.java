/*
 * Pages through a list of cover pictures full screen, starting at the index passed in, with a
 * "current/total" counter. Each page builds its own ImageView on demand and loads either a local
 * file or a server image into it. Any tap on a picture closes the screen. The page-change listener
 * updates the counter, and it is also set once by hand for the starting page.
 */
package com.cyvaza.bbcat.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.CircleVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

/**
 * Full-screen preview of pictures: extra "0" the list of covers (a local {@code path}, else the
 * server's {@code img}), "1" the index to start at. A tap closes it.
 */
public class PicScannerActivity extends SimpleActivity {

    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(R.id.tv_index)
    private TextView tv_index;

    private List<CircleVo.ItemCircle.Cover> covers;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_pic_scanner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initBusiness() {
        // The adapter and the counter both read this list, so it is set before the adapter is
        // attached.
        covers = (List<CircleVo.ItemCircle.Cover>) getVo("0");
        // The start index arrives as a string extra, e.g. "2" opens the third picture.
        final int start = Integer.parseInt((String) getVo("1"));
        view_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return covers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its ImageView itself, so the key returned by instantiateItem is
                // compared by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                CircleVo.ItemCircle.Cover cover = covers.get(position);
                // A non-empty local path takes precedence; otherwise the server image name goes
                // through SimpleUtils.getImageUrl.
                if (!Utils.isEmpty(cover.getPath())) {
                    Glide.with(activity).load(new File(cover.getPath())).into(imageView);
                } else {
                    Glide.with(activity).load(SimpleUtils.getImageUrl(cover.getImg())).into(imageView);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // ViewPager expects instantiateItem to add the page to the container and return
                // its key, here the view itself.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view added in instantiateItem, so pages moved out of range are
                // released.
                container.removeView((View) object);
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions count from zero, so page 0 of 5 shows "1/5".
                tv_index.setText((position + 1) + "/" + covers.size());
            }
        });
        view_pager.setCurrentItem(start);
        // When start is 0 the page does not change, so the listener is not called; the counter is
        // set here for that case and all others.
        tv_index.setText((start + 1) + "/" + covers.size());
    }
}
