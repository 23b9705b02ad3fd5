/*
 * The stand-in of the app's backend, which can't be had here. JDK only. It answers the paths the
 * app calls, routed by path (the hosts in the app differ from file to file), in the envelope the
 * app parses: {"code": "0" | "1" | "2" (log in first), "message", "data"}. It keeps what is posted
 * in memory (Store); content only the real backend would have comes from data/<area>.json.
 *
 * Start: java -cp target/classes server.StubServer [port]   (default 8080), then run the app with
 * -Dbbcat.server=http://127.0.0.1:<port>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Answers one request: an envelope from ok/fail, or any other value written as JSON. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Serves one TCP connection that opened with a '$' (the monitor's frames); {@code in} holds that byte. */
    public interface Tcp {
        void serve(Socket socket, InputStream in) throws IOException;
    }

    /** One request: its path and its fields (query, form and multipart fields together). */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String body = "";

        /** The field {@code key}, or "" when absent. */
        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ServerSocket front;
    private Tcp tcp;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    public StubServer() {
        StartRoutes.register(this);
        AccountRoutes.register(this);
        ToolsRoutes.register(this);
        MonitorRoutes.register(this);
        ExpertRoutes.register(this);
        HomeRoutes.register(this);
        BandRoutes.register(this);
        LiveRoutes.register(this);
        CommunityRoutes.register(this);
        PhotoRoutes.register(this);
        StoriesRoutes.register(this);
        CameraRoutes.register(this);
        DopplerRoutes.register(this);
        HospitalRoutes.register(this);
        TaixinyiRoutes.register(this);
    }

    /** The TCP server that shares the port: connections whose first byte is '$' go to it. */
    public void tcp(Tcp handler) {
        tcp = handler;
    }

    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", "0");
        env.put("message", "success");
        env.put("data", data);
        return env;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", "1");
        env.put("message", message);
        return env;
    }

    public static Map<String, Object> needLogin() {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", "2");
        env.put("message", "请先登录");
        return env;
    }

    /**
     * Starts on 127.0.0.1 at {@code port} (0: a free one) and returns the port. HTTP and the TCP
     * server share it: each connection goes by its first byte to one of them.
     */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> split(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
    }

    private void split(Socket client) {
        try {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream());
            int first = in.read();
            if (first < 0) {
                client.close();
                return;
            }
            in.unread(first);
            if (first == '$' && tcp != null) {
                tcp.serve(client, in);
                return;
            }
            Socket inner = new Socket("127.0.0.1", http.getAddress().getPort());
            pool.execute(() -> pipe(in, inner));
            pipe(inner.getInputStream(), client);
            inner.close();
            client.close();
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req req = read(ex);
            Handler handler = routes.get(req.path);
            if (handler == null) {
                status = 404;
                out = Json.write(fail("no such path: " + req.path)).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = handler.handle(req);
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                    String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
                    type = guessed == null ? "application/octet-stream" : guessed;
                } else {
                    out = (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
                    type = answer instanceof String && ((String) answer).startsWith("<html") ? "text/html; charset=utf-8" : type;
                }
            }
        } catch (Exception e) {
            status = 500;
            out = Json.write(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = normalize(ex.getRequestURI().getRawPath());
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            req.body = new String(body, StandardCharsets.UTF_8);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(req.body, req.params);
            }
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(head, "name=\"", "\"");
            if (head.contains("filename=\"")) {
                req.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from) + from.length();
        return s.substring(a, s.indexOf(to, a));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend on http://127.0.0.1:" + port);
    }
}
