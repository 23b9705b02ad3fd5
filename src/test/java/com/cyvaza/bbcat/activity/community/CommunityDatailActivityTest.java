/*
 * Tests the post detail screen, opened with a post id in extra "0", and supplies the open,
 * comments, comment and text helpers that the comment-detail tests reuse. The screen lists
 * comments in a ListView with headers and footers, so the helpers offset row positions by the
 * header count. The tests cover loading, sorting and tab filtering, and a comment with a picture
 * chosen through the image selector. They also cover liking, collecting, following and reporting,
 * checked against backend store tables, and loading a second page by dragging at the end of the
 * list.
 */
package com.cyvaza.bbcat.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.RefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import multi_image_selector.MultiImageSelectorActivity;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommunityDatailActivityTest {

    @Rule
    public Backend backend = new Backend();

    static CommunityDatailActivity open(String id) {
        // setup takes the screen through create, start and resume, so its loading has already
        // begun when the activity is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDatailActivity.class).putExtra("0", id);
        return Robolectric.buildActivity(CommunityDatailActivity.class, intent).setup().get();
    }

    static int comments(ListView list) {
        // Example: an adapter count of 6 with 1 header and 2 footers gives 3 comments.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String comment(ListView list, int i) {
        // Comment i is at adapter position headers + i; a null convertView builds a fresh row
        // without any layout.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((TextView) row.findViewById(R.id.square_hot_item_content)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void postShowsItsHeaderPicturesAndCommentsSortedAndFiltered() throws Exception {
        final CommunityDatailActivity activity = open("p1");
        final View root = activity.getWindow().getDecorView();
        final ListView list = activity.findViewById(R.id.rv_square_detail_content);
        // Waits for both the comment rows and the post title, so that the header fields read below
        // are filled.
        Backend.await(() -> comments(list) == 3 && "八个月宝宝辅食怎么加？".equals(text(root, R.id.content_title_txt)));
        assertEquals("糖糖妈", text(root, R.id.user_name_txt));
        // The picture container holds two child views for this post.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_square_detail_contentimg)).getChildCount());
        assertEquals("先从米粉开始，一次一种。", comment(list, 0));

        activity.findViewById(R.id.sort_txt).performClick();
        // The sort menu is a PopupWindow, found through the application shadow's latest popup.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.hot_txt).performClick();
        // Sorting by hot moves a different comment to the top.
        Backend.await(() -> "蛋黄要少量开始，注意过敏。".equals(comment(list, 0)));

        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(2).select();
        Backend.await(() -> comments(list) == 1);
        assertEquals("谢谢大家，我家宝宝爱吃南瓜泥", comment(list, 0));
    }

    @Test
    public void commentWithAPictureIsUploadedStoredAndListed() throws Exception {
        // Signed in as c3, so the new comment is stored under that uid.
        Session.login(backend, "c3");
        final CommunityDatailActivity activity = open("p1");
        final ListView list = activity.findViewById(R.id.rv_square_detail_content);
        Backend.await(() -> comments(list) == 3);

        // image_add reveals the picture chooser; measuring and laying it out gives it child views
        // so that slot 0 can be clicked.
        activity.findViewById(R.id.image_add).performClick();
        RecyclerView choose = activity.findViewById(R.id.rv_comment_choose_img);
        choose.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        choose.layout(0, 0, 1080, 400);
        choose.getChildAt(0).findViewById(R.id.img_choose).performClick();
        // The picker is started for a result, so the shadow records the request and the result
        // below is delivered to that same request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 800 by 600 PNG is written to the cache directory so that the upload has a
            // readable file.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        // select_result carries the chosen paths; one path makes the counter read "1".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tv_add_count));

        ((EditText) activity.findViewById(R.id.editText)).setText("南瓜泥看起来不错");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> comments(list) == 4);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment is the fourth row, index 3, after the three loaded ones.
        assertEquals("南瓜泥看起来不错", comment(list, 3));
        List<Map<String, Object>> mine = backend.server.store.where("comments", "uid", "c3");
        // c3 ends with two comments in the store, and the new one is the second.
        assertEquals(2, mine.size());
        List<?> pictures = (List<?>) mine.get(1).get("pictures");
        assertEquals(1, pictures.size());
        // The stored picture is a server upload path, not the local file path.
        assertTrue(((String) pictures.get(0)).contains("/static/upload/"));
    }

    @Test
    public void likeCollectFollowAndReportThePostAndAComment() throws Exception {
        Session.login(backend, "c3");
        final CommunityDatailActivity activity = open("p1");
        final View root = activity.getWindow().getDecorView();
        final ListView list = activity.findViewById(R.id.rv_square_detail_content);
        // Waiting for "0" first proves that the count had loaded, so the "1" below comes from the
        // click.
        Backend.await(() -> comments(list) == 3 && "0".equals(text(root, R.id.praise_num_txt)));

        activity.findViewById(R.id.praise_icon).performClick();
        Backend.await(() -> "1".equals(text(root, R.id.praise_num_txt)));
        assertEquals(1, backend.server.store.where("post_likes", "news_id", "p1").size());

        final ImageView collect = activity.findViewById(R.id.collect_icon);
        collect.performClick();
        // The collected state is read from the drawable's source resource; a second click removes
        // the favorite row again.
        Backend.await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect_press);
        assertEquals(1, backend.server.store.where("favorites", "uid", "c3").size());
        collect.performClick();
        Backend.await(() -> backend.server.store.where("favorites", "uid", "c3").isEmpty());

        root.findViewById(R.id.guanzu_txt).performClick();
        // The follow button's text flips, and a follows row from c3 to c1, the post's author, is
        // stored.
        Backend.await(() -> "取消关注".equals(text(root, R.id.guanzu_txt)));
        assertEquals("c1", backend.server.store.first("follows", "uid", "c3").get("to_uid"));

        activity.findViewById(R.id.title_right_txt).performClick();
        // The title's right button opens a report dialog whose report_layout lists reasons as
        // TextViews.
        LinearLayout reasons = ShadowDialog.getLatestDialog().findViewById(R.id.report_layout);
        assertEquals("垃圾广告", ((TextView) reasons.getChildAt(0)).getText().toString());
        reasons.getChildAt(0).performClick();
        Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // The long-click listener is called directly at headers + 2, which is the third comment.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 2, 0);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.report_layout)).getChildAt(2).performClick();
        // Both reports are awaited by count before they are read.
        Backend.await(() -> backend.server.store.table("reports").size() == 2);
        List<Map<String, Object>> reports = backend.server.store.table("reports");
        // The post report has type "1" and record p1; the comment report has type "2" and record
        // k3, and the third reason, child index 2, is stored as "3".
        assertEquals("1", reports.get(0).get("type"));
        assertEquals("p1", reports.get(0).get("record_id"));
        assertEquals("2", reports.get(1).get("type"));
        assertEquals("k3", reports.get(1).get("record_id"));
        assertEquals("3", reports.get(1).get("reason"));
    }

    @Test
    public void draggingUpAtTheEndLoadsTheNextPageOfComments() throws Exception {
        // Nine extra comments, floors 4 through 12, join the three existing ones for 12 in total.
        for (int i = 4; i <= 12; i++) {
            Map<String, Object> c = new java.util.LinkedHashMap<>();
            c.put("news_id", "p1");
            c.put("uid", "c2");
            c.put("pid", "0");
            c.put("floor", String.valueOf(i));
            c.put("content", "第" + i + "楼");
            c.put("pictures", new ArrayList<String>());
            c.put("create_time", "2026-12-02 10:00");
            backend.server.store.insert("comments", c);
        }
        final CommunityDatailActivity activity = open("p1");
        final RefreshListView list = activity.findViewById(R.id.rv_square_detail_content);
        // The first load shows 10 of the 12, so two are left for the next page.
        Backend.await(() -> comments(list) == 10);

        // A tall screen: the last comment is in view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // At 8000 px tall every loaded row is laid out, so the last one is in view.
        list.layout(0, 0, 1080, 8000);
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN at y 1200 then MOVE to y 600 drags the list up by 600 px within 30 ms.
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 1200, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_MOVE, 500, 600, 0));
        // No real scrolling happens here, so the scroll callbacks are called directly; the idle
        // state at the end of the list triggers the load.
        list.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.await(() -> comments(list) == 12);
        // The last row, index 11, is floor 12, so the second page was appended in order.
        assertEquals("第12楼", comment(list, 11));
    }
}
