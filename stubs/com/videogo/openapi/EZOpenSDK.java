/*
 * Stand-in for the EZVIZ open SDK (a camera cloud, not served): a plain SDK object that keeps the
 * access token it is given and lists the devices bound to that token's account, which it asks the
 * cloud for (through the bbcat.server setting, the stand-in backend), and a device's alarm messages.
 */
package com.videogo.openapi;

import com.obdatia.networkapp.network.HostSetting;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private static final String API = "https://open.ys7.com/api/lapp/";

    private final OkHttpClient client = new OkHttpClient();
    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** One page of the account's devices (blocking: call it off the main thread). */
    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        JSONArray rows = call("device/list", new FormBody.Builder()
                .add("pageStart", String.valueOf(pageIndex))
                .add("pageSize", String.valueOf(pageSize))).optJSONArray("data");
        List<EZDeviceInfo> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            EZDeviceInfo device = new EZDeviceInfo();
            device.setDeviceSerial(row.optString("deviceSerial"));
            device.setDeviceName(row.optString("deviceName"));
            device.setStatus(row.optInt("status"));
            device.setDefence(row.optInt("defence"));
            JSONArray cameras = row.optJSONArray("cameras");
            for (int j = 0; cameras != null && j < cameras.length(); j++) {
                EZCameraInfo camera = new EZCameraInfo();
                camera.setDeviceSerial(device.getDeviceSerial());
                camera.setCameraNo(cameras.optJSONObject(j).optInt("cameraNo"));
                camera.setCameraName(cameras.optJSONObject(j).optString("cameraName"));
                device.getCameraInfoList().add(camera);
            }
            list.add(device);
        }
        return list;
    }

    /** One page of a device's alarm messages, newest first (blocking). */
    public List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageIndex, int pageSize) throws BaseException {
        JSONArray rows = call("alarm/device/list", new FormBody.Builder()
                .add("deviceSerial", deviceSerial)
                .add("pageStart", String.valueOf(pageIndex))
                .add("pageSize", String.valueOf(pageSize))).optJSONArray("data");
        List<EZAlarmInfo> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            EZAlarmInfo alarm = new EZAlarmInfo();
            alarm.setDeviceSerial(deviceSerial);
            alarm.setAlarmName(rows.optJSONObject(i).optString("alarmName"));
            alarm.setAlarmStartTime(rows.optJSONObject(i).optString("alarmTime"));
            list.add(alarm);
        }
        return list;
    }

    private JSONObject call(String path, FormBody.Builder form) throws BaseException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new BaseException("accessToken is empty", 10002);
        }
        Request request = new Request.Builder().url(HostSetting.rewrite(API + path))
                .post(form.add("accessToken", accessToken).build()).build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            if (!"0".equals(reply.optString("code"))) {
                // Any non-zero cloud code is thrown as 10002 here, while the library's error
                // carries the cloud's own code.
                throw new BaseException(reply.optString("message"), 10002);
            }
            return reply;
        } catch (IOException | JSONException e) {
            throw new BaseException(e.getMessage(), 400031);
        }
    }
}
