/*
 * Gives each page a fixed lifecycle. onAttach keeps the host activity and the application, and
 * onCreateView inflates the layout from setLayoutResID and fills annotated fields and click
 * handlers through ViewUtils.inject. onViewCreated then calls setListener, so the injected views
 * are already set when listeners are added.
 */
package com.obdatia.networkapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvaza.bbcat.BbcatApp;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.xutils.ViewUtils;

/**
 * Base of the tab pages: inflates {@link #setLayoutResID()}, binds the annotated views, then runs
 * {@link #setListener()}.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity activity;
    protected BbcatApp app;

    protected abstract int setLayoutResID();

    protected abstract void setListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity and its application a BbcatApp, or these casts throw
        // ClassCastException on attach.
        activity = (BaseActivity) context;
        app = (BbcatApp) context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        View root = inflater.inflate(setLayoutResID(), container, false);
        ViewUtils.inject(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
    }
}
