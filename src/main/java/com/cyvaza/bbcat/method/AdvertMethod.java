/*
 * Each public method picks a shop app's package and passes it to open. open first tries that app
 * with the advert's href as a VIEW link. It falls back to TitleWebViewActivity when the href is
 * empty or nothing in that package can take it.
 */
package com.cyvaza.bbcat.method;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.obdatia.networkapp.utils.Utils;

/**
 * Opens an advert's shop: its href in the shop's app when that app is on the phone, else the
 * advert's web link (or the href) in a web page of the app.
 */
public class AdvertMethod {

    public static void openTaobao(Context context, HeadLineNewsVo vo) {
        open(context, vo, "com.taobao.taobao");
    }

    public static void openJD(Context context, HeadLineNewsVo vo) {
        open(context, vo, "com.jingdong.app.mall");
    }

    public static void openTMALL(Context context, HeadLineNewsVo vo) {
        open(context, vo, "com.tmall.wireless");
    }

    public static void openSUNING(Context context, HeadLineNewsVo vo) {
        open(context, vo, "com.suning.mobile.ebuy");
    }

    private static void open(Context context, HeadLineNewsVo vo, String shopPackage) {
        if (vo == null) {
            return;
        }
        // An empty href skips the app attempt. A non-empty one is tried only inside shopPackage,
        // so no other app or browser can catch it.
        if (!Utils.isEmpty(vo.getHref())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getHref()));
            intent.setPackage(shopPackage);
            // resolveActivity returns null when the package is not installed or has no handler for
            // this link; starting the intent anyway would throw ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }
        String page = Utils.isEmpty(vo.getWeblink()) ? vo.getHref() : vo.getWeblink();
        Intent web = new Intent(context, TitleWebViewActivity.class);
        // The page goes under key "0" and the title under "1", and the web activity must read the
        // same keys. A null title becomes an empty string.
        web.putExtra("0", page);
        web.putExtra("1", vo.getTitle() == null ? "" : vo.getTitle());
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof android.app.Activity)) {
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(web);
    }
}
