// Stands in for the app's whole back end on one local port: the maintenance status file, the V3
// gateway and its API (/api/...), the open blockchain lookup, the S3-compatible object store (/oss/...)
// and file downloads with HTTP Range (/files/...). Start: java -cp <classes and jars>
// -Dstub.port=18090 -Dstub.dir=<dir> com.gc.savecert.stubserver.StubServer; tests call start/stop and
// the static setters below in-process.
package com.gc.savecert.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static HttpServer server;
    private static ExecutorService executor;
    static State state;
    static ObjectStore store;
    private static volatile long dropAfter = -1;
    private static volatile java.util.concurrent.CountDownLatch partGate;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("stub.port", 18090));
        System.out.println("Stub server on http://127.0.0.1:" + port() + " data " + state.dir);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with fresh, seeded state. */
    public static synchronized void start(int port) throws IOException {
        stop();
        dropAfter = -1;
        holdUploadParts(false);
        String d = System.getProperty("stub.dir");
        File dir = d == null ? Files.createTempDirectory("stubserver").toFile() : new File(d);
        dir.mkdirs();
        synchronized (State.class) {
            state = new State(dir);
            store = new ObjectStore(dir, state.bucket);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", StubServer::dispatch);
        server.start();
    }

    public static synchronized void stop() {
        holdUploadParts(false);
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    // ---- settings and checks for tests ----

    /** GET /status/maintain.json answers this code and message (300001 = maintenance). */
    public static void setMaintain(int code, String message) {
        synchronized (State.class) {
            state.maintainCode = code;
            state.maintainMessage = message;
        }
    }

    /** The edition Upgrade offers: version name, release notes and the APK bytes served for it. */
    public static void setLatestEdition(String versionName, String content, byte[] apk) {
        synchronized (State.class) {
            state.editionName = versionName;
            state.editionContent = content;
            state.editionRel = state.store("apk", "savecert-" + versionName + ".apk", apk);
            state.editionGuid = State.newGuid();
        }
    }

    /** The live SMS code last sent to mobile, or null. */
    public static String smsCode(String mobile) {
        synchronized (State.class) {
            State.Sms s = state.sms.get(mobile);
            return s == null ? null : s.code;
        }
    }

    /** Adds an account with one plain role; the password is given in clear and stored as MD5. */
    public static void addUser(String mobile, String password) {
        synchronized (State.class) {
            state.addUser(mobile, State.md5(password.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Makes every token of the account with this mobile expired. */
    public static void expireTokens(String mobile) {
        synchronized (State.class) {
            State.User u = state.userByMobile(mobile);
            for (State.Token t : state.tokens.values()) if (u != null && t.userId.equals(u.id)) t.expires = 0;
        }
    }

    /** Takes every role from the account (addRole gives it new ones). */
    public static void clearRoles(String mobile) {
        synchronized (State.class) {
            state.userByMobile(mobile).roles.clear();
        }
    }

    /** Gives the account a role: isMajor "1" = an institution role of these notary offices, "0" = a plain one. */
    public static void addRole(String mobile, String roleName, String isMajor, int enabledMark, int isRealname,
                               String... notaryIds) {
        synchronized (State.class) {
            State.User u = state.userByMobile(mobile);
            State.Role r = new State.Role();
            r.roleId = "role-" + u.id + "-" + (u.roles.size() + 1);
            r.roleName = roleName;
            r.isMajor = isMajor;
            r.enabledMark = enabledMark;
            r.isRealname = isRealname;
            r.notaryIds.addAll(java.util.Arrays.asList(notaryIds));
            u.roles.add(r);
        }
    }

    /** The device id last registered for the account from the app (loginType 2), or null. */
    public static String deviceMac(String mobile) {
        synchronized (State.class) {
            return state.userByMobile(mobile).macs.get("2");
        }
    }

    /** How many live (unexpired) sessions the account has; 0 also for an unknown account. */
    public static int sessions(String mobile) {
        synchronized (State.class) {
            State.User u = state.userByMobile(mobile);
            long now = System.currentTimeMillis();
            return u == null ? 0 : (int) state.tokens.values().stream()
                    .filter(t -> t.userId.equals(u.id) && t.expires > now).count();
        }
    }

    /** Enterprise space of an account in KB (0 unbinds it) and its expiry time in millis. */
    public static void setSpace(String mobile, long spaceKb, long expiresAt) {
        synchronized (State.class) {
            State.User u = state.userByMobile(mobile);
            u.spaceKb = spaceKb;
            u.spaceExpires = expiresAt;
        }
    }

    /** Fees of a user type (1 institution, 2 individual). frontAndRear 2 = billed later, not paid in app. */
    public static void setCharging(int userType, int chargingRules, int offlineRules, int frontAndRear, int years,
                                   double feePerYear) {
        synchronized (State.class) {
            state.charging.put(userType, new State.Charging(chargingRules, offlineRules, frontAndRear, years, feePerYear));
        }
    }

    /** What the ID-card OCR stand-in reads from any card image. */
    public static void setOcrIdentity(String name, String idCard, String sex, String nation, String birth,
                                      String address) {
        synchronized (State.class) {
            state.ocrDefault = State.identity(name, idCard, sex, nation, birth, address);
        }
    }

    /** Whether the face-comparison stand-in finds the photo to match the ID card. */
    public static void setFaceMatch(boolean match) {
        synchronized (State.class) {
            state.faceMatch = match;
        }
    }

    /**
     * Marks the order's latest unpaid Alipay/WeChat pay order as paid (what the provider's callback
     * would do). False when the order has no unpaid pay order. Only tests call this.
     */
    public static boolean markPaid(String orderGuid) {
        synchronized (State.class) {
            return Api.markPaid(state, orderGuid);
        }
    }

    /**
     * Records an order of the account (mobile) in a given status, as the app's flow would leave it:
     * 0 recorded, 6 uploaded, 1 to pay, 2 done, 3 ending within 30 days, 5 ended, 4 abandoned;
     * certificateType 1 photo, 2 video, 3 screen, 4 sound, 5 file. Returns the order guid.
     */
    public static String putOrder(String mobile, int userType, int certificateType, int status) {
        synchronized (State.class) {
            return Api.putOrder(state, mobile, userType, certificateType, status);
        }
    }

    /** The order's status as the app sees it, or null for an unknown order. */
    public static Integer orderStatus(String orderGuid) {
        synchronized (State.class) {
            State.Order o = state.orders.get(orderGuid);
            return o == null ? null : state.status(o);
        }
    }

    /** The place the order was created at, as the app sent it: "address lng,lat". */
    public static String orderPlace(String orderGuid) {
        synchronized (State.class) {
            State.Order o = state.orders.get(orderGuid);
            return o.locationAddress + " " + o.longitude + "," + o.latitude;
        }
    }

    /** The guid of the order created last, or null. */
    public static String lastOrder() {
        synchronized (State.class) {
            String last = null;
            for (String guid : state.orders.keySet()) last = guid;
            return last;
        }
    }

    /** The file name of the order's evidence file as registered (annex insert), or null. */
    public static String annexName(String orderGuid) {
        synchronized (State.class) {
            State.Order o = state.orders.get(orderGuid);
            State.Annex a = o == null || o.annexGuid == null ? null : state.annexes.get(o.annexGuid);
            return a == null ? null : a.name;
        }
    }

    /**
     * A finished order of the account (本地文件上传 at notary-0001, as if the file had been uploaded and
     * the order confirmed): the file is its annex, the order is on the chain. Returns the order guid.
     */
    public static String addCompletedOrder(String mobile, String fileName, byte[] data) {
        synchronized (State.class) {
            return Api.completedOrder(state, mobile, fileName, data);
        }
    }

    /** The certificate of finished orders applied for (as outBook does) and issued; returns its guid. */
    public static String certify(String... orderGuids) {
        synchronized (State.class) {
            return Api.certify(state, orderGuids);
        }
    }

    /** The feedback committed so far, oldest first: userId, phoneNumber, question, annexIds, bizType, time. */
    public static List<Map<String, String>> feedback() {
        synchronized (State.class) {
            return new ArrayList<>(state.feedback);
        }
    }

    /** The avatar URL of the account with this mobile ("" while none is set). */
    public static String headIcon(String mobile) {
        synchronized (State.class) {
            return state.userByMobile(mobile).headIcon;
        }
    }

    /** Downloads under /files break off after this many bytes, as when the network drops (-1: never). */
    public static void dropDownloadsAfter(long bytes) {
        dropAfter = bytes;
    }

    /**
     * While held, each multipart part the app sends is received but answered only on release, as on
     * a slow network (at most 30 s).
     */
    public static void holdUploadParts(boolean hold) {
        java.util.concurrent.CountDownLatch gate = partGate;
        if (hold && gate == null) {
            partGate = new java.util.concurrent.CountDownLatch(1);
        } else if (!hold && gate != null) {
            partGate = null;
            gate.countDown();
        }
    }

    static void awaitUploadPart() {
        java.util.concurrent.CountDownLatch gate = partGate;
        try {
            if (gate != null) gate.await(30, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTP ----

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/status/maintain.json")) {
                JSONObject status = new JSONObject(true);
                synchronized (State.class) {
                    status.put("code", state.maintainCode);
                    status.put("message", state.maintainMessage);
                }
                JSONObject body = new JSONObject(true);
                body.put("ycl_app_android", status);
                send(ex, 200, "application/json; charset=utf-8", body.toJSONString());
            } else if (path.startsWith("/files/")) {
                files(ex, path.substring(7));
            } else if (path.startsWith("/api/")) {
                api(ex, path, query);
            } else if (store.handles(path)) {
                store.handle(ex, path, query);
            } else {
                String page;
                synchronized (State.class) {
                    page = Api.page(state, path, String.valueOf(query.get("unitGuid")), base(ex));
                }
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, "text/html; charset=utf-8", page);
            }
        } catch (IOException e) {
            // the client went away
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "server error");
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** This server's address as the caller reached it, the base of the file links it answers. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + port() : host);
    }

    private static void api(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String method = ex.getRequestMethod();
        if (!Api.known(path)) {
            send(ex, 404, "text/plain; charset=utf-8", "no such endpoint");
            return;
        }
        if (!"GET".equals(method) && !"POST".equals(method)) {
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed");
            return;
        }
        Headers h = ex.getRequestHeaders();
        byte[] body = ex.getRequestBody().readAllBytes();
        String rawType = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type");
        String type = rawType.toLowerCase();
        Map<String, String> fields = new LinkedHashMap<>(query);
        List<Api.Upload> uploads = new ArrayList<>();
        JSONObject json = null;
        try {
            if (type.startsWith("application/json")) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                json = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, rawType, fields, uploads);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain; charset=utf-8", "malformed body");
            return;
        }
        boolean exempt = Api.AREA_SEARCH.equals(path);
        boolean plain = exempt || Api.UPGRADE.equals(path) || Api.POST_IMAGE.equals(path);
        JSONObject payload;
        Gateway.Session session = null;
        if (plain) {
            payload = json != null ? json : new JSONObject(true);
            if (json == null) payload.putAll(fields);
        } else {
            payload = null;
        }
        if (!exempt) {
            String cipher = plain ? "" : json != null ? json.getString("encryptStr") : fields.get("encryptStr");
            try {
                session = Gateway.verify(h, method, path, cipher);
                if (!plain) payload = session.payload == null ? new JSONObject() : JSON.parseObject(session.payload);
            } catch (Gateway.Refused r) {
                send(ex, r.status, "text/plain; charset=utf-8", r.getMessage());
                return;
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain; charset=utf-8", "payload is not JSON");
                return;
            }
        }
        Api.Call call = new Api.Call();
        call.path = path;
        call.in = payload == null ? new JSONObject() : payload;
        call.token = exempt ? null : h.getFirst("token");
        call.headers = h;
        call.uploads = uploads;
        call.base = base(ex);
        JSONObject reply;
        synchronized (State.class) {
            reply = Api.handle(state, call);
        }
        String text = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
        boolean plainResponse = exempt || Api.UPGRADE.equals(path);
        send(ex, 200, "application/json; charset=utf-8", plainResponse ? text : Gateway.encode(session, text));
    }

    private static void files(HttpExchange ex, String rel) throws IOException {
        File f = null;
        if (!rel.isEmpty()) {
            boolean ok = true;
            for (String seg : rel.split("/")) ok &= !seg.isEmpty() && !seg.startsWith(".");
            File root = state.dir.getCanonicalFile();
            File c = new File(root, rel).getCanonicalFile();
            if (ok && c.toPath().startsWith(root.toPath()) && c.isFile()) f = c;
        }
        if (f == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        } else {
            sendFile(ex, f);
        }
    }

    /** Sends a file; honours "Range: bytes=a-b | a- | -n" with 206 + Content-Range (416 if unsatisfiable). */
    static void sendFile(HttpExchange ex, File f) throws IOException {
        long len = f.length();
        long from = 0, to = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Headers out = ex.getResponseHeaders();
        if (range != null && range.trim().toLowerCase().startsWith("bytes=") && !range.contains(",")) {
            String r = range.trim().substring(6).trim();
            int dash = r.indexOf('-');
            try {
                if (dash == 0) {
                    long n = Long.parseLong(r.substring(1).trim());
                    from = Math.max(0, len - n);
                } else {
                    from = Long.parseLong(r.substring(0, dash).trim());
                    String end = r.substring(dash + 1).trim();
                    if (!end.isEmpty()) to = Math.min(len - 1, Long.parseLong(end));
                }
            } catch (RuntimeException e) {
                from = len;
            }
            if (from >= len || from > to) {
                out.set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain; charset=utf-8", "range not satisfiable");
                return;
            }
            status = 206;
            out.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        out.set("Accept-Ranges", "bytes");
        out.set("Content-Type", contentType(f.getName()));
        long count = len == 0 ? 0 : to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            long left = dropAfter < 0 ? Long.MAX_VALUE : dropAfter;
            while (count > 0) {
                if (left <= 0) throw new IOException("connection dropped");
                int n = in.read(buf, 0, (int) Math.min(Math.min(buf.length, count), left));
                if (n < 0) break;
                o.write(buf, 0, n);
                count -= n;
                left -= n;
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    /** Splits multipart/form-data: plain parts into fields, parts with a filename into uploads. */
    private static void multipart(byte[] body, String type, Map<String, String> fields, List<Api.Upload> uploads) {
        int b = type.toLowerCase().indexOf("boundary=");
        if (b < 0) throw new IllegalArgumentException("no boundary");
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IllegalArgumentException("no parts");
        while (true) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) throw new IllegalArgumentException("bad part");
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = null, filename = null;
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) continue;
                for (String item : line.split(";")) {
                    String it = item.trim();
                    if (it.startsWith("name=")) name = it.substring(5).replace("\"", "");
                    if (it.startsWith("filename=")) filename = it.substring(9).replace("\"", "");
                }
            }
            if (filename != null) {
                Api.Upload u = new Api.Upload();
                u.field = name;
                u.filename = filename;
                u.data = data;
                uploads.add(u);
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
