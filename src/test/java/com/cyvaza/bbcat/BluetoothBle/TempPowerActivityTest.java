/*
 * Checks the daily summary TempPowerActivity builds for the band held in the static Tools.device.
 * It reads the limits from sp_bbcat and yesterday's readings from SimpleCache, keyed by the date
 * followed by the band name. forgetTheBand clears Tools.device after each test, because the field
 * is static and would otherwise carry this band into later tests.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.SimpleCache;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TempPowerActivityTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void forgetTheBand() {
        Tools.device = null;
    }

    /** A limit stored as "0.0" is unset: with no minimum, yesterday's total gets no advice. */
    @Test
    public void anUnsetMinimumGivesNoAdvice() {
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        // Limits are stored as strings, and "0.0" for the minimum counts as no minimum.
        sp.setValue("bbcat_notify_5max", "10000.0");
        sp.setValue("bbcat_notify_5min", "0.0");
        Tools.device = new RFLampDevice(RuntimeEnvironment.getApplication(), new Band("MD_12345", "00:11:22:33:44:66").device);
        String yesterday = Utils.formatTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "yyyy-MM-dd");
        // Seventy-two readings of 100 under the key of yesterday's yyyy-MM-dd date plus "MD_12345"
        // add up to the 7200 asserted below.
        SimpleCache.get(RuntimeEnvironment.getApplication()).put(yesterday + "MD_12345", new ArrayList<>(Collections.nCopies(72, 100)));
        ActivityController<TempPowerActivity> controller = Robolectric.buildActivity(TempPowerActivity.class).setup();
        TempPowerActivity power = controller.get();
        assertEquals("7200频次", ((TextView) power.findViewById(R.id.tv_sport1)).getText().toString());
        // With no minimum and a 7200 total below the 10000 maximum, the message line stays empty.
        assertEquals("", ((TextView) power.findViewById(R.id.tv_msg)).getText().toString());
        // Takes the activity to destroy inside the test, so it has ended before @After clears
        // Tools.device.
        controller.pause().stop().destroy();
    }
}
