/*
 * Exercises the body-measurement report screen. One record is put into the backend's bodylogs
 * table, then the screen is built. The test reads the summary table, the growth curves on the
 * pages of one pager and the band rows on the pages of another. pages() clicks every tab and
 * collects the pages the pager holds along the way, since a pager keeps only the current page and
 * its neighbours as children. A second test checks that adding data needs a session, and that
 * managing it needs a born baby.
 */
package com.cyvaza.bbcat.activity.tools;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.LoginBean;
import com.cyvaza.bbcat.widget.TableView;
import com.flyco.tablayout.CommonTabLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.obdatia.networkapp.utils.GsonTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhysicalTest {

    @Rule
    public Backend backend = new Backend();

    /** All pages a pager holds once each of {@code tabs}' tabs has been shown. */
    static Map<View, Integer> pages(CommonTabLayout tabs, ViewPager pager) {
        // A map keyed by view keeps each page once, even though neighbouring pages are seen again
        // after later clicks. Callers use only its keys.
        Map<View, Integer> seen = new LinkedHashMap<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Clicking tab i must move the pager to page i, so tabs and pages are checked to line
            // up one to one.
            assertEquals(i, pager.getCurrentItem());
            for (int c = 0; c < pager.getChildCount(); c++) {
                seen.put(pager.getChildAt(c), seen.size());
            }
        }
        return seen;
    }

    /**
     * A record made on the day of birth, whose height equals the standard's -1SD, weight its
     * minimum and head its maximum: the curves hold the standard bands and the record, and each
     * value falls in the band the half-open rule gives ([min, l1sd) is the second row).
     */
    @Test
    public void reportDrawsTheCurvesAndPlacesValuesOnTheBands() throws Exception {
        Login.as("1");
        Map<String, Object> log = new HashMap<>();
        log.put("uid", "1");
        log.put("day", "2026-3-8");
        log.put("height", "48.0");
        log.put("weight", "2.5");
        log.put("head", "37.0");
        backend.server.store.insert("bodylogs", log);

        final PhysicalActivity report = Robolectric.buildActivity(PhysicalActivity.class).setup().get();
        final TableView table = report.findViewById(R.id.table);
        // The table fills once the backend answers, so the test waits on the first cell before
        // reading the others.
        Backend.await(() -> table.getContent(0, 1).equals("48.0cm"));
        assertEquals("49.9cm", table.getContent(0, 2));
        // 10.9 is the record's BMI: 2.5 kg over 0.48 m squared is 2.5 / 0.2304 ≈ 10.85, shown
        // rounded to 10.9.
        assertEquals("10.9", table.getContent(3, 1));
        assertEquals("报告时间：2026-3-8", Login.text(report.getWindow().getDecorView(), R.id.day_txt));

        // Curves: four standard bands of 37 months and the record at month 0.
        Map<Float, Integer> records = new HashMap<>();
        for (View page : pages(report.findViewById(R.id.tl_8), report.findViewById(R.id.physical_viewpage)).keySet()) {
            final LineChart chart = page.findViewById(R.id.chart1);
            // Each chart fills asynchronously. Its five data sets are the four standard bands and
            // the record.
            Backend.await(() -> chart.getData() != null && chart.getData().getDataSets().size() == 5);
            List<ILineDataSet> sets = chart.getData().getDataSets();
            // 37 entries cover months 0 through 36.
            assertEquals(37, sets.get(0).getEntryCount());
            assertEquals(0f, sets.get(4).getValues().get(0).getX(), 0f);
            // Keying by the record's y value gives four distinct keys only if each page charts a
            // different measurement: height, weight, head and BMI.
            records.put(sets.get(4).getValues().get(0).getY(), 1);
        }
        assertEquals(4, records.size());
        assertEquals(true, records.containsKey(48.0f) && records.containsKey(2.5f) && records.containsKey(37.0f) && records.containsKey(10.9f));

        // Bands: height = l1sd → third row, weight = min → second, head = max → fifth, BMI below → first.
        Map<String, Integer> rowByValue = new HashMap<>();
        int[] rows = {R.id.one_layout, R.id.two_layout, R.id.three_layout, R.id.four_layout, R.id.five_layout};
        int[] values = {R.id.value_txt1, R.id.value_txt2, R.id.value_txt3, R.id.value_txt4, R.id.value_txt5};
        for (View page : pages(report.findViewById(R.id.tl_9), report.findViewById(R.id.physical_age_viewpage)).keySet()) {
            for (int r = 0; r < rows.length; r++) {
                // Only the visible row of a page holds the value. Its index plus one is the band
                // number the asserts expect, and a value seen on two pages keeps the later row.
                if (page.findViewById(rows[r]).getVisibility() == View.VISIBLE) {
                    rowByValue.put(Login.text(page, values[r]), r + 1);
                }
            }
        }
        assertEquals(Integer.valueOf(3), rowByValue.get("48.0cm"));
        assertEquals(Integer.valueOf(2), rowByValue.get("2.5kg"));
        assertEquals(Integer.valueOf(5), rowByValue.get("37.0cm"));
        assertEquals(Integer.valueOf(1), rowByValue.get("10.9"));
    }

    /** Adding and managing data need a login and a born baby. */
    @Test
    public void addAndManageNeedALoginAndABornBaby() throws Exception {
        PhysicalActivity report = Robolectric.buildActivity(PhysicalActivity.class).setup().get();
        report.findViewById(R.id.iv_right_add).performClick();
        assertEquals(LoginActivity.class.getName(), Login.next(report).getComponent().getClassName());

        // Login.as sets a born baby. The user set right after replaces it with baby_status "1" and
        // no token, while the preferences still hold uid 1.
        Login.as("1");
        ((BbcatApp) RuntimeEnvironment.getApplication()).setmUser(GsonTools.getVo(
                "{\"uid\":\"1\",\"userInfo\":{\"baby_status\":\"1\"}}", LoginBean.class));
        report.findViewById(R.id.iv_right_muen).performClick();
        assertEquals("您还没有宝宝，无法添加测评数据", ShadowToast.getTextOfLatestToast());
        // Null means the menu click started no screen. The login screen's intent was already taken
        // off the queue by next().
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }
}
