/*
 * Part of the stand-in backend (see StubServer): baby tools. Growth records (stored per user, with
 * the standard bands of data/tools.json), feeding notes, vaccines with the dates the user plans,
 * home tool choice, food articles, dictionary, blood types and recipes with favourites; each
 * article's and entry's page is built from its title and text in data/tools.json.
 */
package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ToolsRoutes {

    static final String[] MEASURES = {"height", "weight", "head", "bmi"};
    static final String[] BANDS = {"min", "l1sd", "lsd", "r1sd", "max"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    static void register(final StubServer s) {
        s.store.seed("tools");

        // Growth records: one per user and day; a later post of the same day fills in its fields.
        s.route("/api/Band/babyBodyLog", req -> {
            String uid = req.param("uid");
            if (uid.isEmpty()) {
                return StubServer.needLogin();
            }
            if (parseDay(req.param("day")) == null) {
                return StubServer.fail("请选择日期");
            }
            String day = parseDay(req.param("day")).format(DAY);
            Map<String, Object> row = null;
            for (Map<String, Object> r : s.store.where("bodylogs", "uid", uid)) {
                if (day.equals(r.get("day"))) {
                    row = r;
                }
            }
            if (row == null) {
                Map<String, Object> fresh = new LinkedHashMap<>();
                fresh.put("uid", uid);
                fresh.put("day", day);
                fresh.put("height", "0.0");
                fresh.put("weight", "0.0");
                fresh.put("head", "0.0");
                row = s.store.insert("bodylogs", fresh);
            }
            for (String k : new String[]{"height", "weight", "head"}) {
                if (!req.param(k).isEmpty()) {
                    row.put(k, String.valueOf(Float.parseFloat(req.param(k))));
                }
            }
            return StubServer.ok(null);
        });
        s.route("/api/body/getBodyList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Store.page(logs(s, req.param("uid"), false), req.intParam("page", 1), 1, 10)) {
                Map<String, Object> m = new LinkedHashMap<>(r);
                m.put("birthday", ageText(birthday(s, req.param("uid")), parseDay((String) r.get("day"))));
                out.add(m);
            }
            return StubServer.ok(out);
        });
        s.route("/api/body/getBody", req -> {
            String uid = req.param("uid");
            List<Map<String, Object>> logs = logs(s, uid, false);
            LocalDate born = birthday(s, uid);
            Map<String, Object> info = new LinkedHashMap<>();
            Map<String, Object> last = logs.isEmpty() ? null : logs.get(0);
            LocalDate day = last == null ? LocalDate.now() : parseDay((String) last.get("day"));
            for (String k : MEASURES) {
                info.put(k, last == null ? "0.0" : value(last, k));
            }
            info.put("birthday", ageText(born, LocalDate.now()));
            info.put("day", day.format(DAY));
            Map<String, Object> measure = new LinkedHashMap<>();
            double month = months(born, day);
            for (String k : MEASURES) {
                double[] band = standard(s, k, month);
                for (int i = 0; i < BANDS.length; i++) {
                    measure.put(BANDS[i] + "_" + k, String.valueOf(band[i]));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("info", info);
            data.put("measure", measure);
            return StubServer.ok(data);
        });
        s.route("/api/body/getMeasure", req -> {
            int type = req.intParam("type", 1);
            if (type < 1 || type > 4) {
                return StubServer.fail("type");
            }
            String k = MEASURES[type - 1];
            Map<String, Object> list = new LinkedHashMap<>();
            int last = lastMonth(s);
            for (int b : new int[]{0, 1, 3, 4}) {
                List<Map<String, Object>> points = new ArrayList<>();
                for (int m = 0; m <= last; m++) {
                    points.add(point(m, standard(s, k, m)[b]));
                }
                list.put(BANDS[b], points);
            }
            List<Map<String, Object>> log = new ArrayList<>();
            LocalDate born = birthday(s, req.param("uid"));
            for (Map<String, Object> r : logs(s, req.param("uid"), true)) {
                double v = Double.parseDouble(value(r, k));
                if (v > 0) {
                    log.add(point(Math.round(months(born, parseDay((String) r.get("day"))) * 10) / 10.0, v));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("log", log);
            return StubServer.ok(data);
        });
        // Growth history: each record beside the standard of its age, with articles of that age.
        s.route("/api/Band/babyBodyStatus", req -> {
            String uid = req.param("uid");
            LocalDate born = birthday(s, uid);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : logs(s, uid, false)) {
                double month = months(born, parseDay((String) r.get("day")));
                Map<String, Object> m = new LinkedHashMap<>(r);
                StringBuilder remark = new StringBuilder();
                for (String k : new String[]{"height", "weight", "head"}) {
                    double[] band = standard(s, k, month);
                    m.put("avg_" + k, String.valueOf(band[2]));
                    double v = Double.parseDouble(value(r, k));
                    if (v > 0) {
                        String name = k.equals("height") ? "身高" : k.equals("weight") ? "体重" : "头围";
                        remark.append(name).append(v < band[0] ? "偏低" : v > band[4] ? "偏高" : "正常").append("；");
                    }
                }
                m.put("remark", remark.toString());
                List<Map<String, Object>> news = new ArrayList<>();
                for (Map<String, Object> n : s.store.table("growth_news")) {
                    if (month >= ((Number) n.get("from")).doubleValue() && month < ((Number) n.get("to")).doubleValue()) {
                        news.add(n);
                    }
                }
                m.put("news", news);
                out.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("logs", out);
            return StubServer.ok(data);
        });

        // Feeding notes, listed by day, newest first.
        s.route("/api/Band/feedLog", req -> {
            String uid = req.param("uid");
            if (uid.isEmpty()) {
                return StubServer.needLogin();
            }
            Map<String, Object> row = s.store.find("feeds", req.param("id"));
            if (row == null || !uid.equals(row.get("uid"))) {
                row = new LinkedHashMap<>();
                row.put("uid", uid);
                row.put("day", req.param("day"));
                row = s.store.insert("feeds", row);
            }
            for (String k : new String[]{"name", "time", "num", "desc"}) {
                row.put(k, req.param(k));
            }
            row.put("type", req.intParam("type", 4));
            return StubServer.ok(null);
        });
        s.route("/api/Band/feedList", req -> {
            Map<String, List<Map<String, Object>>> byDay = new LinkedHashMap<>();
            List<Map<String, Object>> feeds = s.store.where("feeds", "uid", req.param("uid"));
            feeds.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("day")) + " " + r.get("time")).reversed());
            for (Map<String, Object> f : feeds) {
                byDay.computeIfAbsent(String.valueOf(f.get("day")), d -> new ArrayList<>()).add(f);
            }
            List<Map<String, Object>> days = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byDay.entrySet()) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("day", e.getKey());
                d.put("list", e.getValue());
                days.add(d);
            }
            return StubServer.ok(Store.page(days, req.intParam("page", 1), 1, 10));
        });

        // Vaccines: the schedule from the child's birthday, and the date the user plans.
        s.route("/v3/baby/vaclist", req -> StubServer.ok(vaccines(s, req.param("uid"))));
        s.route("/v3/baby/vacdetail", req -> {
            Map<String, Object> v = s.store.find("vaccines", req.param("id"));
            return v == null ? StubServer.fail("没有这种疫苗") : StubServer.ok(vaccine(s, v, req.param("uid")));
        });
        s.route("/api/baby/vacPlan", req -> {
            String uid = req.param("uid");
            if (uid.isEmpty()) {
                return StubServer.needLogin();
            }
            if (s.store.find("vaccines", req.param("id")) == null || parseDay(req.param("time")) == null) {
                return StubServer.fail("设置失败");
            }
            for (Map<String, Object> p : s.store.where("vacplans", "uid", uid)) {
                if (req.param("id").equals(p.get("vid"))) {
                    p.put("time", parseDay(req.param("time")).format(DAY));
                    return StubServer.ok(null);
                }
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uid", uid);
            p.put("vid", req.param("id"));
            p.put("time", parseDay(req.param("time")).format(DAY));
            s.store.insert("vacplans", p);
            return StubServer.ok(null);
        });

        // The home tools a user picked, in order.
        s.route("/api/home/toolselect", req -> {
            if (req.param("uid").isEmpty()) {
                return StubServer.needLogin();
            }
            s.store.table("toolselect").removeAll(s.store.where("toolselect", "uid", req.param("uid")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", req.param("uid"));
            row.put("ids", req.param("ids"));
            s.store.insert("toolselect", row);
            return StubServer.ok(null);
        });

        // The home grid: the user's tools in their order (the defaults until chosen) and all tools.
        s.route("/api/home/toolList", req -> {
            Map<String, Object> mine = s.store.first("toolselect", "uid", req.param("uid"));
            String ids = String.valueOf((mine != null ? mine : s.store.table("tool_defaults").get(0)).get("ids"));
            List<Map<String, Object>> selected = new ArrayList<>(), all = new ArrayList<>();
            for (String id : ids.split(",")) {
                if (s.store.find("tools", id) != null) {
                    selected.add(s.store.find("tools", id));
                }
            }
            for (Map<String, Object> t : s.store.table("tools")) {
                Map<String, Object> m = new LinkedHashMap<>(t);
                m.put("selected", selected.contains(t) ? "1" : "0");
                all.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("selected", selected);
            data.put("all", all);
            return StubServer.ok(data);
        });

        // Articles and dictionaries.
        s.route("/api/news/assist", req -> StubServer.ok(s.store.table("assist")));
        s.route("/api/body/confinement", req -> StubServer.ok(s.store.table("confinement")));
        s.route("/api/news/getList", req -> StubServer.ok(s.store.table("dictionary")));
        s.route("/api/news/disease", req -> StubServer.ok(s.store.table("diseases")));
        // Each article's page (the lists' urls): its title and text.
        for (String table : new String[]{"assist", "confinement", "dictionary", "diseases"}) {
            for (Map<String, Object> row : s.store.table(table)) {
                for (Object item : row.containsKey("child") ? (List<?>) row.get("child") : java.util.Collections.singletonList(row)) {
                    Map<?, ?> article = (Map<?, ?>) item;
                    s.route(java.net.URI.create((String) article.get("url")).getPath(), req -> "<html><head><title>" + article.get("title")
                            + "</title></head><body><h1>" + article.get("title") + "</h1><p>" + article.get("text") + "</p></body></html>");
                }
            }
        }
        s.route("/api/news/blood", req -> {
            Set<String> dad = alleles(req.param("dad")), mom = alleles(req.param("mom"));
            if (dad == null || mom == null) {
                return StubServer.fail("请选择血型");
            }
            Set<String> kinds = new LinkedHashSet<>();
            for (String order : new String[]{"A", "B", "AB", "O"}) {
                for (String d : dad) {
                    for (String m : mom) {
                        String pair = d + m;
                        String kind = pair.contains("A") && pair.contains("B") ? "AB" : pair.contains("A") ? "A" : pair.contains("B") ? "B" : "O";
                        if (kind.equals(order)) {
                            kinds.add(kind);
                        }
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("message", String.join("、", kinds) + "型");
            return StubServer.ok(data);
        });

        // Recipes.
        s.route("/api/delicacy/getCategory", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> category = new ArrayList<>(), icon = new ArrayList<>();
            for (Map<String, Object> c : s.store.table("food_categories")) {
                (c.containsKey("id") ? category : icon).add(c);
            }
            data.put("category", category);
            data.put("icon", icon);
            return StubServer.ok(data);
        });
        s.route("/api/Delicacy/lists", req -> {
            List<Map<String, Object>> found = new ArrayList<>();
            String word = req.param("keywords").trim();
            for (Map<String, Object> f : s.store.table("foods")) {
                if (!req.param("cid").isEmpty() && !req.param("cid").equals(f.get("cid"))) {
                    continue;
                }
                if (!word.isEmpty() && !(f.get("title") + materials(f)).contains(word)) {
                    continue;
                }
                found.add(food(s, f));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.page(found, req.intParam("page", 1), 1, 10));
            return StubServer.ok(data);
        });
        // The category without id: the recipes with the most favourites.
        s.route("/api/Delicacy/hot", req -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> f : s.store.table("foods")) {
                found.add(food(s, f));
            }
            found.sort(Comparator.comparing((Map<String, Object> f) -> Integer.parseInt((String) f.get("favorite"))).reversed());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", Store.page(found, req.intParam("page", 1), 1, 10));
            return StubServer.ok(data);
        });
        s.route("/api/Delicacy/detail", req -> {
            Map<String, Object> f = s.store.find("foods", req.param("id"));
            if (f == null) {
                return StubServer.fail("没有这个食谱");
            }
            Map<String, Object> data = new LinkedHashMap<>(f);
            data.put("is_favorite", favourite(s, req.param("uid"), req.param("id")) == null ? "0" : "1");
            return StubServer.ok(data);
        });
        s.route("/api/Delicacy/favorite", req -> {
            String uid = req.param("uid");
            if (uid.isEmpty()) {
                return StubServer.needLogin();
            }
            if (s.store.find("foods", req.param("id")) == null) {
                return StubServer.fail("没有这个食谱");
            }
            Map<String, Object> fav = favourite(s, uid, req.param("id"));
            Map<String, Object> data = new LinkedHashMap<>();
            if (fav != null) {
                s.store.delete("food_favorites", fav.get("id"));
                data.put("message", "已取消收藏");
            } else {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", uid);
                row.put("fid", req.param("id"));
                s.store.insert("food_favorites", row);
                data.put("message", "收藏成功");
            }
            return StubServer.ok(data);
        });
    }

    static LocalDate parseDay(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user's records, newest first (or oldest first). */
    static List<Map<String, Object>> logs(StubServer s, String uid, boolean oldestFirst) {
        List<Map<String, Object>> rows = s.store.where("bodylogs", "uid", uid);
        rows.sort(Comparator.comparing((Map<String, Object> r) -> parseDay((String) r.get("day"))));
        if (!oldestFirst) {
            java.util.Collections.reverse(rows);
        }
        return rows;
    }

    /** The value of {@code k} in a record; BMI from its weight and height. */
    static String value(Map<String, Object> r, String k) {
        if (!k.equals("bmi")) {
            return String.valueOf(r.get(k));
        }
        double h = Double.parseDouble((String) r.get("height")) / 100, w = Double.parseDouble((String) r.get("weight"));
        return h > 0 && w > 0 ? String.valueOf(Math.round(w / h / h * 10) / 10.0) : "0.0";
    }

    /** The child's birthday: the user's, else the day of the first record, else today. */
    static LocalDate birthday(StubServer s, String uid) {
        Map<String, Object> user = s.store.find("users", uid);
        if (user != null && parseDay(String.valueOf(user.get("birthday"))) != null) {
            return parseDay(String.valueOf(user.get("birthday")));
        }
        List<Map<String, Object>> logs = logs(s, uid, true);
        return logs.isEmpty() ? LocalDate.now() : parseDay((String) logs.get(0).get("day"));
    }

    static double months(LocalDate born, LocalDate day) {
        return Math.max(0, ChronoUnit.DAYS.between(born, day) / 30.4375);
    }

    static String ageText(LocalDate born, LocalDate day) {
        long m = ChronoUnit.MONTHS.between(born, day);
        return m < 0 ? "未出生" : (m >= 12 ? m / 12 + "岁" : "") + m % 12 + "个月";
    }

    static int lastMonth(StubServer s) {
        int last = 0;
        for (Map<String, Object> r : s.store.table("standards")) {
            last = Math.max(last, ((Number) r.get("month")).intValue());
        }
        return last;
    }

    /** The five band values of {@code k} at {@code month}, between the nearest standard rows. */
    @SuppressWarnings("unchecked")
    static double[] standard(StubServer s, String k, double month) {
        Map<String, Object> below = null, above = null;
        for (Map<String, Object> r : s.store.where("standards", "type", k)) {
            double m = ((Number) r.get("month")).doubleValue();
            if (m <= month && (below == null || m > ((Number) below.get("month")).doubleValue())) {
                below = r;
            }
            if (m >= month && (above == null || m < ((Number) above.get("month")).doubleValue())) {
                above = r;
            }
        }
        below = below == null ? above : below;
        above = above == null ? below : above;
        double m0 = ((Number) below.get("month")).doubleValue(), m1 = ((Number) above.get("month")).doubleValue();
        double t = m1 == m0 ? 0 : (month - m0) / (m1 - m0);
        List<Object> v0 = (List<Object>) below.get("v"), v1 = (List<Object>) above.get("v");
        double[] out = new double[5];
        for (int i = 0; i < 5; i++) {
            double a = ((Number) v0.get(i)).doubleValue(), b = ((Number) v1.get(i)).doubleValue();
            out[i] = Math.round((a + (b - a) * t) * 10) / 10.0;
        }
        return out;
    }

    static Map<String, Object> point(double x, double y) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("x", String.valueOf(x));
        p.put("y", String.valueOf(y));
        return p;
    }

    /** The vaccine schedule of the user's child, in its order. */
    static List<Map<String, Object>> vaccines(StubServer s, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : s.store.table("vaccines")) {
            out.add(vaccine(s, v, uid));
        }
        return out;
    }

    /** A vaccine with its scheduled day from the birthday and the user's planned day. */
    static Map<String, Object> vaccine(StubServer s, Map<String, Object> v, String uid) {
        Map<String, Object> out = new LinkedHashMap<>(v);
        LocalDate plan = birthday(s, uid).plusMonths(((Number) v.get("month")).longValue());
        out.put("plan_time", uid.isEmpty() ? "" : plan.format(DAY));
        String mine = "";
        for (Map<String, Object> p : s.store.where("vacplans", "uid", uid)) {
            if (String.valueOf(v.get("id")).equals(p.get("vid"))) {
                mine = (String) p.get("time");
            }
        }
        out.put("user_vac_date", mine);
        out.put("user_vac_ed", !mine.isEmpty() && parseDay(mine).isBefore(LocalDate.now()) ? "1" : "0");
        return out;
    }

    static Set<String> alleles(String type) {
        switch (type.toLowerCase()) {
            case "a": return new LinkedHashSet<>(java.util.Arrays.asList("A", "O"));
            case "b": return new LinkedHashSet<>(java.util.Arrays.asList("B", "O"));
            case "ab": return new LinkedHashSet<>(java.util.Arrays.asList("A", "B"));
            case "o": return new LinkedHashSet<>(java.util.Arrays.asList("O"));
            default: return null;
        }
    }

    @SuppressWarnings("unchecked")
    static String materials(Map<String, Object> f) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> m : (List<Map<String, Object>>) f.get("materials")) {
            names.add(String.valueOf(m.get("name")));
        }
        return String.join("、", names);
    }

    /** A recipe as the lists show it. */
    static Map<String, Object> food(StubServer s, Map<String, Object> f) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String k : new String[]{"id", "title", "cover", "user"}) {
            item.put(k, f.get(k));
        }
        item.put("favorite", String.valueOf(s.store.where("food_favorites", "fid", f.get("id")).size()));
        item.put("materials", materials(f));
        return item;
    }

    static Map<String, Object> favourite(StubServer s, String uid, String id) {
        for (Map<String, Object> r : s.store.where("food_favorites", "uid", uid)) {
            if (id.equals(r.get("fid"))) {
                return r;
            }
        }
        return null;
    }
}
