/*
 * Stand-in for the EZVIZ open SDK's device bean (a camera cloud, not served): a device bound to the
 * account, its online state, its alarm guard and its channels.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the serial, name, status, defence and camera list; the EZVIZ SDK's EZDeviceInfo
 * carries more, such as the device type, cover and encryption flag, which this stub neither keeps
 * nor parcels.
 */
public class EZDeviceInfo implements Parcelable {

    private String deviceSerial;
    private String deviceName;
    /** 1 online, 2 offline. */
    private int status;
    /** 0 guard off, 1 guard on. */
    private int defence;
    private List<EZCameraInfo> cameraInfoList = new ArrayList<>();

    public EZDeviceInfo() {
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getCameraNum() {
        return cameraInfoList.size();
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeString(deviceName);
        dest.writeInt(status);
        dest.writeInt(defence);
        dest.writeTypedList(cameraInfoList);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            EZDeviceInfo info = new EZDeviceInfo();
            info.deviceSerial = in.readString();
            info.deviceName = in.readString();
            info.status = in.readInt();
            info.defence = in.readInt();
            in.readTypedList(info.cameraInfoList, EZCameraInfo.CREATOR);
            return info;
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
