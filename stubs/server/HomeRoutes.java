/*
 * Part of the stand-in backend (see StubServer): the home and news area — articles by category
 * and by stage, article details; the news tab's categories and their posts; the app's newest
 * version and its APK; feedback.
 */
package server;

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
        s.route("/api/circle/category", req -> StubServer.ok(s.store.table("circle_category")));
        s.route("/api/circle/newsList", req -> StubServer.ok(java.util.Collections.singletonMap("list", Store.page(
                s.store.where("circle_news", "category_id", req.param("id")), req.intParam("page", 1), 1, PAGE_SIZE))));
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
}
