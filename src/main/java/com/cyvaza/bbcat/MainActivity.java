package com.cyvaza.bbcat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.activity.expertanswer.QuestionDetailActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.fragment.BraceletPage;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The main screen: four tabs whose pages are shown and hidden, never replaced, so that each page
 * keeps its state and hears onHiddenChanged.
 */
public class MainActivity extends SimpleActivity implements View.OnClickListener {

    /** Set by a page before it switches to another tab. */
    public static int Flag;

    @ViewInject(R.id.tv_tab1)
    private TextView tv_tab1;
    @ViewInject(R.id.tv_tab2)
    private TextView tv_tab2;
    @ViewInject(R.id.tv_tab3)
    private TextView tv_tab3;
    @ViewInject(R.id.tv_tab4)
    private TextView tv_tab4;

    private final Map<Integer, Fragment> fragments = new HashMap<>();
    private int currentTab;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void initBusiness() {
        for (TextView tab : new TextView[]{tv_tab1, tv_tab2, tv_tab3, tv_tab4}) {
            tab.setOnClickListener(this);
        }
        // The news tab is made at once, hidden: it checks for a new version of the app.
        switchF(R.id.tv_tab4);
        switchF(R.id.tv_tab1);
        // A push start (WelcomeActivity hands on its extras) opens its item once: the question
        // "qid", else the news item "0", else the page "1".
        if (getIntent().getBooleanExtra("push", false)) {
            getIntent().removeExtra("push");
            String qid = getIntent().getStringExtra("qid");
            String newsId = getIntent().getStringExtra("0");
            String url = getIntent().getStringExtra("1");
            if (!Utils.isEmpty(qid)) {
                skip(QuestionDetailActivity.class, qid);
            } else if (!Utils.isEmpty(newsId)) {
                skip(NewsDetailActivity.class, newsId);
            } else if (!Utils.isEmpty(url)) {
                skip(BbcatWebViewActivity.class, url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switchF(v.getId());
    }

    /** Shows the page of the tab with the view id {@code tabId}. */
    public void switchF(int tabId) {
        if (tabId == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = fragments.get(currentTab);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment next = fragments.get(tabId);
        if (next == null) {
            next = newTabFragment(tabId);
            fragments.put(tabId, next);
            transaction.add(R.id.fl_content, next);
        } else {
            transaction.show(next);
        }
        transaction.commitAllowingStateLoss();
        currentTab = tabId;
        for (TextView tab : new TextView[]{tv_tab1, tv_tab2, tv_tab3, tv_tab4}) {
            tab.setSelected(tab.getId() == tabId);
        }
    }

    /** Shows the tab {@code tabId} and, within it, its page {@code position}. */
    public void switchF(int tabId, int position) {
        switchF(tabId);
        getSupportFragmentManager().executePendingTransactions();
        if (tabId == R.id.tv_tab3) {
            BraceletPage.ChangeEvent event = new BraceletPage.ChangeEvent();
            event.setPosition(position);
            EventBus.getDefault().post(event);
        }
    }

    public void switchFragment(int tabId) {
        switchF(tabId);
    }


    private Fragment newTabFragment(int tabId) {
        if (tabId == R.id.tv_tab1) {
            return new com.cyvaza.bbcat.fragment.FragmentHome();
        }
        if (tabId == R.id.tv_tab2) {
            return com.cyvaza.bbcat.fragment.ServicePage.newInstance();
        }
        if (tabId == R.id.tv_tab3) {
            return new BraceletPage();
        }
        if (tabId == R.id.tv_tab4) {
            return new com.cyvaza.bbcat.fragment.HomePage();
        }
        return new Fragment();
    }
}
