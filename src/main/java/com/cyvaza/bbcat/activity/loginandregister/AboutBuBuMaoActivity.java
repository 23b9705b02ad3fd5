/*
 * Shows a web page inside a WebView, under a title bar whose back arrow closes the screen.
 * onCreate sets the title text and the back handler, initBusiness loads the page, and
 * setLayoutResID names the layout that holds the injected views.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;

/**
 * Describe: 关于
 */

public class AboutBuBuMaoActivity extends SimpleActivity {

    @ViewInject(R.id.webview)
    WebView webview;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_bar_title)
    TextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are first used only after super.onCreate returns.
        super.onCreate(savedInstanceState);
        tv_bar_title.setText("关于我们");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initBusiness() {
        // The address is loaded in the form HostSetting.rewrite returns, not as the literal
        // written here.
        webview.loadUrl(HostSetting.rewrite("http://v2.app.example/news/user/center"));
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_about_bu_bu_mao;
    }
}
