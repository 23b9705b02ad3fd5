/*
 * Part of the stand-in backend (see StubServer): the community. Forums, the first posts, their
 * authors, the report reasons and the post-page advert are seeded from data/community.json;
 * posts, comments and replies, likes, favourites, follows, reports and the message centre's
 * messages (1 post liked, 2 comment replied to, 3 post commented, 4 comment liked, 5 followed)
 * are stored as they come. Pictures are the ids the upload route (ExpertRoutes) answers.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommunityRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final StubServer s) {
        s.store.seed("community");
        s.route("/api/circle/detail", req -> {
            Map<String, Object> post = s.store.find("posts", req.param("id"));
            if (post == null) {
                return StubServer.fail("帖子不存在");
            }
            Map<String, Object> viewer = AccountRoutes.user(s, req);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("news_info", newsInfo(s, post, viewer));
            data.put("user_info", userInfo(s, String.valueOf(post.get("uid")), viewer));
            return StubServer.ok(data);
        });
        s.route("/api/circle/publish", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (s.store.find("forums", req.param("id")) == null) {
                return StubServer.fail("版块不存在");
            }
            if (req.param("title").trim().isEmpty() || req.param("content").trim().isEmpty()) {
                return StubServer.fail("标题和内容不能为空");
            }
            List<String> pictures = new ArrayList<>();
            for (String id : req.param("pictures").split(",")) {
                Map<String, Object> upload = s.store.find("uploads", id);
                if (upload != null) {
                    pictures.add((String) upload.get("url"));
                }
            }
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("forum_id", req.param("id"));
            post.put("uid", user.get("id"));
            post.put("title", req.param("title"));
            post.put("detailnew", req.param("content"));
            post.put("create_time", now());
            post.put("cover", pictures.isEmpty() ? "" : pictures.get(0));
            post.put("cover_thumb", pictures.isEmpty() ? "" : pictures.get(0));
            post.put("multi_cover", pictures);
            post = s.store.insert("posts", post);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", post.get("id"));
            return StubServer.ok(data);
        });
        s.route("/api/circle/detailAvert", req -> {
            List<Map<String, Object>> ads = s.store.table("circle_adverts");
            return StubServer.ok(ads.isEmpty() ? null : ads.get(0));
        });
        s.route("/api/circle/commentList", req -> {
            Map<String, Object> post = s.store.find("posts", req.param("id"));
            if (post == null) {
                return StubServer.fail("帖子不存在");
            }
            Map<String, Object> viewer = AccountRoutes.user(s, req);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.store.where("comments", "news_id", post.get("id"))) {
                if (!"0".equals(c.get("pid"))
                        || "1".equals(req.param("tag")) && !c.get("uid").equals(post.get("uid"))
                        || "1".equals(req.param("pictures")) && ((List<?>) c.get("pictures")).isEmpty()) {
                    continue;
                }
                rows.add(comment(s, c, viewer));
            }
            if ("1".equals(req.param("order"))) {
                Collections.reverse(rows);
            } else if ("2".equals(req.param("order"))) {
                rows.sort((a, b) -> Integer.parseInt((String) b.get("collection")) - Integer.parseInt((String) a.get("collection")));
            }
            return StubServer.ok(slice(rows, req.intParam("start", 0)));
        });
        s.route("/api/circle/doComment", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> post = s.store.find("posts", req.param("id"));
            if (post == null) {
                return StubServer.fail("帖子不存在");
            }
            List<String> pictures = new ArrayList<>();
            if (!req.param("pictures").isEmpty()) {
                Map<String, Object> upload = s.store.find("uploads", req.param("pictures"));
                if (upload == null) {
                    return StubServer.fail("图片不存在");
                }
                pictures.add((String) upload.get("url"));
            }
            if (req.param("content").trim().isEmpty() && pictures.isEmpty()) {
                return StubServer.fail("内容不能为空");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("news_id", post.get("id"));
            c.put("uid", user.get("id"));
            c.put("content", req.param("content"));
            c.put("pictures", pictures);
            c.put("create_time", now());
            String commentId = req.param("comment_id");
            if (commentId.isEmpty() || "0".equals(commentId)) {
                c.put("pid", "0");
                c.put("floor", String.valueOf(floors(s, post) + 1));
                c = s.store.insert("comments", c);
                message(s, post.get("uid"), "3", user, post.get("id"), c.get("id"));
            } else {
                Map<String, Object> root = s.store.find("comments", commentId);
                if (root == null) {
                    return StubServer.fail("评论不存在");
                }
                if (!"0".equals(root.get("pid"))) {
                    root = s.store.find("comments", root.get("pid"));
                }
                String target = req.param("target_uid").isEmpty() ? (String) root.get("uid") : req.param("target_uid");
                c.put("pid", root.get("id"));
                c.put("target_uid", target);
                c = s.store.insert("comments", c);
                message(s, target, "2", user, post.get("id"), root.get("id"));
            }
            return StubServer.ok(comment(s, c, user));
        });
        s.route("/api/circle/favorite", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> post = s.store.find("posts", req.param("id"));
            if (post == null) {
                return StubServer.fail("帖子不存在");
            }
            Map<String, Object> fav = mark(s, "favorites", "news_id", post.get("id"), user);
            if ("1".equals(req.param("status")) && fav == null) {
                addMark(s, "favorites", "news_id", post.get("id"), user);
            } else if ("0".equals(req.param("status")) && fav != null) {
                s.store.delete("favorites", fav.get("id"));
            }
            return StubServer.ok(null);
        });
        s.route("/api/circle/follow", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> to = s.store.find("users", req.param("to_uid"));
            if (to == null || to.get("id").equals(user.get("id"))) {
                return StubServer.fail("不能关注该用户");
            }
            Map<String, Object> follow = follow(s, user.get("id"), to.get("id"));
            if ("follow".equals(req.param("action"))) {
                if (follow == null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("uid", user.get("id"));
                    row.put("to_uid", to.get("id"));
                    s.store.insert("follows", row);
                    message(s, to.get("id"), "5", user, "", "");
                }
            } else if (follow != null) {
                s.store.delete("follows", follow.get("id"));
            }
            return StubServer.ok(null);
        });
        s.route("/api/circle/doCollection", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> post = s.store.find("posts", req.param("id"));
            if (post == null) {
                return StubServer.fail("帖子不存在");
            }
            if (mark(s, "post_likes", "news_id", post.get("id"), user) != null) {
                return StubServer.fail("您已经赞过了");
            }
            addMark(s, "post_likes", "news_id", post.get("id"), user);
            message(s, post.get("uid"), "1", user, post.get("id"), "");
            return StubServer.ok(null);
        });
        s.route("/api/circle/commentCollection", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> c = s.store.find("comments", req.param("id"));
            if (c == null) {
                return StubServer.fail("评论不存在");
            }
            if (mark(s, "comment_likes", "comment_id", c.get("id"), user) != null) {
                return StubServer.fail("您已经赞过了");
            }
            addMark(s, "comment_likes", "comment_id", c.get("id"), user);
            message(s, c.get("uid"), "4", user, c.get("news_id"), "0".equals(c.get("pid")) ? c.get("id") : c.get("pid"));
            return StubServer.ok(null);
        });
        s.route("/api/circle/commentDetail", req -> {
            Map<String, Object> c = s.store.find("comments", req.param("id"));
            if (c == null) {
                return StubServer.fail("评论不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("info", comment(s, c, AccountRoutes.user(s, req)));
            return StubServer.ok(data);
        });
        s.route("/api/circle/getChildCommentList", req -> {
            Map<String, Object> viewer = AccountRoutes.user(s, req);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.store.where("comments", "pid", req.param("id"))) {
                rows.add(comment(s, c, viewer));
            }
            return StubServer.ok(slice(rows, req.intParam("start", 0)));
        });
        s.route("/api/tipoff/reasonlist", req -> StubServer.ok(s.store.table("report_reasons")));
        s.route("/api/tipoff/report", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            if (s.store.find("report_reasons", req.param("reason")) == null) {
                return StubServer.fail("请选择举报原因");
            }
            if (s.store.find("1".equals(req.param("type")) ? "posts" : "comments", req.param("record_id")) == null) {
                return StubServer.fail("举报的内容不存在");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"type", "reason", "record_id", "remarks"}) {
                row.put(key, req.param(key));
            }
            row.put("uid", user.get("id"));
            s.store.insert("reports", row);
            return StubServer.ok(null);
        });
        s.route("/api/custom/index", req -> {
            Map<String, Object> owner = s.store.find("users", req.param("id"));
            if (owner == null) {
                return StubServer.fail("用户不存在");
            }
            Map<String, Object> viewer = AccountRoutes.user(s, req);
            List<Map<String, Object>> works = new ArrayList<>();
            for (Map<String, Object> post : s.store.where("posts", "uid", owner.get("id"))) {
                Map<String, Object> w = new LinkedHashMap<>();
                w.put("news_id", post.get("id"));
                w.put("title", post.get("title"));
                w.put("comment", String.valueOf(floors(s, post)));
                w.put("collection", String.valueOf(s.store.where("post_likes", "news_id", post.get("id")).size()));
                w.put("create_time", post.get("create_time"));
                works.add(0, w);
            }
            int page = req.intParam("page", 0);
            Map<String, Object> data = userInfo(s, String.valueOf(owner.get("id")), viewer);
            data.put("following", String.valueOf(s.store.where("follows", "uid", owner.get("id")).size()));
            data.put("fans", String.valueOf(s.store.where("follows", "to_uid", owner.get("id")).size()));
            data.put("page", String.valueOf(page));
            data.put("list", Store.page(works, page, 0, PAGE_SIZE));
            return StubServer.ok(data);
        });
        s.route("/api/custom/myComments", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.store.where("comments", "uid", user.get("id"))) {
                if (!"0".equals(c.get("pid"))) {
                    continue;
                }
                Map<String, Object> post = s.store.find("posts", c.get("news_id"));
                Map<String, Object> forum = s.store.find("forums", post.get("forum_id"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", c.get("id"));
                row.put("topid", c.get("id"));
                row.put("title", post.get("title"));
                row.put("category_name", forum == null ? "" : forum.get("name"));
                row.put("comment", String.valueOf(s.store.where("comments", "pid", c.get("id")).size()));
                rows.add(0, row);
            }
            int page = req.intParam("page", 0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", String.valueOf(page));
            data.put("list", Store.page(rows, page, 0, PAGE_SIZE));
            return StubServer.ok(data);
        });
        s.route("/api/circle/deCircle", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            Map<String, Object> c = s.store.find("comments", req.param("id"));
            if (c == null || !c.get("uid").equals(user.get("id"))) {
                return StubServer.fail("删除失败");
            }
            s.store.delete("comments", c.get("id"));
            for (Map<String, Object> reply : s.store.where("comments", "pid", c.get("id"))) {
                s.store.delete("comments", reply.get("id"));
            }
            return StubServer.ok(null);
        });
        s.route("/api/circle/messagelist", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : s.store.where("circle_messages", "to_uid", user.get("id"))) {
                Map<String, Object> row = new LinkedHashMap<>(m);
                row.put("user_info", userInfo(s, String.valueOf(m.get("action_uid")), null));
                rows.add(0, row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", rows);
            return StubServer.ok(data);
        });
        s.route("/api/circle/doMessage", req -> {
            Map<String, Object> user = AccountRoutes.user(s, req);
            if (user == null) {
                return StubServer.needLogin();
            }
            int done = 0;
            for (String id : req.param("ids").split(",")) {
                Map<String, Object> m = s.store.find("circle_messages", id);
                if (m == null || !m.get("to_uid").equals(user.get("id"))) {
                    continue;
                }
                if ("delete".equals(req.param("action"))) {
                    s.store.delete("circle_messages", id);
                } else {
                    m.put("is_read", "1");
                }
                done++;
            }
            if (done == 0) {
                return StubServer.fail("没有可操作的消息");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("message", "delete".equals(req.param("action")) ? "删除成功" : "已标记为已读");
            return StubServer.ok(data);
        });
    }

    /** One page from {@code start}, with the total and where the next page starts. */
    private static Map<String, Object> slice(List<Map<String, Object>> rows, int start) {
        List<Map<String, Object>> list = start >= rows.size() ? new ArrayList<Map<String, Object>>()
                : new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + PAGE_SIZE)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("total_count", String.valueOf(rows.size()));
        data.put("end", start + list.size());
        return data;
    }

    private static Map<String, Object> newsInfo(StubServer s, Map<String, Object> post, Map<String, Object> viewer) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : new String[]{"id", "title", "detailnew", "create_time", "cover", "cover_thumb"}) {
            info.put(key, post.get(key));
        }
        info.put("comment", String.valueOf(floors(s, post)));
        info.put("collection", String.valueOf(s.store.where("post_likes", "news_id", post.get("id")).size()));
        info.put("is_collected", mark(s, "post_likes", "news_id", post.get("id"), viewer) == null ? "0" : "1");
        info.put("is_favorited", mark(s, "favorites", "news_id", post.get("id"), viewer) == null ? "0" : "1");
        List<Map<String, Object>> covers = new ArrayList<>();
        for (Object img : (List<?>) post.get("multi_cover")) {
            Map<String, Object> cover = new LinkedHashMap<>();
            cover.put("img", img);
            covers.add(cover);
        }
        info.put("multi_cover", covers);
        return info;
    }

    /** A user as the community shows them, and whether the viewer follows them. */
    private static Map<String, Object> userInfo(StubServer s, String uid, Map<String, Object> viewer) {
        Map<String, Object> user = s.store.find("users", uid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("avatar", user == null ? "" : user.get("avatar"));
        info.put("nickname", user == null ? "" : user.get("nickname"));
        info.put("birthday", user == null ? "" : user.get("birthday"));
        info.put("group", user == null ? "" : user.get("group"));
        info.put("is_following", viewer != null && follow(s, viewer.get("id"), uid) != null ? "1" : "0");
        return info;
    }

    private static Map<String, Object> comment(StubServer s, Map<String, Object> c, Map<String, Object> viewer) {
        Map<String, Object> author = userInfo(s, String.valueOf(c.get("uid")), null);
        Map<String, Object> post = s.store.find("posts", c.get("news_id"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", c.get("id"));
        row.put("news_id", c.get("news_id"));
        row.put("uid", c.get("uid"));
        for (String key : new String[]{"nickname", "avatar", "birthday", "group"}) {
            row.put(key, author.get(key));
        }
        row.put("floor", c.get("floor"));
        row.put("create_time", c.get("create_time"));
        row.put("content", c.get("content"));
        row.put("tag", post != null && post.get("uid").equals(c.get("uid")) ? "1" : "0");
        row.put("collection", String.valueOf(s.store.where("comment_likes", "comment_id", c.get("id")).size()));
        row.put("is_collection", mark(s, "comment_likes", "comment_id", c.get("id"), viewer) == null ? "0" : "1");
        List<Map<String, Object>> pictures = new ArrayList<>();
        for (Object img : (List<?>) c.get("pictures")) {
            Map<String, Object> picture = new LinkedHashMap<>();
            picture.put("img", img);
            pictures.add(picture);
        }
        row.put("pictures", pictures);
        if (c.get("target_uid") != null) {
            row.put("target_uid", c.get("target_uid"));
            row.put("target_nickname", userInfo(s, String.valueOf(c.get("target_uid")), null).get("nickname"));
        }
        List<Map<String, Object>> replies = s.store.where("comments", "pid", c.get("id"));
        row.put("count", String.valueOf(replies.size()));
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> reply : replies.subList(0, Math.min(3, replies.size()))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("nickname", userInfo(s, String.valueOf(reply.get("uid")), null).get("nickname"));
            r.put("target_nickname", userInfo(s, String.valueOf(reply.get("target_uid")), null).get("nickname"));
            r.put("content", reply.get("content"));
            shown.add(r);
        }
        row.put("comment_list", shown);
        return row;
    }

    /** The top-level comments of a post: its floors. */
    static int floors(StubServer s, Map<String, Object> post) {
        int n = 0;
        for (Map<String, Object> c : s.store.where("comments", "news_id", post.get("id"))) {
            n += "0".equals(c.get("pid")) ? 1 : 0;
        }
        return n;
    }

    /** The viewer's row of a like or favourite table for the record, or null. */
    private static Map<String, Object> mark(StubServer s, String table, String key, Object record, Map<String, Object> viewer) {
        if (viewer == null) {
            return null;
        }
        for (Map<String, Object> row : s.store.where(table, key, record)) {
            if (row.get("uid").equals(viewer.get("id"))) {
                return row;
            }
        }
        return null;
    }

    /** Stores the viewer's mark on a record, the row that {@link #mark} finds. */
    private static void addMark(StubServer s, String table, String key, Object record, Map<String, Object> viewer) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(key, record);
        row.put("uid", viewer.get("id"));
        s.store.insert(table, row);
    }

    private static Map<String, Object> follow(StubServer s, Object uid, Object toUid) {
        for (Map<String, Object> f : s.store.where("follows", "uid", uid)) {
            if (String.valueOf(f.get("to_uid")).equals(String.valueOf(toUid))) {
                return f;
            }
        }
        return null;
    }

    /** A message-centre message to {@code toUid} about what {@code actor} did; none to oneself. */
    private static void message(StubServer s, Object toUid, String type, Map<String, Object> actor, Object newsId, Object commentId) {
        if (String.valueOf(toUid).equals(String.valueOf(actor.get("id")))) {
            return;
        }
        String[] remarks = {"", "赞了你的帖子", "回复了你的评论", "评论了你的帖子", "赞了你的评论", "关注了你"};
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("to_uid", String.valueOf(toUid));
        m.put("type", type);
        m.put("news_id", String.valueOf(newsId));
        m.put("p_comment_id", String.valueOf(commentId));
        m.put("action_uid", actor.get("id"));
        m.put("is_read", "0");
        m.put("create_time", now());
        m.put("remark", remarks[Integer.parseInt(type)]);
        s.store.insert("circle_messages", m);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
