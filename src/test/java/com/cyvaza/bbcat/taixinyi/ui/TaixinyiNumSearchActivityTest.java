/*
 * Robolectric tests of TaixinyiNumSearchActivity. search() reaches the screen the way the app
 * does, through CaptureActivity's manual entry button. It then types a number, taps search and
 * waits for the activity the screen starts. The device type that Backend serves for each number
 * picks the target screen and what is saved in SpUtil. An empty field and an unknown number each
 * give a toast and start nothing.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.widget.EditText;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.ezopen.scan.CaptureActivity;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaixinyiNumSearchActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Each call builds a new scanner and a new search screen. The only state shared between calls
     * is SpUtil and the backend.
     */
    private Intent search(String number) throws Exception {
        // taixinyiActivity's scan button opens the scanner, whose manual entry opens this screen.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("package", 0).putExtra("type", 1)).setup().get();
        // Clearing here means the intent read after the click is the manual-entry one, not one
        // queued while the scanner was being set up.
        shadowOf(scanner).clearNextStartedActivities();
        scanner.findViewById(R.id.capture_confirm_btn).performClick();
        Intent manual = shadowOf(scanner).getNextStartedActivity();
        assertEquals(TaixinyiNumSearchActivity.class.getName(), manual.getComponent().getClassName());
        TaixinyiNumSearchActivity screen = Robolectric.buildActivity(TaixinyiNumSearchActivity.class, manual).setup().get();
        ((EditText) screen.findViewById(R.id.seriesNumberEt)).setText(number);
        screen.findViewById(R.id.searchBtn).performClick();
        // A one-slot array lets the await lambda hand back the intent it found, because lambdas
        // can only capture effectively final locals.
        final Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theDeviceTypeDecidesBetweenMonitorPackagesAndRental() throws Exception {
        // Logs in with empty values and returns the SpUtil that the checks below read.
        SpUtil sp = Monitor.login(backend, "", "");
        assertEquals(taixinyiActivity.class.getName(), search("1001").getComponent().getClassName());
        assertEquals("1", sp.getStringValue("txy_mode"));
        assertEquals(Monitor.ADDRESS, sp.getStringValue("heartdeviceAddress"));

        Intent buy = search("2002");
        assertEquals(BuyPackageActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2002", buy.getStringExtra("txy_code"));

        // Rental keeps the number in SpUtil under taixinyi_code rather than as an intent extra,
        // unlike the package-buying path.
        assertEquals(HospitalRentActivity.class.getName(), search("3003").getComponent().getClassName());
        assertEquals("3003", sp.getStringValue("taixinyi_code"));
    }

    @Test
    public void anEmptyOrUnknownNumberIsRefused() throws Exception {
        Monitor.login(backend, "", "");
        // Built directly without an intent, so the number field starts empty.
        TaixinyiNumSearchActivity screen = Robolectric.buildActivity(TaixinyiNumSearchActivity.class).setup().get();
        screen.findViewById(R.id.searchBtn).performClick();
        // The empty-field toast is checked without waiting, because no lookup happens. The unknown
        // number below needs await because it goes through the backend.
        assertEquals("请输入胎儿监护仪底部编号", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.seriesNumberEt)).setText("9999");
        screen.findViewById(R.id.searchBtn).performClick();
        Backend.await(() -> "未找到该胎儿监护仪，请核对编号".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown number leaves nothing queued to start.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
