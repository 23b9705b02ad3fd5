/*
 * Covers the monitoring records: the list filtered by a picked date range, one record's waveform
 * with replay and analysis, the doctor's report with its chart and saved image, a report served as
 * an image in a web page, and the report screen's timeout notice. records opens the list from the
 * home screen as the app does. record goes through that path first, then builds the single-record
 * screen from a time string (start and length in seconds) plus a record id. Where an expected
 * value is not a fixed string, it is read back from the Backend rule's store.
 */
package com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.dialog.AnalysisDialog;
import com.example.maodu.R;
import com.obdatia.networkapp.network.HostSetting;
import com.report.MyAnylyReport;
import com.view.RecordWaveformView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Rule
    public Backend backend = new Backend();

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * pick opens a date field's picker, sets the date and confirms it. DatePicker months are
     * zero-based, so month 4 is shown as the fifth month. The looper idle lets the choice reach
     * the range dialog before the next field is picked.
     */
    private static void pick(Dialog dateDialog, int id, int year, int month, int day) {
        dateDialog.findViewById(id).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datapicker_datapicker)).updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The records screen as the module's home opens it, once its first query answered. */
    private RecordAc records() throws Exception {
        DeviceDetect home = DeviceDetectTest.open("13800000001");
        home.findViewById(R.id.home_record).performClick();
        return Robolectric.buildActivity(RecordAc.class, DeviceDetectTest.next(home)).setup().get();
    }

    @Test
    public void recordsOfAPickedDateRangeAreListedAndAnEmptyRangeShowsNone() throws Exception {
        RecordAc records = records();
        // Right after opening, the default query finds nothing and says so with a toast, which
        // leaves the list empty.
        Backend.await(() -> "没有查询的数据！".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = records.findViewById(R.id.record_list);
        assertEquals(0, list.getAdapter().getCount());

        records.findViewById(R.id.record_datacheck).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        pick(dates, R.id.date_startpicker, 2025, 4, 30);
        // The range runs from the end of one month into the next, and both ends appear in the
        // title below.
        pick(dates, R.id.date_endpicker, 2025, 5, 2);
        dates.findViewById(R.id.datapicker_ok).performClick();
        assertEquals("5月30日 至 6月2日 监护记录", text(records, R.id.record_type));
        // The title is set at once; the filtered list fills only after the query answers.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // getView builds the first row so its labels can be read without laying out the list.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("6月1日 09:00:00", ((TextView) row.findViewById(R.id.listcell_time)).getText().toString());
        // The length label is the record's seconds in whole minutes, so 720 s gives 12.
        assertEquals("12分", ((TextView) row.findViewById(R.id.listcell_timelength)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent one = shadowOf(records).getNextStartedActivity();
        assertEquals(RecordLineAc.class.getName(), one.getComponent().getClassName());
        // The record is passed on as its start time and its length in seconds joined by a
        // semicolon, with the id under the key moninorId as spelled.
        assertEquals("2025-06-01 09:00:00;720", one.getStringExtra("time"));
        assertEquals("1001", one.getStringExtra("moninorId"));
    }

    private RecordLineAc record(String id, String time) throws Exception {
        // The list screen is opened only for what that path sets up on the way. The single-record
        // screen is then built from a hand-made intent.
        records();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordLineAc.class).putExtra("time", time).putExtra("moninorId", id);
        return Robolectric.buildActivity(RecordLineAc.class, intent).setup().get();
    }

    @Test
    public void oneRecordShowsItsWaveformReplaysItWithTheBeatAndShowsItsAnalysis() throws Exception {
        RecordLineAc line = record("1001", "2025-06-01 09:00:00;720");
        // The end time is the start plus 720 seconds, twelve minutes later.
        assertEquals("监护时间:6月1日 09:00:00 至 6月1日 09:12:00      监护时长：12分", text(line, R.id.recordline_datainfo));
        RecordWaveformView wave = (RecordWaveformView) ((android.view.ViewGroup) line.findViewById(R.id.recordline_linecontor)).getChildAt(0);
        byte[] stored = Base64.getDecoder().decode((String) backend.server.store.find("md_records", "1001").get("fhr"));
        Backend.await(() -> ReflectionHelpers.getField(wave, "heartRateData") != null);
        // The waveform must hold exactly the bytes stored on the server for this record.
        assertArrayEquals(stored, ReflectionHelpers.getField(wave, "heartRateData"));

        line.findViewById(R.id.recordline_playbtn).performClick();
        // The analysis button is disabled while replay runs and is enabled again once normal view
        // is chosen.
        assertFalse(line.findViewById(R.id.recordline_anylybtn).isClickable());
        // Replay counts as running once playIndex moves past 0 and the beat sound has been played
        // through the view's SoundPool.
        Backend.await(() -> (int) ReflectionHelpers.getField(wave, "playIndex") > 0);
        Backend.await(() -> shadowOf((android.media.SoundPool) ReflectionHelpers.getField(wave, "soundPool")).wasResourcePlayed(R.raw.musictetet));
        line.findViewById(R.id.recordline_normalbtn).performClick();
        assertTrue(line.findViewById(R.id.recordline_anylybtn).isClickable());

        line.findViewById(R.id.recordline_anylybtn).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AnalysisDialog && ShadowDialog.getLatestDialog().isShowing());
        // The expected average reads each byte unsigned and rounds the float mean; for example,
        // bytes 140 and 141 give 140.5, shown as 141.
        int sum = 0;
        for (byte b : stored) {
            sum += b & 0xFF;
        }
        assertEquals(Math.round((float) sum / stored.length) + "", DeviceDetectTest.latestDialogText(R.id.anylydialog_jx));
        // A suspicious record: its score is shown in orange.
        assertEquals("5分", DeviceDetectTest.latestDialogText(R.id.anylydialog_ctgscore));
        assertEquals(Color.rgb(255, 165, 0), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.anylydialog_ctgscore)).getCurrentTextColor());
    }

    @Test
    public void theDoctorsReportIsShownWithItsChartAndSavedAsAnImage() throws Exception {
        RecordLineAc line = record("1002", "2025-06-03 10:30:00;660");
        // For this record the analysis button opens the doctor's report instead of the analysis
        // dialog, passing the id under monitorid.
        line.findViewById(R.id.recordline_anylybtn).performClick();
        Intent intent = DeviceDetectTest.next(line);
        assertEquals("1002", intent.getStringExtra("monitorid"));
        MyAnylyReport report = Robolectric.buildActivity(MyAnylyReport.class, intent).setup().get();
        // The report fields fill in once the report request answers, so the name label is awaited
        // first.
        Backend.await(() -> text(report, R.id.report_name).equals("姓名：李梅"));
        assertEquals("胎心监护反应良好，请按时产检。", text(report, R.id.advice));
        assertEquals("回复时间：2025-06-03 14:00:00", text(report, R.id.hftime));
        assertEquals("正常宫缩: 2次", text(report, R.id.report_zcgs));
        // The chart is added as the only child of the report container.
        assertEquals(1, ((android.view.ViewGroup) report.findViewById(R.id.report_conter)).getChildCount());

        report.findViewById(R.id.save).performClick();
        assertEquals("报告已保存到相册，请注意查看", ShadowToast.getTextOfLatestToast());
        // Saving writes the report as a JPEG named after the record id, under the camera folder of
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/1002.jpg").length() > 0);
    }

    @Test
    public void aReportImageOpensInTheWebPage() throws Exception {
        RecordLineAc line = record("1003", "2025-06-05 08:00:00;120");
        line.findViewById(R.id.recordline_anylybtn).performClick();
        Intent intent = DeviceDetectTest.next(line);
        // This record's report is an image, so the web page is opened with its URL under the
        // service's own host.
        assertEquals("https://service.example/WebService.asmx/Report/1003.jpg", intent.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("监护报告", text(page, com.cyvaza.bbcat.R.id.title_bar_title));
        String image = shadowOf((android.webkit.WebView) page.findViewById(com.cyvaza.bbcat.R.id.webview)).getLastLoadedUrl();
        // The page loads the same path under the host set for tests, so the URL's host is replaced
        // before loading.
        assertEquals(System.getProperty(HostSetting.PROPERTY) + "/WebService.asmx/Report/1003.jpg", image);
        // Reading the image with ImageIO checks that the backend serves a decodable image at that
        // address.
        assertNotNull(javax.imageio.ImageIO.read(new java.net.URL(image)));
    }

    @Test
    public void theReportsTimeoutNoticeCloses() throws Exception {
        // The report screen is built directly against an address where nothing listens, so its
        // request fails.
        System.setProperty(HostSetting.PROPERTY, DeviceDetectTest.deadServer());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAnylyReport.class).putExtra("monitorid", "1002");
        Robolectric.buildActivity(MyAnylyReport.class, intent).setup();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("操作超时，请重新操作！！", DeviceDetectTest.latestDialogText(R.id.mytipdialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.mytipdialog_positivebtn).performClick();
        // Confirming the notice closes it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
