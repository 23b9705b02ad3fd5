/*
 * Stand-in for the EZVIZ open SDK's alarm message bean (a camera cloud, not served).
 */
package com.videogo.openapi.bean;

public class EZAlarmInfo {

    private String deviceSerial;
    private String alarmName;
    private String alarmStartTime;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getAlarmStartTime() {
        return alarmStartTime;
    }

    public void setAlarmStartTime(String alarmStartTime) {
        this.alarmStartTime = alarmStartTime;
    }
}
