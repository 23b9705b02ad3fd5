/*
 * Part of the stand-in backend (see StubServer): the live shows. The list (on air, upcoming with
 * the caller's reminder, recordings), one show's detail, the reminders kept per push registration
 * id (rid), the viewers' avatars, and the shows' media that the live player stand-in opens.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LiveRoutes {

    static void register(final StubServer s) {
        s.store.seed("live");
        s.route("/api/live/getlist", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("live", s.store.where("lives", "status", "2"));
            List<Map<String, Object>> foreshow = new ArrayList<>();
            for (Map<String, Object> show : s.store.where("lives", "status", "1")) {
                Map<String, Object> row = new LinkedHashMap<>(show);
                row.put("remind", reminder(s, req.param("rid"), show.get("id")) == null ? 0 : 1);
                foreshow.add(row);
            }
            data.put("foreshow", foreshow);
            data.put("playback", s.store.where("lives", "status", "3"));
            return StubServer.ok(data);
        });
        s.route("/api/live/remind", req -> {
            Map<String, Object> show = s.store.find("lives", req.param("lid"));
            if (req.param("rid").isEmpty() || show == null || !"1".equals(show.get("status"))) {
                return StubServer.fail("没有这场预告");
            }
            Map<String, Object> old = reminder(s, req.param("rid"), show.get("id"));
            if ("1".equals(req.param("status")) && old == null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("rid", req.param("rid"));
                row.put("lid", show.get("id"));
                s.store.insert("live_reminders", row);
            } else if ("0".equals(req.param("status")) && old != null) {
                s.store.table("live_reminders").remove(old);
            }
            return StubServer.ok(null);
        });
        s.route("/api/live/detail", req -> {
            Map<String, Object> show = s.store.find("lives", req.param("id"));
            return show == null ? StubServer.fail("直播不存在") : StubServer.ok(show);
        });
        s.route("/api/live/getAvatar", req -> StubServer.ok(s.store.table("live_viewers")));
        // The shows' streams and recordings: placeholder bytes, the player stand-in only opens them.
        for (Map<String, Object> media : s.store.table("live_media")) {
            s.route(String.valueOf(media.get("path")), req -> new byte[64]);
        }
    }

    private static Map<String, Object> reminder(StubServer s, String rid, Object lid) {
        for (Map<String, Object> row : s.store.where("live_reminders", "rid", rid)) {
            if (String.valueOf(lid).equals(row.get("lid"))) {
                return row;
            }
        }
        return null;
    }
}
