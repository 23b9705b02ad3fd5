/*
 * Fetches one article by the id it was started with and fills the title, the view count and a
 * WebView. A progress dialog is shown before the request and dismissed in both the success and the
 * failure callback. Fields are filled only when the reply envelope reports success; otherwise its
 * message is shown as a toast.
 */
package com.cyvaza.bbcat.activity.news;

import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * One article ("0" its id): title, views and its HTML content.
 */
public class NewsDetailActivity extends SimpleActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_view)
    private TextView tv_view;
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("详情").back();
        showDialog();
        PostParams params = new PostParams();
        params.put("id", (String) getVo("0"));
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/news/detail", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject result) {
                dismissDialog();
                // The reply is parsed twice: first as the envelope that carries success and
                // message, then its data as a NewsVo.
                RespVo respVo = GsonTools.getVo(result.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    NewsVo news = respVo.getData(activity, result, NewsVo.class);
                    tv_title.setText(news.getTitle());
                    tv_view.setText(news.getView() + "人阅读");
                    // The content is an HTML string. The image host is the base URL, so relative
                    // image paths in the HTML resolve against it.
                    webview.loadDataWithBaseURL(SimpleUtils.IMAGE_HOST, news.getContent(), "text/html", "utf-8", null);
                } else {
                    toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                toast("链接服务器失败");
            }
        });
    }
}
