/*
 * Builds one guide page per title in the string array and shows them in a ViewPager. Every page
 * comes from the same layout. Only the last page shows its start button, which opens the main
 * screen and finishes the guide, so back does not return to it.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.FirstInstallViewPagerAdapter;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide of the first start: a page per title of {@code R.array.first_install_guide}; the last
 * page's button opens the main screen.
 */
public class FirstInstallActivity extends SimpleActivity {

    @ViewInject(R.id.vp_guide)
    private ViewPager vp_guide;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_first_install;
    }

    @Override
    public void initBusiness() {
        String[] titles = getResources().getStringArray(R.array.first_install_guide);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Each page is inflated anew, so each has its own text and button views.
            View page = makeView(R.layout.item_first_install);
            ((TextView) page.findViewById(R.id.tv_guide)).setText(titles[i]);
            View start = page.findViewById(R.id.btn_start);
            // With three titles only index 2 gets the handler and is made visible; the other pages
            // keep the layout's own visibility for the button. With a single title, that one page
            // shows it.
            if (i == titles.length - 1) {
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skip(MainActivity.class);
                        // Finishing takes the guide off the back stack.
                        finish();
                    }
                });
            }
            pages.add(page);
        }
        vp_guide.setAdapter(new FirstInstallViewPagerAdapter(activity, pages));
    }
}
