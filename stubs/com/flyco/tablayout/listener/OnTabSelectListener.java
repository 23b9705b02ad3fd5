/* Stand-in of the tab layout library (FlycoTabLayout 2.x, not served for the support library): tab taps. */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
