/*
 * Robolectric test of adding cameras by typed serial from the camera page of MainActivity, against
 * the Backend rule's fake server. The add helper follows the intent that the add button started
 * into CaptureActivity, types a serial there and confirms it. The test then reads the page's empty
 * view, the loading ProgressDialog and the camera list, and awaits each of them, since they change
 * only after the server replies.
 */
package com.cyvaza.bbcat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.ezopen.scan.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentYingShiCameraTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Expects the last click on from to have started CaptureActivity. The one-element array lets
     * the lambda store that intent, since a lambda may only capture effectively final locals.
     */
    static void add(Activity from, String serial) throws Exception {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(CaptureActivity.class.getName(), next[0].getComponent().getClassName());
        // The capture screen is built from that intent, so any extras on it reach the screen.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, next[0]).setup().get();
        ((TextView) capture.findViewById(R.id.capture_number_et)).setText(serial);
        capture.findViewById(R.id.capture_confirm_btn).performClick();
    }

    @Test
    public void theBandTabsCameraPageAddsATypedSerialAndAnUnknownOneEndsItsLoading() throws Exception {
        FragmentBraceletTest.user(backend, "2", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.switchF(R.id.tv_tab3, 1);
        final View[] page = new View[1];
        // The no-data view is looked up inside the condition, and it must exist and be visible
        // before the page counts as loaded and empty.
        Backend.await(() -> (page[0] = main.findViewById(R.id.ll_no_data)) != null && page[0].getVisibility() == View.VISIBLE);
        final View empty = page[0];

        // No such device: the server refuses, the list stays empty and the loading dialog goes.
        main.findViewById(R.id.img_add).performClick();
        add(main, "X00000000");
        final Dialog[] shown = new Dialog[1];
        // The newest dialog is awaited until it is a ProgressDialog and then kept, so the later
        // checks look at this same dialog.
        Backend.await(() -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof ProgressDialog);
        final Dialog loading = shown[0];
        Backend.await(() -> !loading.isShowing());
        // After the refused serial the empty view must still show.
        assertEquals(View.VISIBLE, empty.getVisibility());

        main.findViewById(R.id.img_add).performClick();
        add(main, "F11223344");
        final ListView list = main.findViewById(R.id.camera_list);
        Backend.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // getView with a null convertView builds row 0 straight from the adapter, so the row can
        // be read without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("门口摄像头", ((TextView) row.findViewById(R.id.camera_name_tv)).getText().toString());
        assertEquals("离线", ((TextView) row.findViewById(R.id.camera_status_tv)).getText().toString());
        // The dialog from the first add must still be closed after the second add.
        assertFalse(loading.isShowing());
        // Drives the activity through pause, stop and destroy, so the test ends with it torn down.
        controller.pause().stop().destroy();
    }
}
