/*
 * Starts each of three web-page activities with a URL under extra "0" and a title under "1". For
 * each page it checks the title bar and the URL Robolectric's WebView shadow records as last
 * loaded. Back is then expected to finish the page.
 */
package com.cyvaza.bbcat;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void eachWebPageOpensTheUrlAndTitleItIsGivenAndGoesBack() {
        // Every class listed must read the same two extras and have both R.id.title_bar_title and
        // R.id.webview.
        Class<?>[] pages = {TitleWebViewActivity.class, OutsideWebViewActivity.class, BbcatWebViewActivity.class};
        for (Class<?> cls : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            // Putting the class name into the URL and title makes each page's values distinct, so
            // a page showing another page's values would fail.
            intent.putExtra("0", "http://v2.app.example/news/" + cls.getSimpleName());
            intent.putExtra("1", "页 " + cls.getSimpleName());
            Activity page = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            assertEquals("页 " + cls.getSimpleName(), ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
            assertEquals("http://v2.app.example/news/" + cls.getSimpleName(),
                    shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            // Only one URL was loaded, and back is expected to finish the page outright.
            page.onBackPressed();
            assertTrue(page.isFinishing());
        }
    }
}
