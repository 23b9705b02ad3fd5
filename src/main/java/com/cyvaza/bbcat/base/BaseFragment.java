package com.cyvaza.bbcat.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pager pages: inflates {@link #getLayoutId()}, hands the view to
 * {@link #initView(View)}, and calls {@link #fetchData()} once, when the page is first both
 * created and shown.
 */
public abstract class BaseFragment extends Fragment {

    private boolean viewReady;
    private boolean fetched;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public abstract void fetchData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareFetchData();
    }

    private void prepareFetchData() {
        if (viewReady && getUserVisibleHint() && !fetched) {
            fetched = true;
            fetchData();
        }
    }
}
