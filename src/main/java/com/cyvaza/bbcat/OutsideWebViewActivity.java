package com.cyvaza.bbcat;

/**
 * A page of another site (the web tools and the mother's dictionary): extra "0" is its URL, "1"
 * its title.
 */
public class OutsideWebViewActivity extends TitleWebViewActivity {
}
