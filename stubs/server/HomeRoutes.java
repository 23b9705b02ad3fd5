/*
 * Part of the stand-in backend (see StubServer): the home and news area — articles by category
 * and by stage, article details; the news tab's categories and their posts; the app's newest
 * version and its APK; feedback; the hot searches and the forum search.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final StubServer s) {
        s.store.seed("home");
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
        row.put("comment", String.valueOf(s.store.where("comments", "news_id", post.get("id")).size()));
        row.put("view", "0");
        row.put("href", "");
        Map<String, Object> author = s.store.find("users", post.get("uid"));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("avatar32", author == null ? "" : author.get("avatar"));
        user.put("nickname", author == null ? "" : author.get("nickname"));
        row.put("user", user);
        return row;
    }
}
