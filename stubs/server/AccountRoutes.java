/*
 * Part of the stand-in backend (see StubServer): accounts. SMS codes (one fresh code per request,
 * kept in the table "sms" where a test reads it), registration, login with the stored password,
 * password reset, phone change and binding, the profile, the users one follows, the user's
 * messages and the account's web pages. A session is the uid and token that login answers.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountRoutes {

    private static final Random RANDOM = new Random();

    static void register(final StubServer s) {
        s.store.seed("account");
        s.route("/api/sms/GetVerifyCode", req -> {
            String mobile = req.param("mobile");
            if (!mobile.matches("\\d{11}")) {
                return StubServer.fail("手机号格式不正确");
            }
            if ("req".equals(req.param("from")) && s.store.first("users", "mobile", mobile) == null) {
                return StubServer.fail("该手机号未注册");
            }
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("mobile", mobile);
            sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms = s.store.insert("sms", sms);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("vid", sms.get("id"));
            return StubServer.ok(data);
        });
        s.route("/api/user/checkVerify", req -> codeOk(s, req) ? StubServer.ok(null) : StubServer.fail("验证码错误"));
        s.route("/api/user/reg", req -> {
            if (!codeOk(s, req)) {
                return StubServer.fail("验证码错误");
            }
            if (s.store.first("users", "mobile", req.param("mobile")) != null) {
                return StubServer.fail("该手机号已注册");
            }
            if (req.param("password").length() < 6) {
                return StubServer.fail("密码至少6位");
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("mobile", req.param("mobile"));
            user.put("username", req.param("mobile"));
            user.put("password", req.param("password"));
            user.put("nickname", "用户" + req.param("mobile").substring(7));
            user.put("avatar", "");
            user.put("sex", "");
            user.put("birthday", "");
            user.put("baby_status", "");
            user.put("lat", req.param("lat"));
            user.put("lng", req.param("lng"));
            user = s.store.insert("users", user);
            return StubServer.ok(session(s, user));
        });
        s.route("/api/user/login", req -> {
            Map<String, Object> user = s.store.first("users", "mobile", req.param("mobile"));
            if (user == null || !req.param("password").equals(user.get("password"))) {
                return StubServer.fail("手机号或密码错误");
            }
            return StubServer.ok(session(s, user));
        });
        s.route("/api/user/findPassword", req -> {
            if (!codeOk(s, req)) {
                return StubServer.fail("验证码错误");
            }
            Map<String, Object> user = s.store.first("users", "mobile", req.param("mobile"));
            if (user == null) {
                return StubServer.fail("该手机号未注册");
            }
            if (req.param("password").length() < 6 || !req.param("password").equals(req.param("repassword"))) {
                return StubServer.fail("两次输入的密码不一致");
            }
            user.put("password", req.param("password"));
            user.remove("token");
            return StubServer.ok(null);
        });
        s.route("/api/user/resetPhone", req -> {
            Map<String, Object> user = user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (!codeOk(s, req)) {
                return StubServer.fail("验证码错误");
            }
            if (s.store.first("users", "mobile", req.param("mobile")) != null) {
                return StubServer.fail("该手机号已注册");
            }
            user.put("mobile", req.param("mobile"));
            return StubServer.ok(null);
        });
        s.route("/api/user/bandMobile", req -> {
            Map<String, Object> user = user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (!codeOk(s, req)) {
                return StubServer.fail("验证码错误");
            }
            Map<String, Object> owner = s.store.first("users", "mobile", req.param("mobile"));
            if (owner != null && owner != user) {
                return StubServer.fail("该手机号已被绑定");
            }
            user.put("mobile", req.param("mobile"));
            user.put("password", req.param("password"));
            user.put(req.param("from") + "_uuid", req.param("uuid"));
            return StubServer.ok(null);
        });
        s.route("/api/user/editInfo", req -> {
            Map<String, Object> user = user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            for (String key : new String[]{"nickname", "sex", "birthday", "baby_status"}) {
                user.put(key, req.param(key));
            }
            return StubServer.ok(userInfo(user));
        });
        s.route("/api/user/myFollows", req -> {
            Map<String, Object> user = user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> follows = new ArrayList<>();
            for (Map<String, Object> f : s.store.where("follows", "uid", user.get("id"))) {
                Map<String, Object> to = s.store.find("users", f.get("to_uid"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", to.get("id"));
                row.put("nickname", to.get("nickname"));
                row.put("avatar", to.get("avatar"));
                follows.add(row);
            }
            return StubServer.ok(Store.page(follows, req.intParam("page", 1), 1, 10));
        });
        s.route("/api/user/usernews", req -> {
            Map<String, Object> user = user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.page(s.store.where("messages", "username", user.get("username")), req.intParam("page", 1), 1, 10));
            return StubServer.ok(data);
        });
        for (final String page : new String[]{"center", "protocol", "CustomerServiceAssistant"}) {
            s.route("/news/user/" + page, req -> s.store.first("pages", "name", page).get("html"));
        }
        // A message's link: a page with its text.
        s.route("/news/msg", req -> "<html><body><p>" + s.store.find("messages", req.param("id")).get("message") + "</p></body></html>");
        // The avatars and message pictures: a plain placeholder picture, a 1x1 PNG.
        for (String picture : new String[]{"/static/avatar.png", "/static/msg.png"}) {
            s.route(picture, req -> java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
    }

    /** The user of the request's session (uid and token), or null. */
    public static Map<String, Object> user(StubServer s, StubServer.Req req) {
        Map<String, Object> user = s.store.find("users", req.param("uid"));
        return user != null && !req.param("token").isEmpty() && req.param("token").equals(user.get("token")) ? user : null;
    }

    /** Whether the request's verifyCode is the code sent to its mobile under vid. */
    private static boolean codeOk(StubServer s, StubServer.Req req) {
        Map<String, Object> sms = s.store.find("sms", req.param("vid"));
        return sms != null && sms.get("mobile").equals(req.param("mobile")) && sms.get("code").equals(req.param("verifyCode"));
    }

    /** A new session for {@code user}, answered as the app's LoginBean. */
    private static Map<String, Object> session(StubServer s, Map<String, Object> user) {
        user.put("token", UUID.randomUUID().toString());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", user.get("token"));
        data.put("uid", user.get("id"));
        data.put("userInfo", userInfo(user));
        data.put("standard", s.store.table("standard").get(0));
        return data;
    }

    private static Map<String, Object> userInfo(Map<String, Object> user) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : new String[]{"sex", "birthday", "baby_status", "nickname", "username", "avatar"}) {
            info.put(key, user.get(key));
        }
        return info;
    }
}
