/*
 * Opens four titled screens with no intent extras, checks each title bar text, and expects the
 * bar's back button to finish the screen.
 */
package com.cyvaza.bbcat.activity;

import android.app.Activity;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleScreensTest {

    @Test
    public void titledScreensShowTheirTitleAndGoBack() {
        Class<?>[] titled = {AroundActivity.class, AskActivity.class, CatDortorActivity.class, ChatInfoActivity.class};
        // titles[i] belongs to titled[i]; the loop runs to titled.length and indexes titles, so
        // both arrays must keep the same length and order.
        String[] titles = {"附近的人", "有问必答", "喵大夫", "聊天信息"};
        for (int i = 0; i < titled.length; i++) {
            Activity activity = Robolectric.buildActivity(titled[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
            // Uses the title bar's own back button, not the system back key.
            activity.findViewById(R.id.title_bar_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
