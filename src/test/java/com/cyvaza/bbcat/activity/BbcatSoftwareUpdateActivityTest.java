/*
 * Runs the update download end to end. BbcatUpdateService is set up by hand and registered, so the
 * activity's bind reaches the instance the test polls. The update button starts the download from
 * the URL extra. The test waits on the service's state and progress, then reads the stored file
 * from external storage. External storage is marked mounted before anything starts, so the
 * download has a place to write.
 */
package com.cyvaza.bbcat.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.service.BbcatUpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BbcatSoftwareUpdateActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void updateDownloadsTheApkWithProgressStoresItAndRefusesAForeignSignature() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final BbcatUpdateService service = Robolectric.setupService(BbcatUpdateService.class);
        // Maps the service's component to this binder, so the bind made by the activity is served
        // by the same instance whose state is polled below.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BbcatUpdateService.class), service.onBind(null));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbcatSoftwareUpdateActivity.class);
        intent.putExtra("m_update_desc", "修复了一些问题");
        intent.putExtra("m_update_url", "http://v2.app.example/download/bbcat.apk");
        final BbcatSoftwareUpdateActivity activity = Robolectric.buildActivity(BbcatSoftwareUpdateActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnUpdate).performClick();
        // The progress bar is looked up only after the click, so its appearance is awaited rather
        // than assumed.
        Backend.await(() -> activity.findViewById(R.id.progressbar_updown) != null);

        // Waits for state 3, then checks both that progress passed 50 and that the whole file is
        // on disk.
        Backend.await(() -> service.HCUpdateState() == 3);
        assertTrue(service.HCUpdateProgress() > 50);
        File apk = new File(Environment.getExternalStorageDirectory(), "bbcat/bbcat.apk");
        byte[] stored = Files.readAllBytes(apk.toPath());
        // 64 × 1024 = 65 536 bytes must be stored, and byte 200 holding the value 200 shows the
        // content itself, not just the size, reached the file.
        assertEquals(64 * 1024, stored.length);
        assertEquals((byte) 200, stored[200]);
        // The stand-in's package is not signed like the app, so it is not installed.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // After the install is refused the activity closes itself, which is awaited since it
        // follows the download asynchronously.
        Backend.await(activity::isFinishing);
    }
}
