/*
 * Runs the article-style tool screens in pairs that share layout ids, looping over each pair in
 * one test. For the tabbed screens, it waits for tabs from the Backend rule, selects tab 1, and
 * checks that the pager moves and that the page's WebView loaded the HostSetting.PROPERTY address
 * plus the expected path, whose body holds the tab's heading. The WebViewClient must claim an
 * off-site link and leave the last loaded address unchanged. For the category screens, it binds
 * one entry of the second section's grid by hand and clicks it. It then checks the
 * OutsideWebViewActivity Intent, with extra 0 holding the address and 1 the title, and that the
 * web screen loads that address with its host swapped for the property value.
 */
package com.cyvaza.bbcat.activity.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.OutsideWebViewActivity;
import com.cyvaza.bbcat.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.obdatia.networkapp.network.HostSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Rule
    public Backend backend = new Backend();

    /** Tabs of the stand-in's articles; a tab shows its page, which follows only the site's links. */
    @Test
    public void babyFoodAndMonthMealShowTheirArticlesByTab() throws Exception {
        Class<?>[] screens = {BabyFoodActivity.class, MonthMealActivity.class};
        String[] second = {"8月龄", "第二周"};
        String[] paths = {"/news/assist/8", "/news/confinement/2"};
        for (int i = 0; i < screens.length; i++) {
            // The array holds Class<?>, so each element is cast unchecked to an Activity class
            // before building.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
            final SlidingTabLayout tabs = screen.findViewById(R.id.tablayout);
            // More than one tab means the titles have arrived and index 1 exists.
            Backend.await(() -> tabs.getTabCount() > 1);
            assertEquals(second[i], tabs.getTitleView(1).getText().toString());
            tabs.getTitleView(1).performClick();
            ViewPager pages = screen.findViewById(R.id.viewpage);
            assertEquals(1, pages.getCurrentItem());
            // The pager's child at index 1 is taken as the page for tab 1.
            WebView page = (WebView) pages.getChildAt(1);
            String url = shadowOf(page).getLastLoadedUrl();
            assertEquals(System.getProperty(HostSetting.PROPERTY) + paths[i], url);
            assertTrue(Backend.answer(url).contains("<h1>" + second[i] + "</h1>"));
            // A true return means the client handled the link itself, and the next line confirms
            // the WebView did not load it.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/ad"));
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
        }
    }

    /** Categories with their entries from the stand-in; an entry opens its page. */
    @Test
    public void dictionaryAndDiseasesOpenAnEntrysPage() throws Exception {
        Class<?>[] screens = {MotherDictionaryActivity.class, CommonDiseaseActivity.class};
        String[] kinds = {"育儿", "消化道"};
        String[] entries = {"囟门", "腹泻"};
        String[] urls = {"http://v2.appserver.example/dict/4", "http://v2.appserver.example/disease/3"};
        // The grid position to bind for each screen: 1 for the dictionary and 0 for diseases.
        int[] entry = {1, 0};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
            final ViewGroup sections = screen.findViewById(R.id.ll_mother_dictionary);
            // Two children are expected in the sections container, and the section at index 1 is
            // the one checked.
            Backend.await(() -> sections.getChildCount() == 2);
            assertEquals(kinds[i], Login.text(sections.getChildAt(1), R.id.tv_kind));
            RecyclerView grid = sections.getChildAt(1).findViewById(R.id.recycleview);
            // Calling onCreateViewHolder and onBindViewHolder directly gives a clickable entry
            // without a layout pass.
            RecyclerView.ViewHolder holder = grid.getAdapter().onCreateViewHolder(grid, 0);
            grid.getAdapter().onBindViewHolder(holder, entry[i]);
            assertEquals(entries[i], ((TextView) holder.itemView).getText().toString());
            holder.itemView.performClick();
            Intent page = Login.next(screen);
            assertEquals(OutsideWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("0"));
            assertEquals(entries[i], page.getStringExtra("1"));
            Activity web = Robolectric.buildActivity(OutsideWebViewActivity.class, page).setup().get();
            String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // The extra keeps its fixed host, and the web screen is expected to load the same path
            // under the host from HostSetting.PROPERTY.
            assertEquals(urls[i].replace("http://v2.appserver.example", System.getProperty(HostSetting.PROPERTY)), loaded);
            assertTrue(Backend.answer(loaded).contains("<h1>" + entries[i] + "</h1>"));
        }
    }
}
