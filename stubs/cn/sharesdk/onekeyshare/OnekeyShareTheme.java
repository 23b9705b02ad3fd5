// Stand-in for the ShareSDK one-key share UI (cn.sharesdk.onekeyshare): its look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
