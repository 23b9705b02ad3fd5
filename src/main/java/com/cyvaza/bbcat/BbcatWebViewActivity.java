package com.cyvaza.bbcat;

/**
 * A page of the app's own site (protocol, banners, messages): extra "0" is its URL.
 */
public class BbcatWebViewActivity extends TitleWebViewActivity {
}
