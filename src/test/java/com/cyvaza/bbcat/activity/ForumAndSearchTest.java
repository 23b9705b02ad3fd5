/*
 * Tests the forum search screen and a single forum's post list against the Backend rule's server.
 * open() builds an intent whose extras are its arguments in order under the keys "0", "1" and so
 * on, which is how these activities get their inputs. Results are read from the adapter inside
 * each CustomRecyclerView and polled with Backend.await, since they arrive from the server after
 * setup.
 */
package com.cyvaza.bbcat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.SendCommunityActivity;
import com.cyvaza.bbcat.adapter.DocAdapter;
import com.cyvaza.bbcat.adapter.HomeNewsAdapter;
import com.cyvaza.bbcat.widget.TagCloudLayout;
import com.obdatia.networkapp.widget.CustomRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumAndSearchTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * For example, open(DietitianActivity.class, "63", "育儿交流") puts "63" under "0" and the title
     * under "1"; an argument that is not Serializable fails the cast with a ClassCastException.
     */
    static Intent open(Class<?> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i++) {
            intent.putExtra(String.valueOf(i), (java.io.Serializable) extras[i]);
        }
        return intent;
    }

    @Test
    public void searchShowsHotTagsAndFindsForumsByTheTypedWordOrATag() throws Exception {
        // The two doubles are autoboxed to Double, which is Serializable, and arrive as extras "0"
        // and "1".
        final DocSearchActivity search = Robolectric.buildActivity(DocSearchActivity.class, open(DocSearchActivity.class, 30.5d, 114.3d)).setup().get();
        final TagCloudLayout tags = search.findViewById(R.id.tagcontainer);
        final DocAdapter results = (DocAdapter) ((CustomRecyclerView) search.findViewById(R.id.ultimate_recycler_view)).mRecyclerView.getAdapter();
        // Three hot tags and three forums are expected before anything is typed.
        Backend.await(() -> tags.getChildCount() == 3 && results.getAdapterItemCount() == 3);

        // The first search runs with the empty box: every forum.
        ((EditText) search.findViewById(R.id.et_search)).setText(" 孕 ");
        search.findViewById(R.id.iv_search).performClick();
        Backend.await(() -> results.getAdapterItemCount() == 2);
        assertEquals("备孕交流", results.getItem(0).getTitle());

        // Tapping a tag copies its text into the search box and searches with it, which finds only
        // forum "63".
        tags.getChildAt(0).performClick();
        assertEquals("育儿", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        Backend.await(() -> results.getAdapterItemCount() == 1);
        assertEquals("63", results.getItem(0).getId());
    }

    @Test
    public void forumListsItsPostsAndPlusOpensTheComposer() throws Exception {
        final DietitianActivity forum = Robolectric.buildActivity(DietitianActivity.class, open(DietitianActivity.class, "63", "育儿交流")).setup().get();
        assertEquals("育儿交流", ((TextView) forum.findViewById(R.id.title_bar_title)).getText().toString());
        final HomeNewsAdapter posts = (HomeNewsAdapter) ((CustomRecyclerView) forum.findViewById(R.id.home_list)).mRecyclerView.getAdapter();
        Backend.await(() -> posts.getAdapterItemCount() == 1);
        assertEquals("八个月宝宝辅食怎么加？", posts.getItem(0).getTitle());

        forum.findViewById(R.id.btn_add).performClick();
        // The plus button must pass the forum id on to the composer under extra "0".
        Intent compose = shadowOf(forum).getNextStartedActivity();
        assertEquals(SendCommunityActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("63", compose.getSerializableExtra("0"));

        // Forums 64 and 65 take no posts; an unreachable server shows the no-network line.
        backend.server.stop();
        DietitianActivity closed = Robolectric.buildActivity(DietitianActivity.class, open(DietitianActivity.class, "64", "专家")).setup().get();
        // The hidden plus button is checked right after setup, with the server already stopped, so
        // it cannot depend on a server reply.
        assertEquals(View.GONE, closed.findViewById(R.id.btn_add).getVisibility());
        final View noNet = closed.findViewById(R.id.tv_no_net);
        Backend.await(() -> noNet.getVisibility() == View.VISIBLE);
    }
}
