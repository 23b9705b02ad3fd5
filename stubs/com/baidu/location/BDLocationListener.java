/*
 * Stand-in for the Baidu location SDK (not served, native): the listener of a position fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
