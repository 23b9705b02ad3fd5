/*
 * Tests the camera list screen and the screens reachable from its rows. login writes a token onto
 * the user row in the backend store and the same uid and token into the sp_bbcat preferences, so
 * the app acts as that user. cameras waits for the list to reach a device count, row builds one
 * row without layout, and next pops the next started intent; CameraShareTest reuses these helpers.
 * The tests cover per-account lists and tokens, the four row buttons, adding a device by typed
 * serial and by a QR preview frame, and a multi-channel device that opens nothing.
 */
package com.cyvaza.bbcat.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.ezopen.devicemgt.EZDeviceSettingActivity;
import com.cyvaza.bbcat.ezopen.remoteplayback.PlayBackListActivity;
import com.cyvaza.bbcat.ezopen.scan.CaptureActivity;
import com.cyvaza.bbcat.ezopen.ui.message.EZMessageActivity2;
import com.cyvaza.bbcat.ezopen.ui.realplay.EZRealPlayActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

    @Rule
    public Backend backend = new Backend();

    /** A session of the seeded user {@code uid} on the server and in sp_bbcat. */
    static void login(Backend backend, String uid) {
        Map<String, Object> user = backend.server.store.find("users", uid);
        user.put("token", "t-" + uid);
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        sp.setValue("bbcat_uid", uid);
        sp.setValue("bbcat_token", "t-" + uid);
    }

    /** The camera list once it shows {@code count} devices (the footer not counted). */
    static ListView cameras(Activity activity, final int count) throws Exception {
        final ListView list = activity.findViewById(R.id.camera_list);
        // Footers are subtracted because the list carries a footer with the add button: with one
        // device and one footer the adapter count is 2.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
        return list;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so its views can be read and
        // clicked without the ListView being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static Intent next(final Activity from) throws Exception {
        // The one-slot array lets the lambda store the intent it found, since a lambda cannot
        // assign to a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // and the same intent is never returned twice.
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheAccountsCamerasWithTheTokenFromTheServer() throws Exception {
        login(backend, "1");
        ActivityController<YingShiCameraActivity> controller = Robolectric.buildActivity(YingShiCameraActivity.class).setup();
        ListView list = cameras(controller.get(), 1);
        assertEquals("客厅摄像头", ((TextView) row(list, 0).findViewById(R.id.camera_name_tv)).getText().toString());
        // The sub-token the app holds must equal the ys_tokens row for uid 1.
        assertEquals(backend.server.store.first("ys_tokens", "uid", "1").get("token"), BbcatApp.getInstance().getSubToken());
        // The first screen is torn down before the second login so that only one list is running.
        controller.pause().stop().destroy();

        // Another account on the same phone gets its own token and sees none of these cameras.
        login(backend, "2");
        controller = Robolectric.buildActivity(YingShiCameraActivity.class).setup();
        final Activity other = controller.get();
        // uid 2 owns none of these devices, so the empty view shows instead of rows.
        Backend.await(() -> other.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // The token switches to uid 2's own ys_tokens row.
        assertEquals(backend.server.store.first("ys_tokens", "uid", "2").get("token"), BbcatApp.getInstance().getSubToken());
        controller.pause().stop().destroy();
    }

    @Test
    public void aCameraOpensLiveViewPlaybackMessagesAndSettings() throws Exception {
        login(backend, "1");
        ActivityController<YingShiCameraActivity> controller = Robolectric.buildActivity(YingShiCameraActivity.class).setup();
        YingShiCameraActivity activity = controller.get();
        View row = row(cameras(activity, 1), 0);

        row.findViewById(R.id.camera_play_btn).performClick();
        // Because next pops starts in order, each button's intent is read right after its click.
        Intent intent = next(activity);
        assertEquals(EZRealPlayActivity.class.getName(), intent.getComponent().getClassName());
        Activity play = Robolectric.buildActivity(EZRealPlayActivity.class, intent).setup().get();
        assertEquals("客厅摄像头", text(play, R.id.title_bar_title));
        assertEquals("正在播放实况", text(play, R.id.realplay_status_tv));

        row.findViewById(R.id.camera_playback_btn).performClick();
        intent = next(activity);
        Activity playback = Robolectric.buildActivity(PlayBackListActivity.class, intent).setup().get();
        // Only the first 10 characters of the queryDate extra are shown on the playback screen.
        assertEquals(intent.getStringExtra("queryDate").substring(0, 10), text(playback, R.id.playback_date_tv));
        assertEquals("客厅摄像头", text(playback, R.id.playback_camera_tv));

        row.findViewById(R.id.camera_alarm_btn).performClick();
        Activity messages = Robolectric.buildActivity(EZMessageActivity2.class, next(activity)).setup().get();
        final ListView alarms = messages.findViewById(R.id.message_list);
        Backend.await(() -> alarms.getAdapter() != null);
        // The message list holds two alarms; each item is one formatted string of time and alarm
        // type.
        assertEquals(2, alarms.getAdapter().getCount());
        assertEquals("2026-12-16 21:03:05  声音报警", alarms.getAdapter().getItem(0));

        row.findViewById(R.id.camera_setting_btn).performClick();
        Activity settings = Robolectric.buildActivity(EZDeviceSettingActivity.class, next(activity)).setup().get();
        assertEquals("D12345678", text(settings, R.id.setting_serial_tv));
        // The status line combines the online state with the channel count.
        assertEquals("在线 · 1个通道", text(settings, R.id.setting_status_tv));
        controller.pause().stop().destroy();
    }

    @Test
    public void aTypedSerialIsBoundAndListedAndAnEmptyOneIsChecked() throws Exception {
        login(backend, "1");
        ActivityController<YingShiCameraActivity> controller = Robolectric.buildActivity(YingShiCameraActivity.class).setup();
        YingShiCameraActivity activity = controller.get();
        ListView list = cameras(activity, 1);
        // The footer's add button opens the scanner.
        list.getAdapter().getView(1, null, list).findViewById(R.id.img_add).performClick();
        Intent intent = next(activity);
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());

        Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        capture.findViewById(R.id.capture_confirm_btn).performClick();
        // An empty serial is refused with a toast.
        assertEquals("请输入设备序列号", ShadowToast.getTextOfLatestToast());
        ((TextView) capture.findViewById(R.id.capture_number_et)).setText(" E87654321 ");
        capture.findViewById(R.id.capture_confirm_btn).performClick();
        assertTrue(capture.isFinishing());

        // The bound device becomes the second row, for a count of 2.
        list = cameras(activity, 2);
        assertEquals("宝宝房摄像头", ((TextView) row(list, 1).findViewById(R.id.camera_name_tv)).getText().toString());
        assertEquals("1", backend.server.store.first("ys_devices", "deviceSerial", "E87654321").get("owner"));

        // The QR code on a device, seen by the camera preview, adds it the same way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Reads the screen's private camera field to reach the instance it opened.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to 200 by 200 to match the frame built below.
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode("F11223344", BarcodeFormat.QR_CODE, 200, 200);
        // A YUV 4:2:0 frame of 200 by 200 is 200*200*3/2 = 60000 bytes: 40000 luma bytes, then
        // 20000 chroma bytes left at 128, the neutral value.
        byte[] frame = new byte[200 * 200 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Each QR module becomes one luma byte, 0 for a dark module and 255 for a light
                // one, written row by row at y*200+x.
                frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Passing the frame to the preview callback makes the screen decode F11223344 and bind it,
        // after which the list reaches 3 devices.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        cameras(activity, 3);
        controller.pause().stop().destroy();
    }

    @Test
    public void aDeviceWithSeveralChannelsOpensNeitherLiveViewNorPlayback() throws Exception {
        login(backend, "2");
        // Giving N55667788 to uid 2 makes it that account's only device, at row 0.
        backend.server.store.first("ys_devices", "deviceSerial", "N55667788").put("owner", "2");
        ActivityController<YingShiCameraActivity> controller = Robolectric.buildActivity(YingShiCameraActivity.class).setup();
        YingShiCameraActivity activity = controller.get();
        View row = row(cameras(activity, 1), 0);
        row.findViewById(R.id.camera_play_btn).performClick();
        row.findViewById(R.id.camera_playback_btn).performClick();
        // Null means neither click started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
