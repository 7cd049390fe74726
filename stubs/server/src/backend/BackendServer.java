/*
 * Stand-in for the shop's backend server (test support; the real server can't be had). Written
 * from the app's callers only: one endpoint, POST /appService/execute.do, whose UTF-8 body is the
 * JSON envelope {reqType, sessionUUID, reqParam, sign}; every answer is HTTP 200 with
 * {resCode, resErrorCode, resMessage, respParam[, sessionUUID]} computed from the in-memory Store,
 * loaded from a seed file. It also serves the APK that x_005_1 offers, at /download/toners.apk.
 *
 *   BackendServer s = BackendServer.start(0);   // any free port on 127.0.0.1
 *   Applications.URL = s.url();                 // http://127.0.0.1:<port>/appService/execute.do
 *   ... s.store, s.requests ...
 *   s.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The app's sign secret (HttpData.java). */
    public static final String SECRET = "YOUR_APP_SECRET";
    public static final String PATH = "/appService/execute.do";
    public static final String APK_PATH = "/download/toners.apk";

    /** The data; handlers run while holding its lock. */
    public final Store store;
    /** Every request envelope received, in order. */
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());
    /** The reqTypes whose sign did not match (they were answered all the same). */
    public final List<String> signMismatches = Collections.synchronizedList(new ArrayList<>());
    /** When true an unknown sessionUUID gets resErrorCode 1002; by default it is served without a session. */
    public volatile boolean strictSessions = Boolean.getBoolean("backend.strictSessions");
    /** The answers' Content-Type; null sends none, so the reply names no charset. */
    public volatile String replyType = "application/json; charset=UTF-8";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Call.Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        ShiftApi.freezeSeeded(store);
        SessionApi.register(handlers);
        OrderApi.register(handlers);
        MemberApi.register(handlers);
        MessageApi.register(handlers);
        ShiftApi.register(handlers);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(PATH, this::execute);
        http.createContext(APK_PATH, this::download);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed from -Dbackend.seed or stubs/server/seed.json. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")));
    }

    public static BackendServer start(int port, Path seed) throws IOException {
        return new BackendServer(port, Store.load(seed));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public String apkUrl() {
        return "http://127.0.0.1:" + port() + APK_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void execute(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> reply = answer(body);
            send(ex, 200, replyType, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void download(HttpExchange ex) throws IOException {
        try {
            byte[] apk = apkBytes(store.appVersion.apkSize);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(apk.length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            send(ex, 200, null, apk);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    /** Fixed stand-in bytes for the APK: a zip local-header signature, then a repeating pattern. */
    public static byte[] apkBytes(int size) {
        byte[] b = new byte[Math.max(size, 16)];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }

    // ---------------------------------------------------------------- envelope

    /** Answers one request body (the envelope text) with the reply envelope. */
    Map<String, Object> answer(String body) {
        JsonObject env;
        try {
            JsonElement e = JsonParser.parseString(body);
            env = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            env = null;
        }
        if (env == null) return error("1000", "请求格式错误");
        requests.add(env);
        String type = text(env, "reqType");
        JsonObject param = env.has("reqParam") && env.get("reqParam").isJsonObject() ? env.getAsJsonObject("reqParam") : new JsonObject();
        checkSign(type, param, text(env, "sign"));
        synchronized (store) {
            Call.Handler h = handlers.get(type);
            if (h == null) return error("1004", "未知请求类型 " + type);
            Store.Session session = store.session(text(env, "sessionUUID"));
            boolean open = type.equals("x_005_1") || type.equals("x_001_1");
            if (!open) {
                if (session == null && strictSessions)
                    return error("1002", "服务器重新启动，请重新登录");
                if (session != null && session.handedOver)
                    return error("1005", "你的账号已在另一台机器上交班，请重新登录！");
                if (session != null) bindShift(session);
            }
            try {
                Call c = new Call(this, type, param, session);
                List<Map<String, Object>> out = h.handle(c);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("resCode", "200");
                reply.put("resMessage", "");
                if (c.loginSession != null) reply.put("sessionUUID", c.loginSession);
                reply.put("respParam", out == null ? new ArrayList<>() : out);
                return reply;
            } catch (Call.Fail f) {
                return error(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return error("1099", "服务器处理出错：" + e);
            }
        }
    }

    /** Binds a session to its employee's open shift, or unbinds it from a shift it closed itself. */
    private void bindShift(Store.Session s) {
        Store.Shift bound = store.shift(s.shiftId);
        if (bound != null && !bound.closed) return;
        Store.Shift open = store.openShift(s.employeeId);
        s.shiftId = open == null ? 0 : open.id;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resCode", "500");
        m.put("resErrorCode", code);
        m.put("resMessage", message);
        m.put("respParam", new ArrayList<>());
        return m;
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Lenient sign check (HttpData.java): a mismatch is logged and remembered, the request still served. */
    private void checkSign(String type, JsonObject p, String sign) {
        String want = sign(p);
        if (want == null && sign.isEmpty()) return;
        if (want == null || !want.equalsIgnoreCase(sign)) {
            signMismatches.add(type);
            System.err.println("[backend] sign mismatch for " + type + ": got " + sign + ", expected " + want);
        }
    }

    /** UPPER(MD5(k1+v1+k2+v2+...+SECRET)) over the keys in String order; null for an empty reqParam. */
    public static String sign(JsonObject p) {
        if (p == null || p.size() == 0) return null;
        List<String> keys = new ArrayList<>(p.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            JsonElement v = p.get(k);
            sb.append(k).append(v.isJsonNull() ? "null" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        sb.append(SECRET);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
