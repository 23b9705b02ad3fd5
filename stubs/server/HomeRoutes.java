/*
 * Part of the stand-in backend (see StubServer): the home and news area — the home page (built from
 * the other areas' users, posts, questions and albums); articles by category and by stage, article
 * details; the news tab's categories and their posts; the app's newest version and its APK;
 * feedback; the hot searches and the forum search.
 */
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final StubServer s) {
        s.store.seed("home");
        // The home page: the user's baby, the news ticker (the newest posts), the mother's
        // dictionary and knowledge articles, two expert questions and the story albums.
        s.route("/api/home/index", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("baby", baby(s, AccountRoutes.user(s, req)));
            List<Map<String, Object>> recommend = new ArrayList<>();
            List<Map<String, Object>> posts = s.store.table("posts");
            for (int i = posts.size() - 1; i >= Math.max(0, posts.size() - 5); i--) {
                recommend.add(Collections.singletonMap("title", posts.get(i).get("title")));
            }
            data.put("recommend", recommend);
            List<Map<String, Object>> knowledge = new ArrayList<>();
            for (Map<String, Object> news : s.store.table("news")) {
                if (!String.valueOf(news.get("stage")).isEmpty() && knowledge.size() < 3) {
                    knowledge.add(news);
                }
            }
            Map<String, Object> mother = new LinkedHashMap<>();
            mother.put("category", s.store.table("mother_category"));
            mother.put("news", knowledge);
            data.put("mother", mother);
            List<Map<String, Object>> questions = new ArrayList<>();
            for (Map<String, Object> q : Store.page(s.store.table("questions"), 0, 0, 2)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", q.get("id"));
                row.put("description", q.get("description"));
                Map<String, Object> asker = s.store.find("users", q.get("uid"));
                row.put("avatar", asker == null ? "" : asker.get("avatar"));
                questions.add(row);
            }
            data.put("questions", questions);
            List<String> albums = new ArrayList<>();
            for (Map<String, Object> category : s.store.table("story_category")) {
                albums.add(String.valueOf(category.get("albums")));
            }
            data.put("albumIds", String.join(",", albums));
            return StubServer.ok(data);
        });
        s.route("/api/news/lists", req -> StubServer.ok(Store.page(
                s.store.where("news", "category_id", req.param("category_id")), req.intParam("page", 1), 1, PAGE_SIZE)));
        s.route("/api/news/knowledge", req -> StubServer.ok(Store.page(
                s.store.where("news", "stage", req.param("category_id")), req.intParam("page", 1), 1, PAGE_SIZE)));
        s.route("/api/news/detail", req -> {
            Map<String, Object> news = s.store.find("news", req.param("id"));
            if (news == null) {
                return StubServer.fail("文章不存在");
            }
            synchronized (s.store) {
                news.put("view", String.valueOf(Integer.parseInt(String.valueOf(news.get("view"))) + 1));
            }
            return StubServer.ok(news);
        });
        // The news tab's categories and the forum lists are the community's forums and posts.
        s.route("/api/circle/category", req -> {
            List<Map<String, Object>> cats = new ArrayList<>();
            for (Map<String, Object> forum : s.store.table("forums")) {
                Map<String, Object> cat = new LinkedHashMap<>();
                cat.put("id", forum.get("id"));
                cat.put("title", forum.get("name"));
                cats.add(cat);
            }
            return StubServer.ok(cats);
        });
        s.route("/api/circle/forumList", req -> {
            List<Map<String, Object>> posts = new ArrayList<>(s.store.where("posts", "forum_id", req.param("id")));
            Collections.reverse(posts);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> post : Store.page(posts, req.intParam("page", 1), 1, PAGE_SIZE)) {
                list.add(feedRow(s, post));
            }
            return StubServer.ok(Collections.singletonMap("list", list));
        });
        s.route("/api/index/getHotSearch", req -> StubServer.ok(s.store.table("hot_search")));
        // The forums whose name holds the keyword; all of them for an empty one.
        s.route("/api/index/search", req -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> forum : s.store.table("forums")) {
                if (String.valueOf(forum.get("name")).contains(req.param("keyword").trim())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", forum.get("id"));
                    row.put("title", forum.get("name"));
                    row.put("cover", "");
                    row.put("description", "");
                    found.add(row);
                }
            }
            return StubServer.ok(found);
        });
        s.route("/api/index/version", req -> StubServer.ok(s.store.table("version").get(0)));
        // The newest APK: plain bytes standing in for the package, not signed like the app.
        s.route("/download/bbcat.apk", req -> {
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) i;
            }
            return apk;
        });
        s.route("/api/server/ErrorLog", req -> {
            if (req.param("info").trim().isEmpty()) {
                return StubServer.fail("问题描述不能为空");
            }
            return StubServer.ok(s.store.insert("feedback", new java.util.LinkedHashMap<String, Object>(req.params)));
        });
    }

    /** A post as a row of the news feed: its covers, counts and author. */
    private static Map<String, Object> feedRow(StubServer s, Map<String, Object> post) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", post.get("id"));
        row.put("subclassify", "1");
        row.put("cover", post.get("multi_cover"));
        row.put("title", post.get("title"));
        row.put("description", post.get("detailnew"));
        row.put("collection", String.valueOf(s.store.where("post_likes", "news_id", post.get("id")).size()));
        row.put("comment", String.valueOf(CommunityRoutes.floors(s, post)));
        row.put("view", "0");
        row.put("href", "");
        Map<String, Object> author = s.store.find("users", post.get("uid"));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("avatar32", author == null ? "" : author.get("avatar"));
        user.put("nickname", author == null ? "" : author.get("nickname"));
        row.put("user", user);
        return row;
    }

    /** The header of the home page: the logged-in user's baby, its age and latest measures. */
    private static Map<String, Object> baby(StubServer s, Map<String, Object> user) {
        Map<String, Object> baby = new LinkedHashMap<>();
        if (user == null) {
            return baby;
        }
        String uid = String.valueOf(user.get("id"));
        for (String key : new String[]{"baby_status", "sex", "avatar", "nickname"}) {
            baby.put(key, user.get(key));
        }
        baby.put("age", ToolsRoutes.ageText(ToolsRoutes.birthday(s, uid), LocalDate.now()));
        List<Map<String, Object>> logs = ToolsRoutes.logs(s, uid, false);
        baby.put("height", logs.isEmpty() ? "0" : logs.get(0).get("height"));
        baby.put("weight", logs.isEmpty() ? "0" : logs.get(0).get("weight"));
        // The next vaccine not yet given, in the schedule's order.
        baby.put("vac", "");
        for (Map<String, Object> v : ToolsRoutes.vaccines(s, uid)) {
            if ("0".equals(v.get("user_vac_ed"))) {
                baby.put("vac", "疫苗提醒：" + v.get("title") + "（" + v.get("month_desc1") + "）");
                break;
            }
        }
        return baby;
    }
}
