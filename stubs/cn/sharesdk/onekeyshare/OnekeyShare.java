// Stand-in for the ShareSDK one-key share UI (cn.sharesdk.onekeyshare): a plain list of targets
// (or the one set with setPlatform); the chosen one gets the text and link, changed by the
// customize callback, and hands them to the system share sheet. No share service is called.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;

public class OnekeyShare {

    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", WechatFavorite.NAME, "QQ", SinaWeibo.NAME};

    private final List<String> hidden = new ArrayList<>();
    private String platform;
    private String title;
    private String text;
    private String url;
    private ShareContentCustomizeCallback callback;

    /**
     * In this stub most setters keep nothing: silent, theme, dialog mode, SSO, title link, image,
     * comment, site and venue. In ShareSDK's OnekeyShare these shape the share page and the
     * content sent.
     */
    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        if (platform != null) {
            share(context, platform);
            return;
        }
        final List<String> names = new ArrayList<>(Arrays.asList(PLATFORMS));
        names.removeAll(hidden);
        new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, names.get(which));
                    }
                })
                .show();
    }

    private void share(Context context, String name) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setUrl(url);
        if (callback != null) {
            callback.onShare(new Platform(name), params);
        }
        String body = params.getText() == null ? "" : params.getText();
        if (params.getUrl() != null) {
            body = body + " " + params.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body.trim());
        // The chosen target only names the system chooser; unlike ShareSDK, no platform client or
        // share page is opened.
        context.startActivity(Intent.createChooser(intent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
