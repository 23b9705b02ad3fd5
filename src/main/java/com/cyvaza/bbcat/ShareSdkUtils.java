/*
 * Builds and shows a OnekeyShare dialog for one community post in a single static call. Title,
 * link, text and cover are set once for every platform. A customize callback then adjusts the
 * share just before it is sent: Weibo gets the link inside its text with no separate URL, and
 * WeChat platforms get the smaller cover when one is given. Callers choose either one target
 * platform or the full sheet, and whether the user may edit the text first.
 */
package com.cyvaza.bbcat;

import android.app.Activity;

import com.obdatia.networkapp.utils.Utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;

/**
 * The share sheet of a community post: title, text and link, its cover (the small cover for
 * WeChat); Weibo gets the link inside its text.
 */
public class ShareSdkUtils {

    public static void showCommunityShare(Activity activity, String platformToShare, boolean showContentEdit,
                                          final String title, final String text, final String url,
                                          String imageUrl, final String wxImageUrl) {
        OnekeyShare oks = new OnekeyShare();
        // Silent mode skips the edit page, so showContentEdit false shares straight away.
        oks.setSilent(!showContentEdit);
        // A null platform leaves the dialog listing the platforms instead of going straight to
        // one.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        // Empty text falls back to the title, so the share body is not blank.
        oks.setText(Utils.isEmpty(text) ? title : text);
        if (!Utils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        oks.setUrl(url);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (platform.getName().equalsIgnoreCase(SinaWeibo.NAME)) {
                    // Clearing the URL and writing "title url" as the text keeps the link in the
                    // post body, e.g. title "Sleep tips" with url U becomes the text "Sleep tips
                    // U".
                    paramsToShare.setUrl(null);
                    paramsToShare.setText(title + " " + url);
                } else if (platform.getName().startsWith("Wechat") && !Utils.isEmpty(wxImageUrl)) {
                    paramsToShare.setImageUrl(wxImageUrl);
                }
            }
        });
        oks.setShareFromQQAuthSupport(false);
        oks.show(activity);
    }
}
