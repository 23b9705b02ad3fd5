/*
 * Part of the stand-in backend (see StubServer): the rented fetal doppler — which device a user
 * rents (seeded in data/doppler.json), the days of pregnancy from the user's saved due date, the
 * heart recordings uploaded for scoring (stored per user, scored from their samples, listed by
 * page, opened by id, deleted).
 */
package server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DopplerRoutes {

    static void register(final StubServer s) {
        s.store.seed("doppler");
        s.route("/api/babyheart/isRent", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> rent = s.store.first("doppler_users", "uid", user.get("id"));
            if (rent == null) {
                Map<String, Object> env = StubServer.fail("未租赁设备");
                env.put("code", "30001");
                env.put("data", Collections.singletonMap("message", "您还没有租赁胎心仪，请先到医院租赁"));
                return env;
            }
            return StubServer.ok(Collections.singletonMap("device", rent.get("device")));
        });
        s.route("/api/babyheart/gestation", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            // A pregnant user's "birthday" is her due date, the 280th day.
            LocalDate due = "1".equals(user.get("baby_status")) ? ToolsRoutes.parseDay(String.valueOf(user.get("birthday"))) : null;
            return StubServer.ok(Collections.singletonMap("gestation", due == null ? 0 : 280 - ChronoUnit.DAYS.between(LocalDate.now(), due)));
        });
        s.route("/api/babyheart/saveDataNew", req -> saveData(s, Json.parse(req.body)));
        s.route("/api/babyheart/dataListNew", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> mine = new ArrayList<>(s.store.where("heart_records", "uid", user.get("id")));
            Collections.reverse(mine);
            int size = Math.max(1, req.intParam("size", 20));
            int page = req.intParam("page", 1);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : Store.page(mine, page, 1, size)) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String k : new String[]{"id", "create_time", "gestation", "duration", "status"}) {
                    row.put(k, r.get(k));
                }
                rows.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", rows);
            data.put("page", String.valueOf(page));
            data.put("total", String.valueOf(Math.max(1, (mine.size() + size - 1) / size)));
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/dataDetail", req -> {
            Map<String, Object> record = own(s, req);
            if (record == null) {
                return StubServer.fail("记录不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("score", record.get("status"));
            data.put("msg", record.get("remark"));
            data.put("data", record.get("data"));
            return StubServer.ok(data);
        });
        s.route("/api/babyheart/delData", req -> {
            Map<String, Object> record = own(s, req);
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", record != null && s.store.delete("heart_records", record.get("id")) ? 20000 : 40004);
            env.put("message", record != null ? "删除成功" : "记录不存在");
            return env;
        });
    }

    /** The request's record {@code id} when it belongs to the request's user. */
    private static Map<String, Object> own(StubServer s, StubServer.Req req) {
        Map<String, Object> user = AccountRoutes.user(s, req);
        Map<String, Object> record = s.store.find("heart_records", req.param("id"));
        return user != null && record != null && record.get("uid").equals(user.get("id")) ? record : null;
    }

    @SuppressWarnings("unchecked")
    private static Object saveData(StubServer s, Object parsed) {
        Map<String, Object> body = (Map<String, Object>) parsed;
        Map<String, Object> user = s.store.find("users", String.valueOf(body.get("uid")));
        if (user == null || body.get("token") == null || !body.get("token").equals(user.get("token"))) {
            return StubServer.needLogin();
        }
        Map<String, Object> key = (Map<String, Object>) body.get("key");
        List<Object> data = (List<Object>) body.get("data");
        int tlong = ((Number) body.get("tlong")).intValue();
        long begin = ((Number) body.get("begindate")).longValue();
        if (key == null || data == null || data.size() < 10 || tlong <= 0) {
            return StubServer.fail("没有胎心数据");
        }
        Map<String, Object> scoreArgs = (Map<String, Object>) body.get("score");
        int score = score(key, data, tlong);
        String remark = score >= 8 ? "胎心监护正常" : score >= 6 ? "可疑，建议复查" : "异常，请及时就医";
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("uid", user.get("id"));
        record.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(begin * 1000)));
        // The app sends the days of pregnancy; the record names its whole weeks.
        record.put("gestation", (scoreArgs == null ? "" : ((Number) scoreArgs.get("gestage")).intValue() / 7) + "周");
        record.put("duration", String.valueOf(tlong));
        record.put("status", String.valueOf(score));
        record.put("remark", remark);
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("tlong", tlong);
        stored.put("begindate", begin);
        stored.put("data", data);
        record.put("data", Json.write(stored));
        record = s.store.insert("heart_records", record);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", record.get("id"));
        answer.put("status", String.valueOf(score));
        answer.put("message", "上传成功");
        answer.put("data", Collections.singletonMap("remark", remark));
        return StubServer.ok(answer);
    }

    /**
     * A 0-10 score of frames of 10 ints laid out as {@code key} says, 2 points each: baseline
     * heart rate (110-160), its variability (amplitude of the valid rates), accelerations (15 bpm
     * above baseline for 15 s), fetal movements (device or tapped) and the length (20 minutes).
     */
    static int score(Map<String, Object> key, List<Object> data, int tlong) {
        int fhrAt = ((Number) key.get("fhr1")).intValue();
        int afmAt = ((Number) key.get("afmcount")).intValue();
        int fmAt = ((Number) key.get("fmcount")).intValue();
        List<Integer> rates = new ArrayList<>();
        int moves = 0;
        for (int f = 0; f + 10 <= data.size(); f += 10) {
            int fhr = ((Number) data.get(f + fhrAt)).intValue();
            if (fhr >= 50 && fhr <= 210) {
                rates.add(fhr);
            }
            moves += ((Number) data.get(f + afmAt)).intValue() + ((Number) data.get(f + fmAt)).intValue();
        }
        if (rates.isEmpty()) {
            return 0;
        }
        long sum = 0;
        int min = 999, max = 0;
        for (int r : rates) {
            sum += r;
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        int baseline = (int) (sum / rates.size());
        int accelerations = 0, run = 0;
        for (int r : rates) {
            run = r >= baseline + 15 ? run + 1 : 0;
            if (run == 60) {
                accelerations++;
            }
        }
        int score = baseline >= 110 && baseline <= 160 ? 2 : baseline >= 100 && baseline <= 180 ? 1 : 0;
        score += max - min >= 10 ? 2 : max - min >= 5 ? 1 : 0;
        score += Math.min(2, accelerations);
        score += moves >= 3 ? 2 : moves >= 1 ? 1 : 0;
        score += tlong >= 1200 ? 2 : tlong >= 720 ? 1 : 0;
        return score;
    }
}
