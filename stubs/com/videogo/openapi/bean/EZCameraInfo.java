/*
 * Stand-in for the EZVIZ open SDK's camera bean (a camera cloud, not served): one channel of a
 * device.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZCameraInfo implements Parcelable {

    private String deviceSerial;
    private int cameraNo;
    private String cameraName;

    public EZCameraInfo() {
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeInt(cameraNo);
        dest.writeString(cameraName);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            EZCameraInfo info = new EZCameraInfo();
            info.deviceSerial = in.readString();
            info.cameraNo = in.readInt();
            info.cameraName = in.readString();
            return info;
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
