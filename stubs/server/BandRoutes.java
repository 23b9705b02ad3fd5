/*
 * Part of the stand-in backend (see StubServer): the thermometer band — the anti-theft band
 * registration (areas, hospitals, register, modify, unbind), the band's switches, temperatures
 * sent in hospital mode, the three days of activity and sleep, remote sharing between two users'
 * phones, the band's news and guide.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BandRoutes {

    /** Seconds between two temperatures sent from a monitored band. */
    static final String TIME_INTERVAL = "60";

    static void register(final StubServer s) {
        s.store.seed("band");
        s.route("/api/web/district", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("allProvince", s.store.where("districts", "parent_id", req.param("id")));
            return StubServer.ok(data);
        });
        s.route("/api/web/hospital", req -> StubServer.ok(hospitals(s, req)));
        s.route("/api/web/hospitalone", req -> StubServer.ok(hospitals(s, req)));
        s.route("/api/web/wrist", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> wrist = s.store.first("wrists", "uid", user.get("id"));
            return wrist == null ? StubServer.fail("未登记防盗信息") : StubServer.ok(wrist);
        });
        s.route("/v3/web/wristEdit", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> hospital = s.store.find("hospitals", req.param("hospital_id"));
            if (hospital == null) {
                return StubServer.fail("请选择医院");
            }
            if (!req.param("wrist").matches("\\d{4}")) {
                return StubServer.fail("请输入四位数的智能环编号");
            }
            if (req.param("name").isEmpty() || req.param("bed_num").isEmpty()) {
                return StubServer.fail("请输入完整信息");
            }
            Map<String, Object> other = s.store.first("wrists", "wrist", req.param("wrist"));
            if (other != null && !other.get("uid").equals(user.get("id"))) {
                return StubServer.fail("该手环已被登记");
            }
            Map<String, Object> wrist = new LinkedHashMap<>();
            wrist.put("uid", user.get("id"));
            // A born baby's band is monitored at once; before birth the data is only kept.
            wrist.put("status", "1".equals(req.param("baby_status")) ? "0" : "3");
            wrist.put("wrist", req.param("wrist"));
            wrist.put("number", req.param("bed_num"));
            wrist.put("name", req.param("name"));
            wrist.put("birthday", req.param("birthday"));
            wrist.put("birth_time", req.param("time"));
            wrist.put("sex", req.param("sex"));
            wrist.put("baby_status", req.param("baby_status"));
            wrist.put("hospital_id", hospital.get("id"));
            wrist.put("hospital_name", hospital.get("name"));
            wrist.put("city_id", hospital.get("city_id"));
            wrist.put("city_name", s.store.find("districts", hospital.get("city_id")).get("name"));
            synchronized (s.store) {
                Map<String, Object> old = s.store.first("wrists", "uid", user.get("id"));
                if (old != null) {
                    old.putAll(wrist);
                    return StubServer.ok(old);
                }
                return StubServer.ok(s.store.insert("wrists", wrist));
            }
        });
        s.route("/api/web/dodelete", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> wrist = s.store.find("wrists", req.param("id"));
            if (!"3".equals(req.param("type")) || wrist == null || !wrist.get("uid").equals(user.get("id"))) {
                return StubServer.fail("没有该登记");
            }
            s.store.delete("wrists", req.param("id"));
            return StubServer.ok(null);
        });
        s.route("/api/index.php/api/Temperature/saveTemperature", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> wrist = s.store.first("wrists", "wrist", req.param("wrist_id"));
            if (wrist == null || !wrist.get("uid").equals(user.get("id")) || "3".equals(wrist.get("status"))) {
                Map<String, Object> stop = StubServer.fail("该手环未在监控中");
                stop.put("code", "10209");
                return stop;
            }
            Double.parseDouble(req.param("temperature_num"));
            synchronized (s.store) {
                // The band's first temperature starts the monitoring of a registered band.
                wrist.put("status", "1");
            }
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("wrist", wrist.get("wrist"));
            t.put("temperature", req.param("temperature_num"));
            t.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            s.store.insert("temperatures", t);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("time_interval", TIME_INTERVAL);
            return StubServer.ok(data);
        });
        s.route("/api/server/bandInfo", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("band", user.containsKey("band") ? user.get("band") : "0");
            return StubServer.ok(data);
        });
        s.route("/api/server/bandSwitch", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (!req.param("status").matches("[01]")) {
                return StubServer.fail("参数错误");
            }
            synchronized (s.store) {
                user.put("band", req.param("status"));
            }
            return StubServer.ok(null);
        });
        s.route("/api/Band/index", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("newest", s.store.table("band_guide"));
            return StubServer.ok(data);
        });
        s.route("/api/Band/news", req -> {
            List<Map<String, Object>> news = new ArrayList<>();
            for (Map<String, Object> n : s.store.where("band_news", "type", req.param("type"))) {
                if (n.get("status").equals(req.param("status"))) {
                    news.add(n);
                }
            }
            return StubServer.ok(news);
        });
        s.route("/api/remote/remoteData", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<?> days = (List<?>) Json.parse(req.param("data"));
            synchronized (s.store) {
                for (Object d : days) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> day = new LinkedHashMap<>((Map<String, Object>) d);
                    for (Map<String, Object> old : s.store.where("remote_data", "uid", user.get("id"))) {
                        if (old.get("date").equals(day.get("date"))) {
                            s.store.delete("remote_data", old.get("id"));
                        }
                    }
                    day.put("uid", user.get("id"));
                    s.store.insert("remote_data", day);
                }
            }
            return StubServer.ok(null);
        });
        s.route("/api/remote/remoteDataList", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> bind = binding(s, user);
            if (bind == null) {
                return StubServer.fail("请先绑定手机号");
            }
            // The bound user's last three days, newest first.
            List<Map<String, Object>> days = s.store.where("remote_data", "uid", partner(bind, user));
            days.sort(Comparator.comparing((Map<String, Object> d) -> String.valueOf(d.get("date"))).reversed());
            return StubServer.ok(Store.page(days, 1, 1, 3));
        });
        s.route("/api/remote/remoteUserList", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> bind = binding(s, user);
            if (bind == null) {
                return StubServer.fail("未绑定");
            }
            Map<String, Object> other = s.store.find("users", partner(bind, user));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("avatar", other.get("avatar"));
            info.put("nickname", other.get("nickname"));
            info.put("mobile", other.get("mobile"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rid", bind.get("id"));
            data.put("bind_userinfo", info);
            return StubServer.ok(data);
        });
        s.route("/api/Remote/remoteUser", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> other = s.store.first("users", "mobile", req.param("phone"));
            if (other == null) {
                return StubServer.fail("该手机号未注册");
            }
            if (other == user) {
                return StubServer.fail("不能绑定自己");
            }
            if (binding(s, user) != null || binding(s, other) != null) {
                return StubServer.fail("已有绑定关系，请先解除绑定");
            }
            Map<String, Object> bind = new LinkedHashMap<>();
            bind.put("uid", user.get("id"));
            bind.put("bind_uid", other.get("id"));
            bind = s.store.insert("remote_binds", bind);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("avatar", other.get("avatar"));
            data.put("rid", bind.get("id"));
            data.put("uuid", other.get("mobile") + "_" + other.get("id"));
            return StubServer.ok(data);
        });
        s.route("/api/remote/remoteStatus", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> bind = s.store.find("remote_binds", req.param("rid"));
            if (bind == null || binding(s, user) != bind || !"0".equals(req.param("status"))) {
                return StubServer.fail("没有该绑定");
            }
            s.store.delete("remote_binds", bind.get("id"));
            return StubServer.ok(null);
        });
    }

    private static Map<String, Object> binding(StubServer s, Map<String, Object> user) {
        for (Map<String, Object> bind : s.store.table("remote_binds")) {
            if (bind.get("uid").equals(user.get("id")) || bind.get("bind_uid").equals(user.get("id"))) {
                return bind;
            }
        }
        return null;
    }

    private static Object partner(Map<String, Object> bind, Map<String, Object> user) {
        return bind.get("uid").equals(user.get("id")) ? bind.get("bind_uid") : bind.get("uid");
    }

    /** The hospitals of city_id (all when empty), nearest to lat/lng first when given. */
    private static List<Map<String, Object>> hospitals(StubServer s, StubServer.Req req) {
        List<Map<String, Object>> list = req.param("city_id").isEmpty()
                ? new ArrayList<>(s.store.table("hospitals")) : s.store.where("hospitals", "city_id", req.param("city_id"));
        try {
            final double lat = Double.parseDouble(req.param("lat")), lng = Double.parseDouble(req.param("lng"));
            list.sort(Comparator.comparingDouble((Map<String, Object> h) -> {
                double dLat = Double.parseDouble(String.valueOf(h.get("lat"))) - lat;
                double dLng = Double.parseDouble(String.valueOf(h.get("lng"))) - lng;
                return dLat * dLat + dLng * dLng;
            }));
        } catch (NumberFormatException e) {
            // No position: the hospitals stay in their order.
        }
        return list;
    }
}
