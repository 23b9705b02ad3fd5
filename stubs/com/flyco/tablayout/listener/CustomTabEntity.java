/* Stand-in of the tab layout library (FlycoTabLayout 2.x, not served for the support library): one tab's data. */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();
}
