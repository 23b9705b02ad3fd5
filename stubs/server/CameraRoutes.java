/*
 * Part of the stand-in backend (see StubServer): the cameras. The app's server hands each account
 * its camera-cloud token and binds devices to it (yingshi/*); the camera cloud (open.ys7.com
 * lapp/*, reached by the com.videogo stand-in through the same setting) lists the devices of a
 * token's account (those it owns and those shared with it) and a device's alarm messages. Shares are kept per device and user.
 * The devices that exist come from data/cameras.json.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CameraRoutes {

    static void register(final StubServer s) {
        s.store.seed("cameras");
        s.route("/api/yingshi/getAccountToken", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> row = s.store.first("ys_tokens", "uid", user.get("id"));
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("uid", user.get("id"));
                row.put("token", "at." + UUID.randomUUID().toString().replace("-", ""));
                row = s.store.insert("ys_tokens", row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", row.get("token"));
            return StubServer.ok(data);
        });
        s.route("/api/yingshi/bindDev", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> device = s.store.first("ys_devices", "deviceSerial", req.param("dev").toUpperCase());
            if (device == null) {
                return StubServer.fail("设备不存在");
            }
            String owner = String.valueOf(device.get("owner"));
            if (!owner.isEmpty() && !owner.equals(user.get("id"))) {
                return StubServer.fail("设备已被其他用户添加");
            }
            device.put("owner", user.get("id"));
            return StubServer.ok(null);
        });
        s.route("/api/yingshi/getshareuser", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (owned(s, user, req.param("dev")) == null) {
                return StubServer.fail("设备不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> share : s.store.where("ys_shares", "dev", req.param("dev"))) {
                Map<String, Object> friend = s.store.find("users", share.get("suid"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", share.get("suid"));
                row.put("nickname", friend.get("nickname"));
                row.put("avatar64", friend.get("avatar"));
                rows.add(row);
            }
            return StubServer.ok(rows);
        });
        s.route("/api/yingshi/bindshare", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (owned(s, user, req.param("dev")) == null) {
                return StubServer.fail("设备不存在");
            }
            Map<String, Object> friend = s.store.first("users", "mobile", req.param("phone"));
            if (friend == null) {
                return StubServer.fail("该手机号还没有注册");
            }
            if (friend == user) {
                return StubServer.fail("不能分享给自己");
            }
            if (share(s, req.param("dev"), friend.get("id")) != null) {
                return StubServer.fail("已经分享给该用户");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("dev", req.param("dev"));
            row.put("suid", friend.get("id"));
            s.store.insert("ys_shares", row);
            return StubServer.ok(null);
        });
        s.route("/api/yingshi/deleteshare", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> row = owned(s, user, req.param("dev")) == null ? null : share(s, req.param("dev"), req.param("suid"));
            if (row == null) {
                return StubServer.fail("分享不存在");
            }
            s.store.table("ys_shares").remove(row);
            return StubServer.ok(null);
        });
        s.route("/api/lapp/device/list", req -> {
            // A token once issued stays valid here for good, unlike the camera cloud, whose access
            // tokens expire after seven days.
            Map<String, Object> token = s.store.first("ys_tokens", "token", req.param("accessToken"));
            if (token == null) {
                return StubServer.fail("accessToken异常或过期");
            }
            List<Map<String, Object>> devices = new ArrayList<>(s.store.where("ys_devices", "owner", token.get("uid")));
            for (Map<String, Object> share : s.store.where("ys_shares", "suid", token.get("uid"))) {
                devices.add(s.store.first("ys_devices", "deviceSerial", share.get("dev")));
            }
            int size = req.intParam("pageSize", 10);
            return StubServer.ok(Store.page(devices, req.intParam("pageStart", 0), 0, size));
        });
        s.route("/api/lapp/alarm/device/list", req -> {
            Map<String, Object> token = s.store.first("ys_tokens", "token", req.param("accessToken"));
            if (token == null) {
                return StubServer.fail("accessToken异常或过期");
            }
            Map<String, Object> device = s.store.first("ys_devices", "deviceSerial", req.param("deviceSerial"));
            if (device == null || !token.get("uid").equals(device.get("owner")) && share(s, req.param("deviceSerial"), token.get("uid")) == null) {
                return StubServer.fail("设备不存在");
            }
            // The time range, status and alarm type filters that the camera cloud's alarm list
            // takes are not read here, so every alarm of the device is listed.
            List<Map<String, Object>> alarms = s.store.where("ys_alarms", "deviceSerial", req.param("deviceSerial"));
            alarms.sort((a, b) -> String.valueOf(b.get("alarmTime")).compareTo(String.valueOf(a.get("alarmTime"))));
            return StubServer.ok(Store.page(alarms, req.intParam("pageStart", 0), 0, req.intParam("pageSize", 10)));
        });
        s.route("/api/lapp/share/list", req -> {
            Map<String, Object> token = s.store.first("ys_tokens", "token", req.param("accessToken"));
            if (token == null) {
                return StubServer.fail("accessToken异常或过期");
            }
            List<Map<String, Object>> shares = new ArrayList<>();
            for (Map<String, Object> device : s.store.where("ys_devices", "owner", token.get("uid"))) {
                shares.addAll(s.store.where("ys_shares", "dev", device.get("deviceSerial")));
            }
            List<Map<String, Object>> page = Store.page(shares, req.intParam("pageStart", 0), 0, req.intParam("pageSize", 10));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", shares.size());
            if (!page.isEmpty()) {
                data.put("friendId", page.get(0).get("suid"));
            }
            return StubServer.ok(data);
        });
    }

    /** The device {@code dev} if {@code user} owns it, else null. */
    private static Map<String, Object> owned(StubServer s, Map<String, Object> user, String dev) {
        Map<String, Object> device = s.store.first("ys_devices", "deviceSerial", dev);
        return device != null && String.valueOf(user.get("id")).equals(device.get("owner")) ? device : null;
    }

    private static Map<String, Object> share(StubServer s, String dev, Object suid) {
        for (Map<String, Object> row : s.store.where("ys_shares", "dev", dev)) {
            if (String.valueOf(suid).equals(row.get("suid"))) {
                return row;
            }
        }
        return null;
    }
}
