/*
 * Sets up a two-page pager of child fragments with two tab labels. A tap on a label moves the
 * pager, and a page change updates which label is selected. The hot-questions fragment is kept in
 * a field so that audioPause can reach it.
 */
package com.cyvaza.bbcat.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.obdatia.networkapp.adapter.FragPagerAdapter;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.fragment.FragmentVo;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * The "咨询" page of the service tab: the experts (ZhuanJiaDaFragment) and the hot answered
 * questions (HotQuestionFragment), whose voice answers pause when the page is left.
 */
public class ExpertFragment extends BaseFragment {

    @ViewInject(R.id.expert_pager)
    private ViewPager expert_pager;
    @ViewInject(R.id.tv_expert_list)
    private TextView tv_expert_list;
    @ViewInject(R.id.tv_hot_question)
    private TextView tv_hot_question;

    /**
     * Null until setListener runs; audioPause checks for that.
     */
    private HotQuestionFragment hotQuestionFragment;

    public static ExpertFragment newInstance() {
        return new ExpertFragment();
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_expert;
    }

    @Override
    protected void setListener() {
        ArrayList<FragmentVo> vos = new ArrayList<FragmentVo>();
        hotQuestionFragment = HotQuestionFragment.newInstance();
        // Page order is 0 for experts and 1 for hot questions. The label handlers and
        // onPageSelected rely on these indices.
        vos.add(new FragmentVo(ZhuanJiaDaFragment.newInstance("0"), "专家答"));
        vos.add(new FragmentVo(hotQuestionFragment, "热门问答"));
        expert_pager.setAdapter(new FragPagerAdapter(getChildFragmentManager(), vos));
        expert_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For position 0 or 1, exactly one of the two labels is selected.
                tv_expert_list.setSelected(position == 0);
                tv_hot_question.setSelected(position == 1);
            }
        });
        // The listener is not called for the page shown first, so the first label is selected by
        // hand.
        tv_expert_list.setSelected(true);
    }

    @OnClick(R.id.tv_expert_list)
    void experts(View view) {
        expert_pager.setCurrentItem(0);
    }

    @OnClick(R.id.tv_hot_question)
    void hotQuestions(View view) {
        expert_pager.setCurrentItem(1);
    }

    /** Pauses a voice answer that is playing in the hot questions. */
    public void audioPause() {
        // Does nothing until setListener has created the fragment.
        if (hotQuestionFragment != null) {
            hotQuestionFragment.Pause();
        }
    }
}
