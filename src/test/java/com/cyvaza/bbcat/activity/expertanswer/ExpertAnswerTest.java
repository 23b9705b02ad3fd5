/*
 * Exercises the expert question-and-answer screens against the test backend. It covers the main
 * screen's experts tab, an expert's page, asking a paid question with a picture, paying to listen
 * in to an answer, the question page, the personal centre with its question and listen lists, and
 * audio playback. login seeds a user row and writes the matching uid and token into sp_bbcat, so
 * the screens see a signed-in user. Started intents are caught with next and pay sheets are
 * confirmed with payInSheet. Results are checked both on screen and in the backend store.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.ExpertAdapter;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.fragment.ExpertFragment;
import com.cyvaza.bbcat.method.PayMethod;
import com.cyvaza.bbcat.widget.FlowLayout;
import com.obdatia.networkapp.utils.GsonTools;
import com.cyvaza.bbcat.fragment.HotQuestionFragment;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpertAnswerTest {

    @Rule
    public Backend backend = new Backend();

    /** A signed-in user, as login leaves it: the session on the server and in "sp_bbcat". */
    private String login() {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("nickname", "小红妈妈");
        user.put("token", "t-1");
        // The store assigns the id on insert. It is read back and used as the uid everywhere else,
        // so the preferences and the tests' uid assertions match.
        String uid = (String) backend.server.store.insert("users", user).get("id");
        // commit writes synchronously, so the session is in place before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE).edit()
                .putString("bbcat_uid", uid).putString("bbcat_token", "t-1").commit();
        return uid;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null one is kept
        // in the one-element array. A lambda cannot assign a local variable.
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the pay button of the pay sheet that is showing. */
    private static void payInSheet() {
        // Uses the latest dialog Robolectric recorded and fails unless it is showing, so the tap
        // never lands on a dismissed sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ask_btn).performClick();
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void expertsTabListsExpertsAndHotQuestionsAndPlaysAFreeAnswer() throws Exception {
        // The controller is kept so the activity can be destroyed at the end of the test.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // The experts list exists only after tv_tab2 is clicked. The await therefore first checks
        // that the view is a RecyclerView before asking for its 11 rows.
        main.findViewById(R.id.tv_tab2).performClick();
        Backend.await(() -> main.findViewById(R.id.recycleview) instanceof RecyclerView
                && ((RecyclerView) main.findViewById(R.id.recycleview)).getAdapter().getItemCount() == 11);
        RecyclerView experts = main.findViewById(R.id.recycleview);
        // findViewHolderForAdapterPosition returns only laid-out rows, so row 0 has to be on
        // screen after setup.
        View first = experts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("王丽", text(first, R.id.name_txt));
        assertEquals("¥10", text(first, R.id.price_txt));
        assertEquals("4条回复", text(first, R.id.replay_txt));

        main.findViewById(R.id.tv_hot_question).performClick();
        idle();
        HotQuestionFragment hot = null;
        // The hot questions page is the second child of ExpertFragment, which is itself a child of
        // one of the main screen's fragments. The two loops walk down both levels of child
        // fragment managers. hot stays null if no ExpertFragment is found.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof ExpertFragment) {
                    hot = (HotQuestionFragment) page.getChildFragmentManager().getFragments().get(1);
                }
            }
        }
        final ListView questions = hot.getView().findViewById(R.id.recycleview);
        Backend.await(() -> questions.getAdapter().getCount() >= 6);
        // Position 5 is bound with no convertView, giving a standalone row whose tip must mark a
        // free answer.
        View row = questions.getAdapter().getView(5, null, questions);
        assertEquals("限时免费听", text(row, R.id.play_tip_txt));
        // The answer's URL is built from the bbcat.server system property. It is registered with a
        // 30000 ms duration and a 0 ms preparation delay, so preparing finishes as soon as the
        // looper runs.
        String url = System.getProperty("bbcat.server") + "/static/audio/answer1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        row.findViewById(R.id.bubble).performClick();
        idle();
        // The same row view that was clicked now shows the pause prompt, so playback started.
        assertEquals("点击暂停", text(row, R.id.play_tip_txt));
        // The URL is also fetched directly, and the content type the server sends must be
        // audio/x-wav.
        assertEquals("audio/x-wav", new java.net.URL(url).openConnection().getContentType());
        // Close the main screen: its service tab leaves EventBus.
        controller.destroy();
    }

    @Test
    public void aSecondMainScreenListsTheExpertsInItsOwnServiceTab() throws Exception {
        // Two MainActivity instances are alive at once. The second must still fill its own experts
        // list with 11 rows while the first exists.
        org.robolectric.android.controller.ActivityController<MainActivity> first =
                Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.tv_tab2).performClick();
        idle();
        // A second main screen, e.g. opened from a notification while the first is still there.
        org.robolectric.android.controller.ActivityController<MainActivity> second =
                Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = second.get();
        main.findViewById(R.id.tv_tab2).performClick();
        Backend.await(() -> main.findViewById(R.id.recycleview) instanceof RecyclerView
                && ((RecyclerView) main.findViewById(R.id.recycleview)).getAdapter().getItemCount() == 11);
        second.destroy();
        first.destroy();
    }

    @Test
    public void expertPageShowsTheDoctorAndTheAnsweredQuestions() throws Exception {
        // Extra "0" carries the expert id. Id 1 is an expert who can be asked; id 2 further down
        // is one whose quota is full.
        final Activity page = Robolectric.buildActivity(ExpertDetailActivity.class,
                new Intent().putExtra("0", "1")).setup().get();
        final ListView list = page.findViewById(R.id.list_view);
        // The await needs both the header count and at least five list entries, so the profile and
        // the question list have both arrived.
        Backend.await(() -> "( 4条 )".equals(text(page, R.id.ask_unm_txt)) && list.getAdapter().getCount() >= 5);
        assertEquals("王丽", text(page, R.id.tv_name));
        assertEquals("市妇幼保健院", text(page, R.id.tv_subject));
        assertEquals("立即提问( ¥10)", text(page, R.id.ask_btn));
        // Clicking list position 1 must start the question screen with question id "4" in extra
        // "0".
        list.performItemClick(null, 1, 0);
        assertEquals("4", next(page).getStringExtra("0"));

        // A doctor whose quota is full cannot be asked.
        final Activity full = Robolectric.buildActivity(ExpertDetailActivity.class,
                new Intent().putExtra("0", "2")).setup().get();
        Backend.await(() -> "今日专家号已满".equals(text(full, R.id.ask_btn)));
        // The full expert's button shows the quota text and is disabled, so the ask flow cannot
        // start from it.
        assertFalse(full.findViewById(R.id.ask_btn).isEnabled());
    }

    @Test
    public void askingChecksTheTextUploadsAPictureAndCreatesTheOrder() throws Exception {
        String uid = login();
        // The expert object, with id 3 and price 20, is passed whole in extra "0". Its price comes
        // back later as extra "0" of the pay intent.
        ExpertVo expert = GsonTools.getVo("{\"id\":\"3\",\"name\":\"张静\",\"price\":\"20\"}", ExpertVo.class);
        final AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class,
                new Intent().putExtra("0", expert)).setup().get();
        EditText question = ask.findViewById(R.id.question_edt);
        // The first description is too short, so the ask click stops at the length check and shows
        // its toast.
        question.setText("宝宝咳嗽");
        ask.findViewById(R.id.tv_ask).performClick();
        assertEquals("问题描述不能少于十个字！", ShadowToast.getTextOfLatestToast());

        // A 40x40 PNG is written into the public Pictures directory so the photo picker has an
        // image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "cough.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final FlowLayout pics = ask.findViewById(R.id.fl_pics);
        // Child 0 of fl_pics starts the photo picker.
        pics.getChildAt(0).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        ViewGroup content = picker.findViewById(android.R.id.content);
        // The picker's photo list is reached by position: the first child of the content frame,
        // then that view's first child.
        ListView photos = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        photos.performItemClick(null, 0, 0);
        // The picker's result is handed to the ask screen by hand, because Robolectric does not
        // route results between separately built activities. Afterwards fl_pics holds two
        // children, one more than before.
        shadowOf(ask).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Backend.await(() -> pics.getChildCount() == 2);

        question.setText("宝宝咳嗽三天了，晚上更厉害，需要吃药吗？");
        ((CheckBox) ask.findViewById(R.id.incognito_cbx)).setChecked(false);
        ask.findViewById(R.id.tv_ask).performClick();
        // The pay sheet appears asynchronously, so the await waits for it to show before
        // payInSheet taps it.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        payInSheet();
        // The pay intent carries the price in "0", a purpose label in "1" and the new question's
        // id in "3". That id is then looked up in the questions table.
        Intent pay = next(ask);
        assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("20", pay.getStringExtra("0"));
        assertEquals("提问", pay.getStringExtra("1"));
        Map<String, Object> stored = backend.server.store.find("questions", pay.getStringExtra("3"));
        assertEquals(uid, stored.get("uid"));
        assertEquals("宝宝咳嗽三天了，晚上更厉害，需要吃药吗？", stored.get("description"));
        assertEquals("1", stored.get("anonymous"));
        assertEquals(1, ((List<?>) stored.get("pictures")).size());
        // The question is stored unpaid, since no payment has been made yet.
        assertEquals("0", stored.get("paid"));
    }

    @Test
    public void payingForAListenAnswersUnpaidUntilTheProviderSaysPaid() throws Exception {
        login();
        final Activity page = Robolectric.buildActivity(ExpertDetailActivity.class,
                new Intent().putExtra("0", "1")).setup().get();
        final ListView list = page.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() >= 5);
        // The second question (id 3) is neither free nor paid: tapping its answer offers to listen in.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("1 元旁听", text(row, R.id.play_tip_txt));
        row.findViewById(R.id.bubble).performClick();
        payInSheet();
        Intent payIntent = next(page);
        String auditId = payIntent.getStringExtra("3");
        // Extra "2" is 2 for a listen-in paid from the expert page; the question page test below
        // expects 3.
        assertEquals(2, payIntent.getIntExtra("2", 0));

        Activity pay = Robolectric.buildActivity(PayTypeActivity.class, payIntent).setup().get();
        // aipay_layout picks a payment method and tv_pay starts it. Here that path ends in the
        // failure toast, leaving the order unpaid and the pay screen open.
        pay.findViewById(R.id.aipay_layout).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order is found by goods_id, which is the audit id passed in extra "3".
        Map<String, Object> order = backend.server.store.first("orders", "goods_id", auditId);
        assertEquals("0", order.get("paid"));
        assertFalse(pay.isFinishing());

        // WeChat: the app is installed, the order is sent to it, and it never answers on its own.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package of that name makes the package manager report the app as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        pay.findViewById(R.id.wechat_layout).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        Backend.await(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
        // where returns both orders for this audit. Index 1 is the second, made by this attempt,
        // and its method is "2".
        final Map<String, Object> weChatOrder = backend.server.store.where("orders", "goods_id", auditId).get(1);
        assertEquals("2", weChatOrder.get("method"));
        // The test plays the provider: it marks the order paid and reports WeChat's success.
        weChatOrder.put("paid", "1");
        EventBus.getDefault().post(new PayMethod.paySuccessEvent());
        // Only once the order row reads paid and the success event is posted does the audit turn
        // paid. The pay screen must then be finishing.
        Backend.await(() -> "1".equals(backend.server.store.find("audits", auditId).get("paid")));
        assertTrue(pay.isFinishing());
        // A new row view is bound for position 2, so it shows the adapter's current data, and its
        // tip must now be the play prompt.
        assertEquals("点击播放", text(list.getAdapter().getView(2, null, list), R.id.play_tip_txt));
    }

    @Test
    public void questionPageShowsTheQuestionAndOffersToListenIn() throws Exception {
        login();
        // Question id "2" is passed in extra "0".
        final Activity page = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("0", "2")).setup().get();
        // Waiting on this tip means the question loaded and the signed-in user has not yet paid to
        // listen.
        Backend.await(() -> "1元旁听".equals(text(page, R.id.play_tip_txt)));
        assertEquals("孕期二十周，胎动比较少，需要去医院检查吗？", text(page, R.id.tv_des));
        assertEquals("宝妈2", text(page, R.id.user_name_txt));
        assertEquals("¥10", text(page, R.id.tv_price));
        assertEquals(1, ((FlowLayout) page.findViewById(R.id.fl_pics)).getChildCount());
        page.findViewById(R.id.bubble).performClick();
        payInSheet();
        Intent pay = next(page);
        assertEquals("旁听", pay.getStringExtra("1"));
        assertEquals(3, pay.getIntExtra("2", 0));
        // The audit is created before payment, and it records question id "2".
        assertEquals("2", backend.server.store.find("audits", pay.getStringExtra("3")).get("question_id"));
    }

    @Test
    public void aClosedQuestionPageNoLongerTakesPayResults() throws Exception {
        // The page is built and destroyed at once. After that it must no longer be an EventBus
        // subscriber.
        org.robolectric.android.controller.ActivityController<QuestionDetailActivity> page =
                Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("0", "2")).setup();
        page.destroy();
        assertFalse(EventBus.getDefault().isRegistered(page.get()));
    }

    @Test
    public void myQuestionsMyListensAndThePersonalCentre() throws Exception {
        String uid = login();
        // A copy of seeded question 5 is reinserted for the new user with its id removed, so the
        // store gives it a fresh one.
        Map<String, Object> mine = new LinkedHashMap<>(backend.server.store.find("questions", "5"));
        mine.remove("id");
        mine.put("uid", uid);
        mine.put("description", "我的问题：宝宝湿疹反复怎么办？");
        String myId = (String) backend.server.store.insert("questions", mine).get("id");
        // A paid listen by uid "900" on the user's own question gives that question a listener.
        // heard is the user's own paid listen to question 3.
        Map<String, Object> listen = new LinkedHashMap<>();
        listen.put("uid", "900");
        listen.put("question_id", myId);
        listen.put("paid", "1");
        backend.server.store.insert("audits", listen);
        Map<String, Object> heard = new LinkedHashMap<>();
        heard.put("uid", uid);
        heard.put("question_id", "3");
        heard.put("paid", "1");
        backend.server.store.insert("audits", heard);

        final Activity centre = Robolectric.buildActivity(ExpertPersonalCenterActivity.class).setup().get();
        // After this seeding the centre must show one question, one listen and a total of ¥0.50.
        Backend.await(() -> "1".equals(text(centre, R.id.question_num)));
        assertEquals("1", text(centre, R.id.aduit_num));
        assertEquals("¥0.50", text(centre, R.id.tv_total_accout));

        centre.findViewById(R.id.my_question_layout).performClick();
        // Each list screen is built from the intent its centre row starts, so the one
        // MyQuestionActivity shows questions or listens depending on that intent.
        final Activity questions = Robolectric.buildActivity(MyQuestionActivity.class, next(centre)).setup().get();
        final ListView qList = questions.findViewById(R.id.recycleview);
        // The list carries footer views, so rows have arrived only when the count exceeds the
        // footer count.
        Backend.await(() -> qList.getAdapter().getCount() > qList.getFooterViewsCount());
        assertEquals("我的问题：宝宝湿疹反复怎么办？", text(qList.getAdapter().getView(0, null, qList), R.id.tv_des));

        centre.findViewById(R.id.my_listen_layout).performClick();
        final Activity listens = Robolectric.buildActivity(MyQuestionActivity.class, next(centre)).setup().get();
        final ListView lList = listens.findViewById(R.id.recycleview);
        Backend.await(() -> lList.getAdapter().getCount() > lList.getFooterViewsCount());
        assertEquals("宝宝发烧三十八度五，需要马上吃退烧药吗？", text(lList.getAdapter().getView(0, null, lList), R.id.tv_des));
    }

    @Test
    public void aFullyBookedExpertOnARecycledRowCannotBeAsked() throws Exception {
        login();
        Activity host = Robolectric.buildActivity(ExpertPersonalCenterActivity.class).setup().get();
        // The adapter is driven directly, without a RecyclerView; the activity only supplies a
        // context.
        ExpertAdapter adapter = new ExpertAdapter(host);
        adapter.addItem(GsonTools.getList(new JSONArray("[{\"id\":\"1\",\"can_ask\":\"1\"},{\"id\":\"2\",\"can_ask\":\"0\"}]"), ExpertVo.class));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        // Binding one holder first to an askable expert and then to one with can_ask "0" mimics a
        // recycled row. The second bind must replace the status text and stop the click from
        // starting any screen.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        TextView status = holder.itemView.findViewById(R.id.question_status_txt);
        assertEquals("今日约满", status.getText().toString());
        status.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aSecondTapOnMyAnswerWhileItLoadsStillPlaysIt() throws Exception {
        String uid = login();
        Map<String, Object> mine = new LinkedHashMap<>(backend.server.store.find("questions", "5"));
        mine.remove("id");
        mine.put("uid", uid);
        backend.server.store.insert("questions", mine);
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Every player created asserts on calls made in an invalid state, and the last one created
        // is kept for the final check.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            player[0] = shadow;
        });
        String url = System.getProperty("bbcat.server") + "/static/audio/answer5.mp3";
        // A 1000 ms preparation delay keeps the player preparing when the second tap arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 1000));
        // Int extra 0 opens the list where the copied question for this user appears at row 0.
        final Activity questions = Robolectric.buildActivity(MyQuestionActivity.class, new Intent().putExtra("0", 0)).setup().get();
        final ListView list = questions.findViewById(R.id.recycleview);
        Backend.await(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        // The second tap comes while the first is still preparing. After two seconds of looper
        // time the kept player must be STARTED, with no invalid-state call asserted on the way.
        row.findViewById(R.id.bubble).performClick();
        row.findViewById(R.id.bubble).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }
}
