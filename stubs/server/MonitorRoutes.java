/*
 * Part of the stand-in backend (see StubServer): the fetal monitor module's two servers.
 * - The ASMX web service MaoDuWebService.asmx/<method>: form fields in, the XML shapes
 *   WebServiceClient parses out (string, ArrayOfString, DataSet, ArrayOfBase64Binary).
 * - The TCP monitoring server of SocketManager, on the same port (StubServer hands it every
 *   connection that opens with '$'): it answers heartbeats and the time packet, stores each
 *   uploaded sample, and on the login packet closes the session as a record and answers it.
 * - The report image of a record (the path MD_getBGImgBymID hands out): a plain JPEG with the
 *   record's id and score.
 * Users, devices and two past records (with a doctor's report) come from data/monitor.json; the
 * analysis is computed from a record's samples.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class MonitorRoutes {

    private static final String ASMX = "/MaoDuWebService.asmx/";
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    private static final String TOO_SHORT = "监护时间不足十分钟,无法得到确切分析结果";

    static void register(final StubServer s) {
        s.store.seed("monitor");
        // "phone;userId;name": an empty user id means the phone is not bound.
        s.route(ASMX + "MD_GetUerMsgs", req -> {
            Map<String, Object> user = s.store.first("md_users", "phone", req.param("telPhone"));
            return string(user == null ? req.param("telPhone") + ";;" : user.get("phone") + ";" + user.get("id") + ";" + user.get("name"));
        });
        // "staffInfo|address|deviceInfo|detectNo": the user's hospital, the device's outer code,
        // the device's hospital and that hospital again for the mismatch notice.
        s.route(ASMX + "MD_checkDeviceNew", req -> {
            Map<String, Object> user = s.store.find("md_users", req.param("userId"));
            Map<String, Object> device = s.store.first("md_devices", "code", req.param("deviceID").trim());
            String staff = user == null ? "" : (String) user.get("hospital");
            return string(device == null ? staff + "|||" : staff + "|" + device.get("outer") + "|" + device.get("hospital") + "|" + device.get("hospital"));
        });
        s.route(ASMX + "MD_GetMaxMonitorID", req -> {
            List<Map<String, Object>> rows = s.store.where("md_records", "userId", req.param("UserID"));
            return string(rows.isEmpty() ? "" : row(rows.get(rows.size() - 1)));
        });
        // Records of the user starting in [StartTime, EndTime), "id;start;seconds" joined by '|'.
        s.route(ASMX + "MD_GetMonitorID", req -> {
            Date from = day(req.param("StartTime")), to = day(req.param("EndTime"));
            if (from == null || to == null) {
                return string("DataErr");
            }
            StringBuilder out = new StringBuilder();
            for (Map<String, Object> r : s.store.where("md_records", "userId", req.param("UserID"))) {
                Date start = time((String) r.get("start"));
                if (!start.before(from) && start.before(to)) {
                    out.append(out.length() == 0 ? "" : "|").append(row(r));
                }
            }
            return string(out.toString());
        });
        // The analysis is computed as soon as a record is stored, so it is always done ("1").
        s.route(ASMX + "MD_getStatusByMid", req -> string(s.store.find("md_records", req.param("mid")) == null ? "" : req.param("mid") + "||1"));
        s.route(ASMX + "MD_GetAnlyseResultNew2", req -> analysis(s, req.param("UserID"), req.param("MonitorID")));
        s.route(ASMX + "MD_GetAnlyseResultNew", req -> analysis(s, req.param("UserID"), req.param("MonitorID")));
        // "a|b": a "0" while no doctor answered (the computed analysis is shown); b "1" for a
        // report page, "0" for a report image.
        s.route(ASMX + "MD_getAnswerState", req -> {
            Map<String, Object> r = s.store.find("md_records", req.param("monitorID"));
            return string(r == null ? "" : r.get("answered") + "|" + ("report".equals(r.get("kind")) ? "1" : "0"));
        });
        s.route(ASMX + "MD_getBGImgBymID", req -> {
            Map<String, Object> r = s.store.find("md_records", req.param("monitorID"));
            return string(r == null || !"image".equals(r.get("kind")) ? "" : "Report\\" + r.get("id") + ".jpg");
        });
        // Each report image at that path, under both bases the app joins it to (RecordLineAc, TaiXinYi4Activity).
        for (Map<String, Object> r : s.store.where("md_records", "kind", "image")) {
            for (String base : new String[]{"/WebService.asmx/", ASMX}) {
                s.route(base + "Report/" + r.get("id") + ".jpg", req -> reportImage(r));
            }
        }
        s.route(ASMX + "MD_GetFHR", req -> {
            Map<String, Object> r = s.store.find("md_records", req.param("MonitorID"));
            if (r == null || !r.get("userId").equals(req.param("UserID"))) {
                return XML + "<ArrayOfBase64Binary xmlns=\"http://tempuri.org/\" />";
            }
            return XML + "<ArrayOfBase64Binary xmlns=\"http://tempuri.org/\"><base64Binary>" + r.get("fhr") + "</base64Binary><base64Binary>"
                    + r.get("fm") + "</base64Binary><base64Binary>" + r.get("toco") + "</base64Binary></ArrayOfBase64Binary>";
        });
        s.route(ASMX + "MD_getAnlyData", req -> {
            Map<String, Object> r = s.store.find("md_records", req.param("monitorID"));
            // An ASMX method that returns a DataSet writes an xs:schema element first and wraps
            // NewDataSet in a diffgr:diffgram element, giving each Table row diffgr:id and
            // msdata:rowOrder attributes. This stub writes neither the schema nor the diffgram,
            // only NewDataSet holding one plain Table row of text columns, or no row when the
            // record is not found.
            StringBuilder out = new StringBuilder(XML + "<DataSet xmlns=\"http://tempuri.org/\"><NewDataSet>");
            if (r != null) {
                out.append("<Table>");
                for (Map.Entry<String, String> e : report(s, r).entrySet()) {
                    out.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
                }
                out.append("</Table>");
            }
            return out.append("</NewDataSet></DataSet>").toString();
        });
        s.tcp((socket, in) -> new Session(s, socket, in).run());
    }

    private static String row(Map<String, Object> r) {
        return r.get("id") + ";" + r.get("start") + ";" + bytes(r, "fhr").length;
    }

    static String string(String text) {
        return XML + (text.isEmpty() ? "<string xmlns=\"http://tempuri.org/\" />" : "<string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int[] bytes(Map<String, Object> r, String key) {
        byte[] raw = Base64.getDecoder().decode((String) r.get(key));
        int[] out = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            out[i] = raw[i] & 0xFF;
        }
        return out;
    }

    /** A report image: a plain JPEG with the record's id and its computed score. */
    private static byte[] reportImage(Map<String, Object> r) throws IOException {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 120);
        g.setColor(Color.BLACK);
        g.drawString("Record " + r.get("id"), 20, 50);
        g.drawString("Score " + new Ctg(bytes(r, "fhr"), bytes(r, "toco"), bytes(r, "fm")).total(), 20, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String analysis(StubServer s, String userId, String monitorId) {
        Map<String, Object> r = s.store.find("md_records", monitorId);
        if (r == null || !r.get("userId").equals(userId)) {
            return XML + "<ArrayOfString xmlns=\"http://tempuri.org/\"><string>分析失败</string></ArrayOfString>";
        }
        Ctg c = new Ctg(bytes(r, "fhr"), bytes(r, "toco"), bytes(r, "fm"));
        List<String> entries = new ArrayList<>();
        if (c.fhr.length < 600) {
            entries.add(TOO_SHORT);
        } else {
            entries.add(c.scoreText() + "#" + c.colour());
            String[] d = new String[17];
            Arrays.fill(d, "");
            d[0] = c.baseline + "";
            d[1] = c.amplitude + "";
            d[3] = c.smallAccelerations + "";
            d[6] = c.accelerations + "";
            d[7] = c.decelerations + "";
            d[13] = c.normal + "";
            d[14] = c.contractions.isEmpty() ? "null" : "规律";
            d[15] = c.strong + "";
            d[16] = c.weak + "";
            entries.add(String.join(",", d));
            entries.add(c.conclusion());
        }
        StringBuilder out = new StringBuilder(XML + "<ArrayOfString xmlns=\"http://tempuri.org/\">");
        for (String e : entries) {
            out.append("<string>").append(escape(e)).append("</string>");
        }
        return out.append("</ArrayOfString>").toString();
    }

    private static Map<String, String> report(StubServer s, Map<String, Object> r) {
        Map<String, Object> user = s.store.find("md_users", r.get("userId"));
        Ctg c = new Ctg(bytes(r, "fhr"), bytes(r, "toco"), bytes(r, "fm"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("HOSPITALNAME", (String) user.get("hospital"));
        m.put("NAME", (String) user.get("name"));
        m.put("CONTACT", (String) user.get("phone"));
        m.put("AGE", (String) user.get("age"));
        m.put("GESTATIONALAGE", (String) user.get("gestation"));
        m.put("TIMES", c.fhr.length / 60 + "分" + c.fhr.length % 60 + "秒");
        m.put("STARTTIME", ((String) r.get("start")).replace(' ', 'T') + "+08:00");
        if (r.get("answerTime") != null) {
            m.put("ANSWERTIME", ((String) r.get("answerTime")).replace(' ', 'T') + "+08:00");
            m.put("EXPLAIN", (String) r.get("explain"));
            m.put("DOCTORSIGN", (String) r.get("doctorSign"));
        }
        m.put("ANALYSERESULT", c.conclusion());
        m.put("BASELINE", c.baseline + "");
        m.put("XIBIANYI", c.amplitude + "");
        m.put("FZQJS", c.accelerations + "");
        m.put("ZQJS", "0");
        m.put("ED", "0");
        m.put("LD", "0");
        m.put("ZVD", "0");
        m.put("PD", "0");
        m.put("QVD", c.decelerations + "");
        m.put("TD", c.moves + "");
        m.put("SMALLPLUS", c.smallAccelerations + "");
        m.put("GSBX", c.contractions.isEmpty() ? "null" : "规律");
        int[] first = c.contractions.isEmpty() ? new int[]{0, 0, 0} : c.contractions.get(0);
        m.put("XDFD", first[2] + "");
        m.put("CXSJ", first[1] - first[0] + "");
        m.put("JGSJ", c.contractions.size() < 2 ? "0" : c.contractions.get(1)[0] - first[0] + "");
        m.put("ZCGS", c.normal + "");
        m.put("GQGS", c.strong + "");
        m.put("GRGS", c.weak + "");
        m.put("SCORETEXT", c.scoreText());
        m.put("FHR", (String) r.get("fhr"));
        m.put("FM", (String) r.get("fm"));
        m.put("TOCO", (String) r.get("toco"));
        m.put("TXBSLINE", "基线," + 0 + "," + c.baseline + "," + c.fhr.length + ",1");
        StringBuilder events = new StringBuilder(), markers = new StringBuilder();
        for (int[] a : c.accelerationSpans) {
            events.append(events.length() == 0 ? "" : ";").append("1,").append(a[0]).append(',').append(a[2]).append(",非周期加速,null,null");
        }
        for (int[] k : c.contractions) {
            markers.append(markers.length() == 0 ? "" : ";").append("1,").append(k[0]).append(',').append(k[2]).append(',')
                    .append(k[2] > 80 ? "过强宫缩" : k[2] < 40 ? "过弱宫缩" : "正常宫缩").append(',').append(k[1] - k[0]).append("秒,").append(k[2]).append('%');
        }
        m.put("TXRESULT", events.length() == 0 ? "null" : events.toString());
        m.put("GSRESULT", markers.length() == 0 ? "null" : markers.toString());
        return m;
    }

    /** The CTG analysis of one record: baseline, variability, accelerations, decelerations, moves, contractions, score. */
    static class Ctg {
        final int[] fhr;
        int baseline, amplitude, accelerations, smallAccelerations, decelerations, moves, normal, strong, weak;
        final List<int[]> accelerationSpans = new ArrayList<>();
        /** {start, end, peak} of each contraction. */
        final List<int[]> contractions = new ArrayList<>();

        Ctg(int[] fhr, int[] toco, int[] fm) {
            this.fhr = fhr;
            long sum = 0;
            int n = 0;
            for (int v : fhr) {
                if (v >= 50 && v <= 210) {
                    sum += v;
                    n++;
                }
            }
            baseline = n == 0 ? 0 : Math.round((float) sum / n);
            int minutes = 0, total = 0;
            for (int m = 0; m + 60 <= fhr.length; m += 60) {
                int lo = 255, hi = 0;
                for (int i = m; i < m + 60; i++) {
                    lo = Math.min(lo, fhr[i]);
                    hi = Math.max(hi, fhr[i]);
                }
                total += hi - lo;
                minutes++;
            }
            amplitude = minutes == 0 ? 0 : total / minutes;
            for (int[] span : spans(fhr, baseline + 10, true, 10)) {
                if (span[1] - span[0] >= 15 && span[2] >= baseline + 15) {
                    accelerations++;
                    accelerationSpans.add(span);
                } else {
                    smallAccelerations++;
                }
            }
            decelerations = spans(fhr, baseline - 15, false, 15).size();
            for (int v : fm) {
                moves += v == 1 ? 1 : 0;
            }
            for (int[] k : spans(toco, 25, true, 30)) {
                contractions.add(k);
                if (k[2] > 80) {
                    strong++;
                } else if (k[2] < 40) {
                    weak++;
                } else {
                    normal++;
                }
            }
        }

        /** Runs of at least {@code min} samples at or beyond {@code limit}: {start, end, extreme}. */
        private static List<int[]> spans(int[] values, int limit, boolean above, int min) {
            List<int[]> out = new ArrayList<>();
            int start = -1, extreme = 0;
            for (int i = 0; i <= values.length; i++) {
                boolean in = i < values.length && (above ? values[i] >= limit : values[i] <= limit);
                if (in) {
                    if (start < 0) {
                        start = i;
                        extreme = values[i];
                    }
                    extreme = above ? Math.max(extreme, values[i]) : Math.min(extreme, values[i]);
                } else if (start >= 0) {
                    if (i - start >= min) {
                        out.add(new int[]{start, i, extreme});
                    }
                    start = -1;
                }
            }
            return out;
        }

        int[] scores() {
            return new int[]{
                    baseline >= 110 && baseline <= 160 ? 2 : baseline >= 100 && baseline <= 180 ? 1 : 0,
                    amplitude >= 10 && amplitude <= 30 ? 2 : amplitude >= 5 ? 1 : 0,
                    moves >= 3 ? 2 : moves >= 1 ? 1 : 0,
                    accelerations >= 2 ? 2 : accelerations,
                    decelerations == 0 ? 2 : decelerations == 1 ? 1 : 0};
        }

        /** Five "value,score" groups, as AnalysisDialog.setScore and the report's score table read them. */
        String scoreText() {
            int[] sc = scores();
            return baseline + "," + sc[0] + ";" + amplitude + "," + sc[1] + ";" + (moves == 0 ? "无胎动" : moves + "") + "," + sc[2]
                    + ";" + accelerations + "," + sc[3] + ";" + decelerations + "," + sc[4];
        }

        int total() {
            int t = 0;
            for (int v : scores()) {
                t += v;
            }
            return t;
        }

        String colour() {
            int t = total();
            return t >= 8 ? "绿" : t >= 6 ? "黄" : t >= 4 ? "橙" : "红";
        }

        String conclusion() {
            int t = total();
            return t >= 8 ? "NST反应型，胎儿情况良好" : t >= 5 ? "NST可疑，建议复查" : "NST无反应型，请及时就医";
        }
    }

    /** One TCP connection of SocketManager: its frames are "$:" length 0 command, then device and key bytes. */
    static class Session {
        private final StubServer s;
        private final Socket socket;
        private final InputStream in;
        private final List<int[]> samples = new ArrayList<>();
        private String start;

        Session(StubServer s, Socket socket, InputStream in) {
            this.s = s;
            this.socket = socket;
            this.in = in;
        }

        void run() throws IOException {
            OutputStream out = socket.getOutputStream();
            try {
                byte[] frame;
                while ((frame = next()) != null) {
                    switch (frame[4]) {
                        case 0x14: // heartbeat: echoed
                        case 0x16: // time: echoed, then the client sends its queued samples
                            out.write(frame);
                            if (frame[4] == 0x16 && start == null) {
                                String t = new String(frame, 25, 14, "US-ASCII");
                                start = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
                                        + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
                            }
                            break;
                        case 0x0B: // one sample: fetal move, heart rate, contraction
                            samples.add(new int[]{frame[26] & 0xFF, frame[27] & 0xFF, frame[25] & 0xFF});
                            break;
                        case 0x12: // login layout: the session ends as a record, and is answered
                            close(frame);
                            out.write(frame);
                            break;
                        default: // query, status
                            break;
                    }
                    out.flush();
                }
            } finally {
                socket.close();
            }
        }

        private void close(byte[] frame) throws IOException {
            if (samples.isEmpty()) {
                return;
            }
            byte[] fhr = new byte[samples.size()], toco = new byte[samples.size()], fm = new byte[samples.size()];
            for (int i = 0; i < samples.size(); i++) {
                fhr[i] = (byte) samples.get(i)[0];
                toco[i] = (byte) samples.get(i)[1];
                fm[i] = (byte) samples.get(i)[2];
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userId", new String(frame, 13, 12, Charset.forName("GB2312")).trim());
            r.put("start", start == null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : start);
            r.put("fhr", Base64.getEncoder().encodeToString(fhr));
            r.put("toco", Base64.getEncoder().encodeToString(toco));
            r.put("fm", Base64.getEncoder().encodeToString(fm));
            r.put("answered", "0");
            r.put("kind", "");
            s.store.insert("md_records", r);
            samples.clear();
        }

        /** The next whole frame, or null at the end of the stream. */
        private byte[] next() throws IOException {
            int b;
            while ((b = in.read()) != 0x24) {
                if (b < 0) {
                    return null;
                }
            }
            byte[] head = new byte[3];
            head[0] = 0x24;
            if (readFully(head, 1, 2) < 0) {
                return null;
            }
            byte[] frame = Arrays.copyOf(head, head[2] & 0xFF);
            return frame.length < 5 || readFully(frame, 3, frame.length - 3) < 0 ? null : frame;
        }

        private int readFully(byte[] into, int from, int length) throws IOException {
            for (int n; length > 0; from += n, length -= n) {
                if ((n = in.read(into, from, length)) < 0) {
                    return -1;
                }
            }
            return 0;
        }
    }
}
