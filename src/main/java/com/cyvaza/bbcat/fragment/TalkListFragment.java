/*
 * Shows a ListView backed by TalkAdapter, filled in setListener with four identical items, each
 * the string "1". Nothing is loaded from the network or taken from arguments, so every instance
 * shows the same four rows.
 */
package com.cyvaza.bbcat.fragment;

import android.widget.ListView;

import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.TalkAdapter;

import java.util.ArrayList;

public class TalkListFragment extends BaseFragment {


    private TalkAdapter adapter;
    @ViewInject(R.id.talk_list)
    private ListView talk_list;

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_talk_list;
    }

    @Override
    protected void setListener() {
        adapter=new TalkAdapter(new ArrayList(),activity);
        talk_list.setAdapter(adapter);
        adapter.addItem(new String("1"));
        adapter.addItem(new String("1"));
        adapter.addItem(new String("1"));
        adapter.addItem(new String("1"));
    }
}
