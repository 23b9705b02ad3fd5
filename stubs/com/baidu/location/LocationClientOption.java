/*
 * Stand-in for the Baidu location SDK (not served, native): the options of a LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

    String coorType;
    int scanSpan;
    boolean needAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
