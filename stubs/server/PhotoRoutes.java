/*
 * Part of the stand-in backend (see StubServer): the baby photo diary ("我的小家"). Entries are kept
 * per user with their pictures (ids of index/uploadPicture) or their video; the video goes to the
 * stand-in of Qiniu's upload host ("/", form upload with a token from album/gettoken) and is saved
 * by album/qiniuSave. Seed entries: data/photo.json.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class PhotoRoutes {

    private static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    static void register(final StubServer s) {
        s.store.seed("photo");
        s.route("/api/album/lists", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> rows = new ArrayList<>(s.store.where("albums", "uid", user.get("id")));
            Collections.reverse(rows);
            rows.sort((a, b) -> date(b.get("publish_time")).compareTo(date(a.get("publish_time"))));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : Store.page(rows, req.intParam("page", 1), 1, 10)) {
                list.add(entry(s, user, row));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return StubServer.ok(data);
        });
        s.route("/api/album/detail", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> row = own(s, user, req.param("id"));
            return row == null ? StubServer.fail("日记不存在") : StubServer.ok(entry(s, user, row));
        });
        s.route("/api/album/delete", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> row = own(s, user, req.param("id"));
            if (row == null) {
                return StubServer.fail("日记不存在");
            }
            s.store.delete("albums", row.get("id"));
            return StubServer.ok(null);
        });
        s.route("/api/album/gettoken", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (req.param("access").isEmpty()) {
                return StubServer.fail("缺少access");
            }
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("token", upToken());
            token.put("uid", user.get("id"));
            s.store.insert("upload_tokens", token);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", token.get("token"));
            return StubServer.ok(data);
        });
        // Qiniu's form upload: the file under the token's user; answers {hash, key}.
        s.route("/", req -> {
            // Qiniu verifies an upload token's HMAC-SHA1 signature with the account's secret key
            // and refuses the token once its deadline has passed. Here the token is only looked up
            // among those album/gettoken stored, so neither its signature nor its deadline is ever
            // checked.
            Map<String, Object> token = s.store.first("upload_tokens", "token", req.param("token"));
            byte[] file = req.files.get("file");
            if (token == null || file == null) {
                return StubServer.fail("bad token or no file");
            }
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("uid", token.get("uid"));
            video = s.store.insert("videos", video);
            // A key field sent with the form is never read. Qiniu stores the file under that key,
            // or under the file's hash when no key is given, but this stub always names it
            // video/<videos row id>.mp4.
            String key = "video/" + video.get("id") + ".mp4";
            video.put("key", key);
            s.route("/static/" + key, r -> file);
            Map<String, Object> res = new LinkedHashMap<>();
            // Qiniu's hash is the file's content etag, built from SHA-1 digests. This stub returns
            // the hex form of Arrays.hashCode of the bytes instead, so its value differs from
            // Qiniu's for the same file.
            res.put("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
            res.put("key", key);
            return res;
        });
        s.route("/api/album/qiniuSave", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Object info = req.param("info").isEmpty() ? null : Json.parse(req.param("info"));
            Map<String, Object> video = info instanceof Map ? s.store.first("videos", "key", ((Map<?, ?>) info).get("key")) : null;
            if (video == null || !user.get("id").equals(video.get("uid"))) {
                return StubServer.fail("视频不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("fid", video.get("id"));
            return StubServer.ok(data);
        });
        s.route("/api/album/push", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Object> path = new ArrayList<>();
            String video = "";
            if ("1".equals(req.param("type"))) {
                Map<String, Object> v = s.store.find("videos", req.param("files"));
                if (v == null || !user.get("id").equals(v.get("uid"))) {
                    return StubServer.fail("请上传视频");
                }
                video = "http://v2.photoapp.example/static/" + v.get("key");
            } else {
                for (String id : req.param("files").split(",")) {
                    Map<String, Object> upload = s.store.find("uploads", id);
                    if (upload != null) {
                        path.add(upload.get("url"));
                    }
                }
                if (path.isEmpty()) {
                    return StubServer.fail("请选择要发布的照片");
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", user.get("id"));
            row.put("type", "1".equals(req.param("type")) ? "1" : "2");
            row.put("publish_time", req.param("publish_time").isEmpty() ? LocalDate.now().toString() : req.param("publish_time"));
            row.put("description", req.param("description"));
            row.put("title", req.param("title"));
            row.put("video", video);
            row.put("path", path);
            return StubServer.ok(id(s.store.insert("albums", row).get("id")));
        });
    }

    /** A token in Qiniu's form (access key, signature, encoded put policy), as the SDK parses it. */
    private static String upToken() throws Exception {
        String policy = "{\"scope\":\"bbcat-diary\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"nonce\":\"" + UUID.randomUUID() + "\"}";
        Base64.Encoder base64 = Base64.getUrlEncoder();
        String encoded = base64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        return "photo-ak:" + base64.encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8))) + ":" + encoded;
    }

    private static Map<String, Object> own(StubServer s, Map<String, Object> user, String id) {
        Map<String, Object> row = s.store.find("albums", id);
        return row != null && user.get("id").equals(row.get("uid")) ? row : null;
    }

    /** An entry as PhotoVo: its pictures as {img} and the baby's age on its day. */
    private static Map<String, Object> entry(StubServer s, Map<String, Object> user, Map<String, Object> row) {
        Map<String, Object> e = new LinkedHashMap<>();
        for (String key : new String[]{"id", "type", "publish_time", "description", "video"}) {
            e.put(key, row.get(key));
        }
        e.put("age", age(user.get("birthday"), row.get("publish_time")));
        List<Map<String, Object>> path = new ArrayList<>();
        for (Object img : (List<?>) row.get("path")) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("img", img);
            path.add(p);
        }
        e.put("path", path);
        return e;
    }

    /** "y-M-d" (also zero-padded, maybe with a time after it) as a date. */
    private static LocalDate date(Object text) {
        String[] p = String.valueOf(text).split(" ")[0].split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static String age(Object birthday, Object day) {
        if (birthday == null || String.valueOf(birthday).isEmpty()) {
            return "";
        }
        LocalDate born = date(birthday);
        LocalDate at = date(day);
        if (at.isBefore(born)) {
            return "孕期";
        }
        Period p = Period.between(born, at);
        return "宝宝" + (p.getYears() > 0 ? p.getYears() + "岁" : "") + (p.getMonths() > 0 ? p.getMonths() + "个月" : "") + p.getDays() + "天";
    }

    private static Map<String, Object> id(Object id) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        return data;
    }
}
