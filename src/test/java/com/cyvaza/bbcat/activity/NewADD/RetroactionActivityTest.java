/*
 * Submits the feedback form twice: once empty, expecting the refusal toast, then with a
 * description, expecting the screen to close and the server's "feedback" table to hold the new
 * row. The refused click must add no row, since exactly one row is found at the end.
 */
package com.cyvaza.bbcat.activity.NewADD;

import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetroactionActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void typedFeedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        final RetroactionActivity activity = Robolectric.buildActivity(RetroactionActivity.class).setup().get();
        TextView upload = activity.findViewById(R.id.tv_upload);
        EditText desc = activity.findViewById(R.id.et_desc);
        ((EditText) activity.findViewById(R.id.tv_phoneType2)).setText("P30");

        upload.performClick();
        // The refusal is read right after the click without waiting, so the check on the empty
        // description happens before any request.
        assertEquals("问题具体描述不能为空", ShadowToast.getTextOfLatestToast());

        desc.setText("打开就闪退");
        upload.performClick();
        Backend.await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Reads the server's stored rows directly, checking the typed description and model and
        // the app version sent along with them.
        List<Map<String, Object>> feedback = backend.server.store.table("feedback");
        assertEquals(1, feedback.size());
        assertEquals("打开就闪退", feedback.get(0).get("info"));
        assertEquals("P30", feedback.get(0).get("model"));
        assertEquals("1.0", feedback.get(0).get("app_version"));
    }
}
