/*
 * Covers sharing one camera with a phone number. The list screen, opened with the device serial in
 * extra "0", starts the share screen. A valid, registered number is sent, after which the share
 * screen finishes. A fresh list then shows one row, which a touch followed by its delete button
 * removes from the "ys_shares" table. The second test checks that a malformed number is refused on
 * the click itself, while an unregistered one is refused with the server's message and the screen
 * stays open.
 */
package com.cyvaza.bbcat.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.ezopen.scan.CamShareListActivity;
import com.cyvaza.bbcat.ezopen.scan.ScanShareActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Both screens read the serial from extra "0"; no component is set, so the intent only carries
     * data.
     */
    static Intent shareList(String serial) {
        return new Intent().putExtra("0", serial);
    }

    @Test
    public void shareWithAPhoneNumberListItAndRemoveIt() throws Exception {
        CamerasTest.login(backend, "1");
        final Activity list = Robolectric.buildActivity(CamShareListActivity.class, shareList("D12345678")).setup().get();
        // Waiting for the empty layout ensures the first load has finished before the share button
        // is pressed.
        Backend.await(() -> list.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.title_bar_share).performClick();
        Intent intent = CamerasTest.next(list);
        assertEquals(ScanShareActivity.class.getName(), intent.getComponent().getClassName());
        final Activity share = Robolectric.buildActivity(ScanShareActivity.class, intent).setup().get();
        ((TextView) share.findViewById(R.id.edt_phone_num)).setText("13800000002");
        share.findViewById(R.id.share_btn).performClick();
        Backend.await(share::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // A new list instance is built so that it loads the share just written.
        final Activity again = Robolectric.buildActivity(CamShareListActivity.class, shareList("D12345678")).setup().get();
        final RecyclerView rows = again.findViewById(R.id.item_remove_recycleview);
        Backend.await(() -> rows.getAdapter().getItemCount() == 1);
        // A RecyclerView has no child views until it is measured and laid out; 1080 by 1920 gives
        // it room for the row fetched below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("豆豆妈", ((TextView) row.findViewById(R.id.user_name)).getText().toString());

        // A touch on the row arms its delete button, as the swipe that reveals it does.
        long now = SystemClock.uptimeMillis();
        // The event at x 100, y 10 falls inside the first row, which starts at the top of the
        // laid-out list.
        rows.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        row.findViewById(R.id.item_delete).performClick();
        Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Backend.await(() -> again.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(backend.server.store.where("ys_shares", "dev", "D12345678").isEmpty());
    }

    @Test
    public void aWrongOrUnknownNumberIsRefusedWithItsMessage() throws Exception {
        CamerasTest.login(backend, "1");
        Activity share = Robolectric.buildActivity(ScanShareActivity.class, shareList("D12345678")).setup().get();
        TextView phone = share.findViewById(R.id.edt_phone_num);
        phone.setText("1380000");
        share.findViewById(R.id.share_btn).performClick();
        // "1380000" has only 7 digits; the toast is checked without waiting, so this refusal
        // happens on the click itself.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13900000000");
        share.findViewById(R.id.share_btn).performClick();
        // An 11-digit number passes the local check, so this refusal has to come back from the
        // server.
        Backend.await(() -> "该手机号还没有注册".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open so that the number can be corrected.
        assertTrue(!share.isFinishing());
    }
}
