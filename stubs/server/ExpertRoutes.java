/*
 * Part of the stand-in backend (see StubServer): expert answers. The experts and their answered
 * questions are seeded from data/expert.json (each answer's voice is served as a placeholder
 * sound as long as the answer); questions asked, audits ("旁听") and orders are
 * stored as they come. Payment: an order is created unpaid and nothing here ever marks it paid
 * (that is the payment provider's notice, which only a test gives, by setting the order's "paid").
 * paystatus then moves a paid order onto its question or audit.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ExpertRoutes {

    static void register(final StubServer s) {
        s.store.seed("expert");
        // Each answer's voice: a placeholder sound as long as the answer ("30''").
        for (Map<String, Object> q : answered(s)) {
            Map<?, ?> audio = (Map<?, ?>) q.get("audio");
            s.route(java.net.URI.create((String) audio.get("url")).getPath(),
                    req -> StoriesRoutes.silence(Integer.parseInt(String.valueOf(audio.get("time")).replaceAll("\\D", ""))));
        }
        s.route("/api/index/uploadPicture", req -> {
            byte[] file = req.files.get("file");
            if (file == null) {
                return StubServer.fail("请选择图片");
            }
            Map<String, Object> upload = new LinkedHashMap<>();
            upload = s.store.insert("uploads", upload);
            String path = "/static/upload/" + upload.get("id") + ".png";
            upload.put("url", "http://v2.app.example" + path);
            s.route(path, r -> file);
            return StubServer.ok(id(upload.get("id")));
        });
        s.route("/api/doctor/lists", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> e : s.store.table("experts")) {
                String cid = req.param("cid");
                if (cid.isEmpty() || "0".equals(cid) || cid.equals(e.get("cid"))) {
                    rows.add(expert(s, e));
                }
            }
            return StubServer.ok(Store.page(rows, req.intParam("page", 1), 1, 10));
        });
        s.route("/api/doctor/doctorInfo", req -> {
            Map<String, Object> e = s.store.find("experts", req.param("id"));
            return e == null ? StubServer.fail("医生不存在") : StubServer.ok(expert(s, e));
        });
        s.route("/api/doctor/detail", req -> {
            Map<String, Object> e = s.store.find("experts", req.param("id"));
            if (e == null) {
                return StubServer.fail("医生不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> q : answered(s)) {
                if (q.get("doctor_id").equals(e.get("id"))) {
                    rows.add(question(s, q, req));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.page(rows, req.intParam("page", 1), 1, 10));
            data.put("count", String.valueOf(rows.size()));
            data.put("can_ask", e.get("can_ask"));
            return StubServer.ok(data);
        });
        s.route("/api/doctor/questionList", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> q : answered(s)) {
                rows.add(question(s, q, req));
            }
            return StubServer.ok(Store.page(rows, req.intParam("page", 1), 1, 10));
        });
        s.route("/api/doctor/questionDetail", req -> {
            Map<String, Object> q = s.store.find("questions", req.param("id"));
            if (q == null) {
                return StubServer.fail("问题不存在");
            }
            Map<String, Object> user = AccountRoutes.user(s, req);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("question", question(s, q, req));
            data.put("doctor", expert(s, s.store.find("experts", q.get("doctor_id"))));
            Map<String, Object> asker = s.store.find("users", q.get("uid"));
            Map<String, Object> shown = new LinkedHashMap<>();
            boolean anonymous = "0".equals(q.get("anonymous"));
            shown.put("nickname", anonymous ? "匿名用户" : asker != null ? asker.get("nickname") : q.get("nickname"));
            shown.put("avatar64", anonymous || asker == null ? "" : asker.get("avatar"));
            data.put("user", shown);
            if (user != null && user.get("id").equals(q.get("uid"))) {
                Map<String, Object> profit = new LinkedHashMap<>();
                profit.put("count", String.valueOf(paidAudits(s, q).size()));
                profit.put("total", money(share(s, q)));
                data.put("profit", profit);
            }
            return StubServer.ok(data);
        });
        s.route("/api/doctor/canask", req -> {
            if (AccountRoutes.user(s, req) == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> e = s.store.find("experts", req.param("id"));
            return e == null || !"1".equals(e.get("can_ask")) ? StubServer.fail("今日专家号已满") : StubServer.ok(null);
        });
        s.route("/v3/doctor/ask", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> e = s.store.find("experts", req.param("doctor_id"));
            String description = req.param("description");
            if (e == null || !"1".equals(e.get("can_ask"))) {
                return StubServer.fail("今日专家号已满");
            }
            if (description.length() < 10 || description.length() > 100) {
                return StubServer.fail("问题描述应为10到100个字");
            }
            List<String> pictures = new ArrayList<>();
            for (String id : req.param("picture").split(",")) {
                Map<String, Object> upload = s.store.find("uploads", id);
                if (upload != null) {
                    pictures.add(String.valueOf(upload.get("url")));
                }
            }
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("uid", user.get("id"));
            q.put("doctor_id", e.get("id"));
            q.put("description", description);
            q.put("pictures", pictures);
            q.put("anonymous", req.param("anonymous"));
            q.put("price", e.get("price"));
            q.put("audit", e.get("audit"));
            q.put("is_free", "0");
            q.put("answer", "0");
            q.put("paid", "0");
            q.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()));
            return StubServer.ok(id(s.store.insert("questions", q).get("id")));
        });
        s.route("/v3/doctor/payaudit", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> q = s.store.find("questions", req.param("id"));
            if (q == null) {
                return StubServer.fail("问题不存在");
            }
            Map<String, Object> audit = new LinkedHashMap<>();
            audit.put("uid", user.get("id"));
            audit.put("question_id", q.get("id"));
            audit.put("price", q.get("audit"));
            audit.put("paid", "0");
            return StubServer.ok(id(s.store.insert("audits", audit).get("id")));
        });
        s.route("/v3/doctor/doorder", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            boolean audit = "2".equals(req.param("type"));
            Map<String, Object> goods = s.store.find(audit ? "audits" : "questions", req.param("goods_id"));
            if (goods == null || !user.get("id").equals(goods.get("uid"))) {
                return StubServer.fail("订单不存在");
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", "BB" + System.nanoTime());
            order.put("uid", user.get("id"));
            order.put("type", req.param("type"));
            order.put("goods_id", goods.get("id"));
            order.put("amount", goods.get("price"));
            order.put("method", req.param("method"));
            // The prepay id is made up here from the clock. In WeChat Pay, the prepay id is
            // returned by the payment service's unified-order call.
            order.put("prepayid", "wx" + System.nanoTime());
            order.put("paid", "0");
            s.store.insert("orders", order);
            Map<String, Object> data = new LinkedHashMap<>();
            if ("1".equals(req.param("method"))) {
                // This is an order string with only four plain fields, joined without URL
                // encoding. A real Alipay app order string also carries app_id, method, charset,
                // sign_type, timestamp, version, biz_content and a sign.
                data.put("url", "out_trade_no=" + order.get("id") + "&total_amount=" + order.get("amount")
                        + "&subject=" + req.param("subject") + "&body=" + req.param("body"));
            } else {
                // The appid and partnerid are fixed strings here. WeChat Pay's app payment expects
                // the app's registered AppID and the merchant number.
                data.put("appid", "YOUR_WECHAT_APP_ID");
                data.put("partnerid", "stand-in");
                data.put("prepayid", order.get("prepayid"));
                data.put("noncestr", Long.toHexString(System.nanoTime()));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("package", "Sign=WXPay");
                // The sign is only the hex of the order map's hash code. In WeChat Pay the sign is
                // computed over the other parameters with the merchant's key and is checked when
                // the app calls the payment.
                data.put("sign", Integer.toHexString(order.hashCode()));
            }
            return StubServer.ok(data);
        });
        s.route("/api/wechatpay/getOrder", req -> {
            Map<String, Object> order = s.store.first("orders", "prepayid", req.param("prepayid"));
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("out_trade_no", order.get("id"));
            return StubServer.ok(data);
        });
        s.route("/v3/doctor/paystatus", req -> {
            Map<String, Object> order = s.store.find("orders", req.param("ordersn"));
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            if (!"1".equals(order.get("paid"))) {
                return StubServer.fail("订单未支付");
            }
            Map<String, Object> goods = s.store.find("2".equals(order.get("type")) ? "audits" : "questions", order.get("goods_id"));
            goods.put("paid", "1");
            return StubServer.ok(id(goods.containsKey("question_id") ? goods.get("question_id") : goods.get("id")));
        });
        s.route("/api/doctor/myQuestion", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> q : s.store.where("questions", "uid", user.get("id"))) {
                rows.add(0, question(s, q, req));
            }
            return StubServer.ok(Store.page(rows, req.intParam("page", 1), 1, 10));
        });
        s.route("/api/doctor/myaudit", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : s.store.where("audits", "uid", user.get("id"))) {
                if ("1".equals(a.get("paid"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("question", question(s, s.store.find("questions", a.get("question_id")), req));
                    rows.add(0, row);
                }
            }
            return StubServer.ok(Store.page(rows, req.intParam("page", 1), 1, 10));
        });
        s.route("/api/doctor/userInfo", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            double total = 0;
            int questions = 0;
            for (Map<String, Object> q : s.store.where("questions", "uid", user.get("id"))) {
                total += share(s, q);
                questions++;
            }
            int audits = 0;
            for (Map<String, Object> a : s.store.where("audits", "uid", user.get("id"))) {
                audits += "1".equals(a.get("paid")) ? 1 : 0;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("total_account", money(total));
            info.put("arrival_account", money(total));
            info.put("questions", String.valueOf(questions));
            info.put("audit", String.valueOf(audits));
            info.put("text", s.store.table("expert_settings").get(0).get("text"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user", info);
            return StubServer.ok(data);
        });
    }

    /** The questions with an answer, newest first. */
    private static List<Map<String, Object>> answered(StubServer s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : s.store.table("questions")) {
            if (q.get("audio") != null) {
                rows.add(0, q);
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> paidAudits(StubServer s, Map<String, Object> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : s.store.where("audits", "question_id", q.get("id"))) {
            if ("1".equals(a.get("paid"))) {
                rows.add(a);
            }
        }
        return rows;
    }

    /** The asker's share of what listeners paid for question {@code q}. */
    private static double share(StubServer s, Map<String, Object> q) {
        double ratio = Double.parseDouble(String.valueOf(s.store.table("expert_settings").get(0).get("audit_share")));
        return paidAudits(s, q).size() * Double.parseDouble(String.valueOf(q.get("audit"))) * ratio;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static Map<String, Object> id(Object id) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        return data;
    }

    private static Map<String, Object> expert(StubServer s, Map<String, Object> e) {
        Map<String, Object> row = new LinkedHashMap<>(e);
        int num = 0;
        for (Map<String, Object> q : answered(s)) {
            num += q.get("doctor_id").equals(e.get("id")) ? 1 : 0;
        }
        row.put("num", String.valueOf(num));
        return row;
    }

    /** Question {@code q} as the app reads it, for the user of {@code req}. */
    private static Map<String, Object> question(StubServer s, Map<String, Object> q, StubServer.Req req) {
        Map<String, Object> user = AccountRoutes.user(s, req);
        boolean paid = false;
        if (user != null) {
            paid = user.get("id").equals(q.get("uid")) && "1".equals(q.get("paid"));
            for (Map<String, Object> a : paidAudits(s, q)) {
                paid |= user.get("id").equals(a.get("uid"));
            }
        }
        Map<String, Object> e = s.store.find("experts", q.get("doctor_id"));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[]{"id", "description", "create_time", "price", "audit", "is_free", "doctor_id", "pictures"}) {
            row.put(key, q.get(key));
        }
        List<?> pictures = (List<?>) q.get("pictures");
        row.put("is_pic", pictures != null && !pictures.isEmpty() ? "1" : "0");
        row.put("answer", q.get("audio") == null ? "0" : "1");
        row.put("audio", q.get("audio") == null ? new LinkedHashMap<String, Object>() : q.get("audio"));
        row.put("has_pay", paid ? "1" : "0");
        row.put("doctor", e);
        row.put("avatar", e.get("avatar"));
        return row;
    }
}
