// Stand-in for the ShareSDK one-key share UI (cn.sharesdk.onekeyshare): lets the caller change
// the content for the chosen target.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
