/*
 * Part of the stand-in backend (see StubServer): the fetal monitor with packages — devices found by
 * their serial number, packages and their orders (created unpaid), the times left, monitor records
 * uploaded and listed, questions to doctors with their replies, help pages, and hospital rental.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TaixinyiRoutes {

    static void register(final StubServer s) {
        s.store.seed("taixinyi");
        s.route("/api/babyheart/bluetoothByCode", req -> {
            if (AccountRoutes.user(s, req) == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> device = s.store.first("txy_devices", "code", req.param("code"));
            if (device == null) {
                return StubServer.fail("未找到该胎儿监护仪，请核对编号");
            }
            Map<String, Object> data = new LinkedHashMap<>(device);
            data.put("rent_expire", rental(s, req.param("code").substring(1)) == null ? "0" : "1");
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/index", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("times", String.valueOf(timesLeft(s, user)));
            boolean askedToday = false;
            for (Map<String, Object> q : s.store.where("txy_questions", "uid", user.get("id"))) {
                askedToday |= String.valueOf(q.get("create_time")).startsWith(now("yyyy-MM-dd"));
            }
            data.put("ask", askedToday ? "1" : "0");
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/savedata", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (req.param("data").isEmpty()) {
                return StubServer.fail("没有胎心数据");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("uid", user.get("id"));
            record.put("create_time", now("yyyy-MM-dd HH:mm"));
            record.put("data", chart(req));
            s.store.insert("txy_records", record);
            return StubServer.ok(Collections.singletonMap("message", "保存成功"));
        });
        s.route("/api/babyheart/datalist", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            return StubServer.ok(newestFirst(s.store.where("txy_records", "uid", user.get("id"))));
        });
        s.route("/api/babyheart/myrecord", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> questions = s.store.where("txy_questions", "uid", user.get("id"));
            int noAnswer = 0;
            for (Map<String, Object> q : questions) {
                noAnswer += "0".equals(q.get("status")) ? 1 : 0;
            }
            Map<String, Object> question = new LinkedHashMap<>();
            question.put("num", String.valueOf(questions.size()));
            question.put("no_answer", String.valueOf(noAnswer));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("question", question);
            data.put("record", Collections.singletonMap("num", String.valueOf(s.store.where("txy_records", "uid", user.get("id")).size())));
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/hospital", req -> StubServer.ok(s.store.table("txy_hospitals")));
        s.route("/api/babyheart/doctor", req -> StubServer.ok(s.store.where("txy_doctors", "hospital_id", req.param("hospital_id"))));
        s.route("/api/babyheart/ask", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> doctor = s.store.find("txy_doctors", req.param("doctor_id"));
            if (doctor == null) {
                return StubServer.fail("请选择医生");
            }
            synchronized (s.store) {
                Map<String, Object> order = null;
                for (Map<String, Object> o : s.store.where("txy_orders", "uid", user.get("id"))) {
                    if (order == null && "1".equals(o.get("ordstatus")) && Integer.parseInt((String) o.get("left_times")) > 0) {
                        order = o;
                    }
                }
                if (order == null) {
                    return StubServer.fail("套餐次数不足，请先购买套餐");
                }
                order.put("left_times", String.valueOf(Integer.parseInt((String) order.get("left_times")) - 1));
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("uid", user.get("id"));
                q.put("doctor_id", doctor.get("id"));
                for (String key : new String[]{"description", "week", "day", "age"}) {
                    q.put(key, req.param(key));
                }
                q.put("create_time", now("yyyy-MM-dd HH:mm"));
                q.put("status", "0");
                q.put("data", chart(req));
                return StubServer.ok(s.store.insert("txy_questions", q));
            }
        });
        s.route("/api/babyheart/questionlist", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> q : Store.page(newestFirst(s.store.where("txy_questions", "uid", user.get("id"))), req.intParam("page", 1), 1, 10)) {
                Map<String, Object> row = new LinkedHashMap<>(q);
                Map<String, Object> doctor = s.store.find("txy_doctors", q.get("doctor_id"));
                row.put("doctor", Collections.singletonMap("avatar", doctor == null ? "" : doctor.get("avatar")));
                list.add(row);
            }
            return StubServer.ok(Collections.singletonMap("list", list));
        });
        s.route("/api/babyheart/package", req -> {
            if (s.store.first("txy_devices", "code", "T" + req.param("code")) == null) {
                return StubServer.fail("请先绑定胎儿监护仪");
            }
            return StubServer.ok(Collections.singletonMap("list", s.store.table("txy_packages")));
        });
        s.route("/v3/babyheart/order", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> pack = s.store.find("txy_packages", req.param("package_id"));
            if (pack == null) {
                return StubServer.fail("套餐不存在");
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("uid", user.get("id"));
            order.put("package_id", pack.get("id"));
            order.put("name", pack.get("name"));
            order.put("price", pack.get("price"));
            order.put("left_times", pack.get("times"));
            order.put("pay", req.param("pay"));
            order.put("create_time", now("yyyy-MM-dd HH:mm"));
            // Created unpaid; only the payment provider's notice would mark it paid.
            order.put("ordstatus", "0");
            order = s.store.insert("txy_orders", order);
            Map<String, Object> data = new LinkedHashMap<>();
            // The two payment answers here are fixed-form placeholders. The Alipay order string
            // has no app id or signature, and the WeChat Pay fields hold a fixed appid and partner
            // id and the sign "unsigned". Both providers' SDKs need a request signed with the
            // merchant's key, so a payment started from either answer can't go through.
            if ("1".equals(req.param("pay"))) {
                data.put("url", "out_trade_no=" + order.get("id") + "&total_amount=" + pack.get("price") + "&subject=" + req.param("subject"));
            } else {
                data.put("appid", "wx-app");
                data.put("partnerid", "stand-in");
                data.put("prepayid", "prepay" + order.get("id"));
                data.put("noncestr", String.valueOf(order.get("id")));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("package", "Sign=WXPay");
                data.put("sign", "unsigned");
            }
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/myorder", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            return StubServer.ok(Store.page(newestFirst(s.store.where("txy_orders", "uid", user.get("id"))), req.intParam("page", 1), 1, 10));
        });
        s.route("/api/babyheart/page", req -> StubServer.ok(s.store.table("txy_pages")));
        s.route("/api/babyheart/rent", req -> {
            if (AccountRoutes.user(s, req) == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("days", s.store.table("txy_rent_days"));
            data.put("message", "租期从今天开始计算，到期后请归还胎儿监护仪");
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/rentHospital", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hospital", Store.page(s.store.table("txy_rent_hospitals"), req.intParam("page", 1), 1, 10));
            Map<String, Object> choice = s.store.first("txy_rent_choices", "uid", user.get("id"));
            Map<String, Object> hospital = choice == null ? null : s.store.find("txy_rent_hospitals", choice.get("hospital_id"));
            data.put("current", hospital == null ? "未选择" : hospital.get("name"));
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/rentExpire", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> device = s.store.first("txy_devices", "code", "T" + req.param("code"));
            if (device == null || !"3".equals(device.get("type"))) {
                return StubServer.fail("该设备不支持租赁");
            }
            if (s.store.find("txy_rent_hospitals", req.param("hospital_id")) == null) {
                return StubServer.fail("请选择租赁医院");
            }
            synchronized (s.store) {
                Map<String, Object> rent = rental(s, req.param("code"));
                if (req.param("days").isEmpty()) {
                    // The hospital is chosen (before a rental) or changed (during one).
                    Map<String, Object> choice = s.store.first("txy_rent_choices", "uid", user.get("id"));
                    if (choice == null) {
                        choice = s.store.insert("txy_rent_choices", Collections.singletonMap("uid", user.get("id")));
                    }
                    choice.put("hospital_id", req.param("hospital_id"));
                    if (rent != null) {
                        rent.put("hospital_id", req.param("hospital_id"));
                    }
                    return StubServer.ok(choice);
                }
                if (rent != null) {
                    return StubServer.fail("该设备已在租赁中");
                }
                rent = new LinkedHashMap<>();
                rent.put("uid", user.get("id"));
                rent.put("code", req.param("code"));
                rent.put("hospital_id", req.param("hospital_id"));
                rent.put("days", req.param("days"));
                rent.put("expire", System.currentTimeMillis() + (long) (Double.parseDouble(req.param("days")) * 86400000L));
                return StubServer.ok(s.store.insert("txy_rentals", rent));
            }
        });
    }

    /** The rental of the device with this code (without its "T") that has not expired. */
    private static Map<String, Object> rental(StubServer s, String code) {
        for (Map<String, Object> rent : s.store.where("txy_rentals", "code", code)) {
            if ((Long) rent.get("expire") > System.currentTimeMillis()) {
                return rent;
            }
        }
        return null;
    }

    /** Consultations left on the user's paid orders. */
    private static int timesLeft(StubServer s, Map<String, Object> user) {
        int times = 0;
        for (Map<String, Object> o : s.store.where("txy_orders", "uid", user.get("id"))) {
            times += "1".equals(o.get("ordstatus")) ? Integer.parseInt((String) o.get("left_times")) : 0;
        }
        return times;
    }

    private static Map<String, Object> chart(StubServer.Req req) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[]{"data", "avg", "duration", "time", "code"}) {
            data.put(key, req.param(key));
        }
        return data;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
