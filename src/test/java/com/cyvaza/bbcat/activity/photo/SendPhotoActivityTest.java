/*
 * Covers publishing from the timeline, where the publish popup starts either the gallery picker or
 * the video recorder. The chosen activity's result is handed back to MyPhotoActivity with
 * receiveResult, and the Intent it then starts builds SendPhotoActivity. The photo test writes two
 * PNGs, picks both and removes one, reopens the picker, sets a date and text, publishes, and
 * checks the albums store and the refreshed timeline. The video test registers frame size
 * metadata, takes the recorder's first file, waits for a row in the videos table and for the
 * progress dialog to close, then publishes and checks the stored address and the play Intent. The
 * last test builds the Intent itself with eight photos and counts add tiles after one deletion.
 */
package com.cyvaza.bbcat.activity.photo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import recorder.VideoRecorderActivity;

import static com.cyvaza.bbcat.activity.photo.MyPhotoActivityTest.login;
import static com.cyvaza.bbcat.activity.photo.MyPhotoActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendPhotoActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** The timeline, logged in as user 1, with its first page loaded. */
    private static MyPhotoActivity timeline() throws Exception {
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.photo_list);
        // This helper does not log in; each caller calls login first, otherwise the count of 11
        // may never be reached.
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        return activity;
    }

    /** Taps the publish button and the popup's item {@code id}; the activity started for a result. */
    private static Intent publishMenu(MyPhotoActivity activity, int id) {
        // The popup item id is tv_photo or tv_video in these tests. The started Intent is returned
        // so the caller can build that activity and later route its result back.
        activity.findViewById(R.id.editor_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(id).performClick();
        // Null comes back if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView listOf(Activity activity) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The content root's first child is either the list itself or a group whose child at index
        // 1 is the list; any other shape fails on the cast.
        return view instanceof ListView ? (ListView) view : (ListView) ((ViewGroup) view).getChildAt(1);
    }

    private static File file(String dir, String name) throws Exception {
        // Goes under the public external storage directory of the given type. The mkdirs result is
        // ignored, so a folder that already exists is fine.
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 40 PNG is written even when the name ends in .mp4, and an existing file of
            // that name is overwritten.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void photosPickedFromThePopupAreUploadedAndPublishedOnTheChosenDay() throws Exception {
        login(backend, "1");
        file(Environment.DIRECTORY_PICTURES, "a.png");
        file(Environment.DIRECTORY_PICTURES, "b.png");
        MyPhotoActivity home = timeline();
        Intent pick = publishMenu(home, R.id.tv_photo);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        ListView photos = listOf(picker);
        // performItemClick takes a null view, the position and the id, selecting list positions 0
        // and 1.
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 1);
        // Picker items are cast to String; the tiles later carry these same strings as tags.
        String first = (String) photos.getAdapter().getItem(0);
        String second = (String) photos.getAdapter().getItem(1);
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // Separately built activities do not pass results to each other, so the picker's code and
        // Intent are delivered to the timeline by hand. That delivery makes the timeline start
        // SendPhotoActivity.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent send = shadowOf(home).getNextStartedActivity();

        SendPhotoActivity activity = Robolectric.buildActivity(SendPhotoActivity.class, send).setup().get();
        final ViewGroup pics = activity.findViewById(R.id.fl_pics);
        // Three tiles means two photos plus one add tile.
        Backend.await(() -> pics.getChildCount() == 3);
        for (int i = 0; i < 2; i++) {
            // Tiles are tagged with the picked item, so only the tile tagged with the second photo
            // is deleted.
            if (second.equals(pics.getChildAt(i).getTag())) {
                pics.getChildAt(i).findViewById(R.id.iv_delete).performClick();
            }
        }
        // The picker opened again leaves out the photo still there, not the deleted one.
        pics.getChildAt(1).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        ListView left = listOf(Robolectric.buildActivity(PhotoSelectActivity.class, again).setup().get());
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            offered.add(left.getAdapter().getItem(i));
        }
        assertTrue(offered.contains(second));
        assertFalse(offered.contains(first));

        activity.findViewById(R.id.rl_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 5 is June, and the stored day is later expected
        // as 2026-6-1 without zero padding.
        date.updateDate(2026, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling flushes anything posted by the dialog's positive button before the fields are
        // filled and published.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_title)).setText("六月");
        ((EditText) activity.findViewById(R.id.et_content)).setText("去看海");
        activity.findViewById(R.id.tv_publish).performClick();
        Backend.await(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> entry = backend.server.store.first("albums", "description", "去看海");
        // The three values are joined with "|" so one assertion covers them: unpadded day, title,
        // and type 2 for photos, where the video test expects 1.
        assertEquals("2026-6-1|六月|2", entry.get("publish_time") + "|" + entry.get("title") + "|" + entry.get("type"));
        // A single uploaded path is expected, since only one photo is left after the deletion.
        assertEquals(1, ((List<?>) entry.get("path")).size());
        final RecyclerView list = home.findViewById(R.id.photo_list);
        // The timeline activity kept from the start must come to show the new entry at row 0.
        Backend.await(() -> row(list, 0, R.id.tv_des).equals("去看海"));
        assertEquals("2026-6-1|宝宝2个月24天", row(list, 0, R.id.tv_date, R.id.tv_time));
    }

    @Test
    public void aRecordedVideoIsTranscodedUploadedThroughQiniuAndPublished() throws Exception {
        login(backend, "1");
        File video = file(Environment.DIRECTORY_MOVIES, "first_steps.mp4");
        // Width 640 and height 480 are registered under the file's path, so the shadow retriever
        // returns them for this file only.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        MyPhotoActivity home = timeline();
        Intent record = publishMenu(home, R.id.tv_video);
        assertEquals(VideoRecorderActivity.class.getName(), record.getComponent().getClassName());
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, record).setup().get();
        // Position 0 of the recorder's list is selected, and the recorder's result is routed back
        // the same way as the picker's.
        listOf(recorder).performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(video.getPath(), send.getStringExtra("videoPath"));

        SendPhotoActivity activity = Robolectric.buildActivity(SendPhotoActivity.class, send).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("会走路了");
        // Publishing waits for two things: a stored row in videos, and the latest dialog no longer
        // showing.
        Backend.await(() -> !backend.server.store.table("videos").isEmpty());
        // The "视频压缩中..." dialog closes once the upload is saved.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.tv_publish).performClick();
        Backend.await(activity::isFinishing);
        Map<String, Object> entry = backend.server.store.first("albums", "description", "会走路了");
        assertEquals("1", entry.get("type"));
        String url = (String) entry.get("video");
        // The stored address must end with /static/video/ followed by the id of the first videos
        // row and .mp4, linking the album entry to the upload.
        assertTrue(url.endsWith("/static/video/" + backend.server.store.table("videos").get(0).get("id") + ".mp4"));

        ViewGroup pics = activity.findViewById(R.id.fl_pics);
        // Tile 0's play icon must start a player whose file_path extra is the local file, not the
        // uploaded address.
        pics.getChildAt(0).findViewById(R.id.playImageView).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(video.getPath(), play.getStringExtra("file_path"));
    }

    @Test
    public void deletingOneOfEightPhotosKeepsASingleAddTile() throws Exception {
        login(backend, "1");
        List<PhotoInfo> picked = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            PhotoInfo photo = new PhotoInfo();
            photo.setPhotoPath(file(Environment.DIRECTORY_PICTURES, "p" + i + ".png").getPath());
            picked.add(photo);
        }
        // As MyPhotoActivity starts it with the gallery's pick.
        Intent send = new Intent(RuntimeEnvironment.getApplication(), SendPhotoActivity.class).putExtra("PicturePath", (Serializable) picked);
        SendPhotoActivity activity = Robolectric.buildActivity(SendPhotoActivity.class, send).setup().get();
        final ViewGroup pics = activity.findViewById(R.id.fl_pics);
        // Nine tiles means eight photos plus one add tile.
        Backend.await(() -> pics.getChildCount() == 9);

        pics.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        int addTiles = 0;
        for (int i = 0; i < pics.getChildCount(); i++) {
            // Photo tiles carry a tag and add tiles carry none, so a null tag counts one add tile.
            // After deleting one of eight, 7 photos plus exactly 1 add tile gives 8 children.
            addTiles += pics.getChildAt(i).getTag() == null ? 1 : 0;
        }
        assertEquals(1, addTiles);
        assertEquals(8, pics.getChildCount());
    }
}
