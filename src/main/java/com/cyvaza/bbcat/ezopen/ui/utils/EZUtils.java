package com.cyvaza.bbcat.ezopen.ui.utils;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

/**
 * Helpers over the EZVIZ device beans.
 */
public class EZUtils {

    /** The device's channel at {@code index} of its channel list, or null when it has none there. */
    public static EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo deviceInfo, int index) {
        List<EZCameraInfo> cameras = deviceInfo == null ? null : deviceInfo.getCameraInfoList();
        if (cameras == null || index < 0 || index >= cameras.size()) {
            return null;
        }
        return cameras.get(index);
    }
}
