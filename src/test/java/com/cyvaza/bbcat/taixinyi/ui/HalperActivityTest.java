/*
 * Checks that tapping the second help row opens TitleWebViewActivity with that article's page
 * under extra "0" and its title under extra "1".
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.TitleWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HalperActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void eachHelpArticleOpensInTheWebPage() throws Exception {
        Monitor.login(backend, "1001", "1");
        HalperActivity help = Robolectric.buildActivity(HalperActivity.class).setup().get();
        final RecyclerView list = help.findViewById(R.id.help_recycle_view);
        // Two articles must load before layout can bind the rows.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        AskDoctorActivityTest.layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.heleper_layout).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(TitleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.example.com/help/2.html", page.getStringExtra("0"));
        assertEquals("胎心正常范围", page.getStringExtra("1"));
    }
}
