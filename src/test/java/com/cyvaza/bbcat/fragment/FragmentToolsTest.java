/*
 * Robolectric test that places a FragmentTools into MainActivity's content frame, checks that a
 * tile starts InfoListActivity with its two extras, and checks that the consult tile brings the
 * main screen back to its first tab.
 */
package com.cyvaza.bbcat.fragment;

import android.content.Intent;

import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.news.InfoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentToolsTest {

    @Test
    public void toolTilesOpenTheirScreensAndConsultGoesToTheFirstTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen moves to the fourth tab first, so the later return to tv_tab1 is a real
        // change.
        main.findViewById(R.id.tv_tab4).performClick();
        // The older tools page, a tab page of the main screen.
        FragmentTools tools = new FragmentTools();
        // commitNow attaches the fragment synchronously, so getView is not null on the lines that
        // follow.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, tools).commitNow();

        tools.getView().findViewById(R.id.tv_beiyun).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("41", list.getSerializableExtra("0"));
        assertEquals("备孕期", list.getSerializableExtra("1"));

        tools.getView().findViewById(R.id.tv_consult).performClick();
        // The consult tile must set the static MainActivity.Flag to 1 and select tv_tab1.
        assertEquals(1, MainActivity.Flag);
        assertTrue(main.findViewById(R.id.tv_tab1).isSelected());
    }
}
