/*
 * Walks from the home screen into the help list and opens each of its seven topics. Text topics
 * are checked for a title and a body of some length; the sample-curve topic is checked for paging
 * and for its touch read-out. The curve helper re-reads the asset to compute the value and time
 * expected at the touched point.
 */
package com.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.example.maodu.R;
import com.view.HelpLineView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Rule
    public Backend backend = new Backend();

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTopicOpensAndTheSampleCurvesCanBeBrowsedAndRead() throws Exception {
        DeviceDetect home = DeviceDetectTest.open("13800000001");
        home.findViewById(R.id.home_help).performClick();
        JianCeHelp help = Robolectric.buildActivity(JianCeHelp.class, DeviceDetectTest.next(home)).setup().get();
        ListView list = help.findViewById(R.id.jiancehelp_list);
        // Index 4 has no title to check, because that topic shows the sample curves instead of
        // text.
        String[] titles = {"功能与特点", "如何使用", "寻找胎心方法", "常见问题", null, "仪器操作和使用", "技术参数产品规格"};
        for (int i = 0; i < 7; i++) {
            // performItemClick with position and id both set to i selects row i, and the started
            // intent carries that row as INDEX.
            list.performItemClick(null, i, i);
            Intent topic = DeviceDetectTest.next(help);
            assertEquals(i, topic.getIntExtra("INDEX", -1));
            JianCeHelpDateShow show = Robolectric.buildActivity(JianCeHelpDateShow.class, topic).setup().get();
            if (i != 4) {
                assertEquals(titles[i], text(show, R.id.jiancehelpdatashow_item));
                assertTrue(text(show, R.id.jiancehelpdatashow_textcontentor).length() > 20);
                continue;
            }
            assertEquals("1", text(show, R.id.normalline_index));
            assertEquals("正常曲线", text(show, R.id.normalline_lineinfo));
            show.findViewById(R.id.normalline_next).performClick();
            // Starting at 1, three clicks leave the index at 3, so paging stops at the last curve
            // rather than wrapping.
            show.findViewById(R.id.normalline_next).performClick();
            show.findViewById(R.id.normalline_next).performClick();
            assertEquals("3", text(show, R.id.normalline_index));
            assertEquals("缺氧曲线", text(show, R.id.normalline_lineinfo));
            show.findViewById(R.id.normalline_pro).performClick();
            assertEquals("睡眠曲线", text(show, R.id.normalline_lineinfo));

            // Touching the curve at 75% reads the sample there: its value and minute:second.
            HelpLineView curve = show.findViewById(R.id.normalline_helpview);
            List<Integer> values = curve("shuixing.txt");
            // The touch x is 75% of the view width and maps to sample number round(0.75 × size).
            // With 1200 samples that is 900, read at list index 899 and shown as 15:00, since the
            // time is the sample number taken as seconds.
            int moment = Math.round(0.75f * values.size());
            long now = SystemClock.uptimeMillis();
            curve.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, curve.getWidth() * 0.75f, 5, 0));
            // The read-out is updated through the main looper, so the looper must be idled before
            // the labels are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(values.get(moment - 1) + "", text(show, R.id.normalline_data));
            assertEquals(String.format("%02d:%02d", moment / 60, moment % 60), text(show, R.id.normalline_time));
        }
    }

    /** A sample curve as the help screen reads it: the mean of columns 0 and 2 of each line. */
    private static List<Integer> curve(String asset) throws Exception {
        List<Integer> values = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(HelpTest.class.getResourceAsStream("/assets/" + asset)));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split(",");
            // Integer division truncates the mean, so columns 130 and 135 give 132. Column 1 is
            // not used.
            values.add((Integer.parseInt(f[0]) + Integer.parseInt(f[2])) / 2);
        }
        return values;
    }
}
