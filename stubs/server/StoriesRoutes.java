/*
 * Part of the stand-in backend (see StubServer): stories and music — the categories, the album ids
 * of a category (the albums themselves come from the audio SDK stand-in's catalogue), and the
 * sound of each catalogue track for the player.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class StoriesRoutes {

    /** The audio SDK stand-in's catalogue, which names each track's sound URL. */
    static final String CATALOGUE = "/com/ximalaya/ting/android/opensdk/datatrasfer/catalogue.json";

    static void register(final StubServer s) {
        s.store.seed("stories");
        s.route("/api/story/getcategory", req -> StubServer.ok(s.store.table("story_category")));
        s.route("/api/story/getalbums", req -> {
            Map<String, Object> category = s.store.find("story_category", req.param("cid"));
            if (category == null) {
                return StubServer.fail("分类不存在");
            }
            return StubServer.ok(Collections.singletonMap("albums", category.get("albums")));
        });
        s.route("/api/story/audio", req -> {
            for (Object track : tracks()) {
                if (String.valueOf(((Map<?, ?>) track).get("dataId")).equals(req.param("id"))) {
                    return silence(1);
                }
            }
            return StubServer.fail("声音不存在");
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Object> tracks() throws Exception {
        try (InputStream in = StoriesRoutes.class.getResourceAsStream(CATALOGUE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return (List<Object>) ((Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8))).get("tracks");
        }
    }

    /** A placeholder sound: {@code seconds} of silence as an 8 kHz 8-bit mono WAV file. */
    static byte[] silence(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
