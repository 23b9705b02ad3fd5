/*
 * onCreate fixes the order that subclasses rely on: setContentView with setLayoutResID's layout,
 * then ViewUtils.inject on the decor view, then initBusiness, so initBusiness can use the injected
 * views. A layout id of 0 skips both layout and injection, but initBusiness still runs. skip and
 * getVo work as a pair: each extra is put under its position as a string and read back by that
 * key.
 */
package com.obdatia.networkapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obdatia.networkapp.xutils.ViewUtils;

import java.io.Serializable;

/**
 * Base of every screen: sets the layout of {@link #setLayoutResID()}, binds the annotated views,
 * then runs {@link #initBusiness()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected BaseActivity activity;

    public abstract int setLayoutResID();

    public abstract void initBusiness();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // setLayoutResID is called twice here, so it should return the same id each time.
        if (setLayoutResID() != 0) {
            setContentView(setLayoutResID());
            ViewUtils.inject(this, getWindow().getDecorView());
        }
        initBusiness();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts {@code cls} with the extras under the keys "0", "1", … in the order given.
     */
    public void skip(Class<?> cls, Object... extras) {
        Intent intent = new Intent(this, cls);
        for (int i = 0; i < extras.length; i++) {
            String key = String.valueOf(i);
            Object extra = extras[i];
            if (extra instanceof Parcelable) {
                // Parcelable is checked first, so an object that is both goes in as Parcelable.
                intent.putExtra(key, (Parcelable) extra);
            } else if (extra instanceof Serializable) {
                intent.putExtra(key, (Serializable) extra);
            } else {
                // Anything else, null included, is stored as a null String, which keeps later
                // extras at their positions; e.g. skip(X.class, 5, null) puts "0" as 5 and "1" as
                // null.
                intent.putExtra(key, (String) null);
            }
        }
        startActivity(intent);
    }

    /** The extra under {@code key}, or null when there is none. */
    public Object getVo(String key) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? null : extras.get(key);
    }

    public View makeView(int layoutRes) {
        return LayoutInflater.from(this).inflate(layoutRes, null);
    }

    public int getColorRes(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public BaseActivity getActivity() {
        return this;
    }
}
