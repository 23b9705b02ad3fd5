/*
 * Robolectric tests for signed-in account pages (follows and messages) and for three screens that
 * load server pages into a WebView. Each list test logs in through AccountTest's helpers and waits
 * for the login toast before starting its screen. It then waits on the Backend rule until the
 * adapter holds the expected rows. The list helper reaches the RecyclerView inside the project's
 * CustomRecyclerView through its mRecyclerView field, so adapters and scrolling can be driven
 * directly.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.FollowAdapter;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.widget.CustomRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyvaza.bbcat.activity.loginandregister.AccountTest.login;
import static com.cyvaza.bbcat.activity.loginandregister.AccountTest.start;
import static com.cyvaza.bbcat.activity.loginandregister.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Rule
    public Backend backend = new Backend();

    static RecyclerView list(CustomRecyclerView view) {
        return view.mRecyclerView;
    }

    @Test
    public void myFollowsListsTenAPageAndTheRestOnScroll() throws Exception {
        login("13800000001", "123456");
        toast("登录成功");
        MyFollowActivity follows = start(MyFollowActivity.class);
        CustomRecyclerView view = follows.findViewById(R.id.follow_list);
        final FollowAdapter adapter = (FollowAdapter) list(view).getAdapter();
        // The first load brings one page of ten. canLoadMore stays true while more can follow.
        Backend.await(() -> adapter.getAdapterItemCount() == 10);
        assertEquals("豆豆妈", adapter.getItem(0).getNickname());
        assertTrue(view.canLoadMore());

        // Scrolling far past the end asks for the next page. That page holds one follow, 11 in
        // all, after which loading more is switched off.
        list(view).scrollBy(0, 10000);
        Backend.await(() -> adapter.getAdapterItemCount() == 11);
        assertEquals("球球妈", adapter.getItem(10).getNickname());
        assertTrue(!view.canLoadMore());
    }

    @Test
    public void myMessagesListTheUsersMessagesAndARowOpensItsLink() throws Exception {
        login("13800000001", "123456");
        toast("登录成功");
        MyMessageActivity messages = start(MyMessageActivity.class);
        final RecyclerView rows = list((CustomRecyclerView) messages.findViewById(R.id.message_list));
        Backend.await(() -> rows.getAdapter().getItemCount() == 4);
        // A holder is created and bound by hand (view type 0, position 1) instead of laying the
        // list out.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 1);
        assertEquals("宝宝疫苗接种提醒：乙肝疫苗第二针", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        row.itemView.findViewById(R.id.rl_item).performClick();
        // The row's link reaches BbcatWebViewActivity as a serializable extra under the key "0".
        android.content.Intent web = shadowOf(messages).getNextStartedActivity();
        assertEquals(BbcatWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://v2.app.example/news/msg?id=m2", web.getSerializableExtra("0"));

        // A user with no messages sees the empty view, whichever phone the request names.
        login("13800000002", "123456");
        toast("登录成功");
        new SpUtil(messages, "sp_bbcat").setValue("bbcat_phone", "13800000001");
        MyMessageActivity none = start(MyMessageActivity.class);
        Backend.await(() -> none.findViewById(R.id.ll_nodate).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aboutPrivacyAndCustomerServiceLoadTheirPagesFromTheServer() throws Exception {
        // Each title and path pair lines up by index with the screens array below.
        String[][] pages = {{"关于我们", "/news/user/center"}, {"隐私政策", "/news/user/protocol"}, {"客服助手", "/news/user/CustomerServiceAssistant"}};
        Class<?>[] screens = {AboutBuBuMaoActivity.class, AppProtocolActivity.class, CustomerServiceAssistantActivity.class};
        for (int i = 0; i < pages.length; i++) {
            // asSubclass lets start's Activity bound accept a Class<?> from the array.
            android.app.Activity page = start(screens[i].asSubclass(android.app.Activity.class));
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.tv_bar_title)).getText().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            // Each page URL is the host from the HostSetting.PROPERTY system property followed by
            // the page path.
            assertEquals(System.getProperty(HostSetting.PROPERTY) + pages[i][1], url);
            assertTrue(Backend.answer(url).contains(pages[i][0]));
        }
    }
}
