package com.cyvaza.bbcat.activity.photo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cyvaza.bbcat.activity.photo.MyPhotoActivityTest.login;
import static com.cyvaza.bbcat.activity.photo.MyPhotoActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static String text(PhotoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void entryOpenedFromTheTimelineShowsItsDayAndPicturesAndDeletesAfterConfirming() throws Exception {
        login(backend, "1");
        MyPhotoActivity home = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        final RecyclerView list = home.findViewById(R.id.photo_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.ll_item).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("p12", open.getStringExtra("id"));
        assertEquals(2, open.getIntExtra("mode", 0));

        final PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, open).setup().get();
        Backend.await(() -> "2026-05-22".equals(text(activity, R.id.tv_date)));
        assertEquals("宝宝2个月14天", text(activity, R.id.tv_time));
        assertEquals("第一次站起来", text(activity, R.id.des_txt));
        ListView body = activity.findViewById(R.id.list_view);
        assertEquals(3, body.getAdapter().getCount());

        activity.findViewById(R.id.title_bar_share).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = confirm.getContentView();
        assertEquals("确定要删除吗？删除后不可恢复", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        view.findViewById(R.id.tv_ok).performClick();
        Backend.await(activity::isFinishing);
        assertNull(backend.server.store.find("albums", "p12"));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("2026-05-15", row(list, 0, R.id.tv_date));
    }
}
