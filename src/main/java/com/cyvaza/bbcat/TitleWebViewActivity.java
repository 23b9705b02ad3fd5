/*
 * Shows a URL in a WebView under a title bar, taking both from the extras. Back steps through the
 * page history before it leaves the screen.
 */
package com.cyvaza.bbcat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

/**
 * A web page inside the app: extra "0" is its URL, "1" the title shown above it.
 */
public class TitleWebViewActivity extends SimpleActivity {

    @ViewInject(R.id.webview)
    protected WebView webview;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_title_web_view;
    }

    @Override
    public void initBusiness() {
        Object title = getVo("1");
        // A missing title extra shows an empty bar rather than the text "null".
        new TitleBar(activity).setTitle(title == null ? "" : title.toString()).back();
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webview.setWebViewClient(new WebViewClient());
        // The URL goes through HostSetting.rewrite before it is loaded.
        webview.loadUrl(HostSetting.rewrite((String) getVo("0")));
    }

    @Override
    public void onBackPressed() {
        // Back walks the in-page history first; only when there is none does it close the screen.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
