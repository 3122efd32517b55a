// Stand-in for the app's HTTP server: JDK HttpServer on 127.0.0.1 serving /api/... from seed.json and /files/... for media.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    private static HttpServer server;
    private static String root = "http://127.0.0.1:0/";
    private static Store store;
    private static final Map<String, Object[]> faults = new HashMap<>();

    private StubServer() {
    }

    /** Starts the server once per JVM on an ephemeral port; returns (and sets as sunseducation.base_url) its API base URL. */
    public static synchronized String start() {
        if (server == null) {
            create(0);
            Thread t = new Thread(server::start);   // started from a daemon thread, the server's own threads are daemons too
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return root + "api/";
    }

    /** Reloads all state from the seed file and clears the faults. */
    public static synchronized void reset() {
        faults.clear();
        try {
            store = new Store(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot load seed: " + e, e);
        }
    }

    /** Feedback kept by user/submitOpinion, as {userid, title, content}; no endpoint shows it. */
    public static synchronized List<String[]> feedback() {
        return new ArrayList<>(store.feedback);
    }

    /** Uploaded images by URL path (e.g. "files/upload/1.jpg"). */
    public static synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(store.files);
    }

    /** For tests: calls of /api/[path] ("user/getUserInfo") answer [status] with [body] (status 0: the connection drops unanswered) until cleared. */
    public static synchronized void fault(String path, int status, String body) {
        faults.put(path, new Object[]{status, body});
    }

    public static synchronized void clearFault(String path) {
        faults.remove(path);
    }

    public static void main(String[] args) {
        create(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println(root + "api/");
    }

    private static synchronized void create(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        System.setProperty("sunseducation.base_url", root + "api/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                file(ex, path.substring(1));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply;
            Object[] fault;
            synchronized (StubServer.class) {
                fault = faults.get(path.substring(5));
            }
            if (fault != null) {
                if ((int) fault[0] == 0) ex.close();
                else send(ex, (int) fault[0], "application/json; charset=utf-8", String.valueOf(fault[1]).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (StubServer.class) {
                reply = store.call(ex.getRequestMethod() + " " + path.substring(5), params);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("no endpoint " + ex.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = Store.GSON.toJson(reply).replace("@/", root);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Uploads and pages from the state; any other image path gets a generated picture, video/audio/apk paths a few bytes. */
    private static void file(HttpExchange ex, String path) throws IOException {
        byte[] body;
        String type;
        synchronized (StubServer.class) {
            body = store.files.get(path);
            String page = path.startsWith("files/page/") ? store.pages.get(path.substring(11).replace(".html", "")) : null;
            if (body != null) type = body.length > 3 && body[1] == 'P' ? "image/png" : "image/jpeg";
            else if (path.endsWith(".html")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body>" + (page != null ? page : "<p>" + path + "</p>") + "</body></html>").replace("@/", root).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches(".*\\.(mp4|mp3|m3u8|apk)$")) {
                type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4";
                body = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            } else {
                type = "image/png";
                body = png(64, 64, path.hashCode() & 0xffffff);
            }
        }
        send(ex, 200, type, body);
    }

    /** A solid-colour PNG, written by hand (IHDR, one zlib IDAT, IEND). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(hdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", hdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
