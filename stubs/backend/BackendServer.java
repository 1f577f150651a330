/*
 * Every request goes through handle. A PUT is treated as an object upload. Every other path is
 * matched by suffix or by exact path under a lock on the server, so its maps and its counter
 * change one request at a time, and an unmatched path gets a 404 envelope. Tests read
 * attributions, trackRecords and objects directly, and they set stsLifetimeSeconds to shorten the
 * tokens issued after that.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend server (it can't be had here): a small HTTP server on this
 * machine's loopback address that serves every call of the app's Retrofit services, the log
 * service's track GET and the IP lookups, from the requests and its own in-memory state.
 * SMS codes are made per phone, printed to the server's log and accepted once; a WeChat auth code
 * ("account.n", used once) maps to the account's user; phone and unionId bindings are kept;
 * attribution and log records are kept and printed; the version record comes from stubs/backend/app_version.json,
 * the IP table from stubs/backend/ip_country.txt.
 *
 * start() also points the app at it: the system properties pelmeno.api.baseUrl,
 * pelmeno.sls.host, pelmeno.ipLookup.url and pelmeno.oss.endpoint. It is the object store too:
 * PUTs signed with an STS key it issued are kept in memory.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> wechatUsers = new HashMap<>();
    private final java.util.Set<String> usedCodes = new java.util.HashSet<>();
    private final Map<String, String> unionIdByPhone = new HashMap<>();
    /** The object store: issued STS keys, when they run out, and the objects put under "bucket/key". */
    private final Map<String, String> stsTokens = new HashMap<>();
    private final Map<String, Instant> stsExpiry = new HashMap<>();
    public long stsLifetimeSeconds = 3600;
    public final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<JsonObject> attributions = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> trackRecords = Collections.synchronizedList(new ArrayList<>());
    private long nextUserId = 1000;

    private BackendServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts on a free loopback port and points the app's settings at it. */
    public static BackendServer start(Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendServer backend = new BackendServer(http, dataDir);
        http.createContext("/", backend::handle);
        http.start();
        String base = backend.url();
        System.setProperty("pelmeno.api.baseUrl", base + "/");
        System.setProperty("pelmeno.sls.host", base);
        System.setProperty("pelmeno.ipLookup.url", base + "/ipJson.jsp");
        System.setProperty("pelmeno.oss.endpoint", base);
        log("listening on " + base);
        return backend;
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code made for a phone (what the user reads on the phone). */
    public synchronized String smsCodeFor(String country, String phone) {
        return smsCodes.get(key(country, phone));
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("PUT")) {
            putObject(ex, path);
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Object reply;
        synchronized (this) {
            if (path.endsWith("/appVersion/checkAndGetLatestVersion")) reply = checkVersion(json);
            else if (path.endsWith("/launch/clientAttribution")) reply = clientAttribution(ex, json);
            else if (path.equals("/endpoint/live/send/message")) reply = sendSms(json);
            else if (path.equals("/endpoint/live/verify/code")) reply = verifySms(json);
            else if (path.equals("/endpoint/app/loginAndGetUserInfoV2")) reply = wechatLogin(json);
            else if (path.endsWith("/auth/queryAppPhoneUnionBanding")) reply = queryBinding(json);
            else if (path.endsWith("/auth/bandAppPhoneUnionId")) reply = bind(json);
            else if (path.endsWith("/auth/getCountryByIp")) reply = countryByIp(ex, query);
            else if (path.equals("/ipJson.jsp")) reply = ipInfo(ex, query);
            else if (path.equals("/kk/cms/token/sts")) reply = stsToken();
            else if (path.startsWith("/logstores/") && path.endsWith("/track")) reply = track(path, query);
            else {
                send(ex, 404, GSON.toJson(envelope(404, "no such endpoint: " + path, null)));
                return;
            }
        }
        send(ex, 200, reply instanceof String ? (String) reply : GSON.toJson(reply));
    }

    private static Map<String, Object> envelope(int status, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        return map;
    }

    private static String str(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String key(String country, String phone) {
        return (country == null ? "" : country) + " " + phone;
    }

    private Object checkVersion(JsonObject req) throws IOException {
        String platform = str(req, "platform");
        String version = str(req, "version");
        JsonObject latest = JsonParser.parseString(Files.readString(dataDir.resolve("app_version.json"))).getAsJsonObject();
        if (version == null) {
            return envelope(400, "version is required", null);
        }
        String target = str(latest, "targetVersion");
        boolean behind = compareVersions(version, target) < 0;
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("currentVersion", version);
        update.put("updateType", behind ? latest.get("updateType").getAsInt() : 0);
        update.put("targetVersion", target);
        update.put("targetVersionUrl", behind ? str(latest, "targetVersionUrl") : null);
        update.put("updateTips", behind ? str(latest, "updateTips") : null);
        update.put("grayStatus", 0);
        update.put("useMiniProgramLogin", latest.get("useMiniProgramLogin").getAsInt());
        update.put("appMiniProgramId", str(latest, "appMiniProgramId"));
        log("version check " + platform + " " + version + " (digit " + str(req, "digit") + ", unionId " + str(req, "unionId") + ") -> " + target);
        return envelope(200, "ok", Collections.singletonMap("update", update));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Object clientAttribution(HttpExchange ex, JsonObject req) {
        if (str(req, "actionType") == null) {
            return envelope(400, "actionType is required", null);
        }
        req.addProperty("platform", ex.getRequestHeaders().getFirst("platform"));
        req.addProperty("brand", ex.getRequestHeaders().getFirst("brand"));
        req.addProperty("appVersion", ex.getRequestHeaders().getFirst("AppVersion"));
        attributions.add(req);
        log("client attribution " + req);
        return envelope(200, "ok", null);
    }

    private Object sendSms(JsonObject req) {
        String phone = str(req, "phone");
        if (phone == null || phone.isEmpty()) {
            return envelope(400, "phone is required", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(key(str(req, "country"), phone), code);
        log("SMS code for " + key(str(req, "country"), phone) + ": " + code);
        return envelope(200, "sent", Map.of("rcode", 0, "rdesc", "sent"));
    }

    private Object verifySms(JsonObject req) {
        String k = key(str(req, "country"), str(req, "phone"));
        String code = str(req, "code");
        if (code == null || !code.equals(smsCodes.get(k))) {
            return envelope(400, "wrong or used code", Map.of("rcode", 1, "rdesc", "wrong code"));
        }
        smsCodes.remove(k);
        return envelope(200, "ok", Map.of("rcode", 0, "rdesc", "ok"));
    }

    private Object wechatLogin(JsonObject req) {
        String code = str(req, "code");
        if (code == null || code.isEmpty() || !usedCodes.add(code)) {
            return envelope(400, "invalid or used WeChat code", null);
        }
        // The code names its WeChat account before the first '.'; each account is one user.
        String account = code.split("\\.")[0];
        JsonObject user = wechatUsers.get(account);
        if (user == null) {
            user = new JsonObject();
            long id = nextUserId++;
            user.addProperty("userId", id);
            user.addProperty("unionid", "union-" + UUID.randomUUID());
            user.addProperty("openid", "open-" + UUID.randomUUID());
            user.addProperty("nickname", account);
            user.addProperty("headimgurl", "");
            user.addProperty("sex", "0");
            user.addProperty("isVmUser", 0);
            wechatUsers.put(account, user);
        }
        log("WeChat code " + code + " -> " + user.get("unionid").getAsString());
        return envelope(200, "ok", user);
    }

    private Object queryBinding(JsonObject req) {
        String phone = str(req, "appPhone");
        String unionId = str(req, "unionId");
        String boundUnion = phone == null ? null : unionIdByPhone.get(phone);
        String boundPhone = null;
        for (Map.Entry<String, String> e : unionIdByPhone.entrySet()) {
            if (e.getValue().equals(unionId)) boundPhone = e.getKey();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appPhone", boundUnion != null ? phone : boundPhone);
        data.put("unionId", boundUnion != null ? boundUnion : (boundPhone != null ? unionId : null));
        data.put("id", null);
        data.put("bandingFlag", boundUnion != null || boundPhone != null ? 1 : 0);
        return envelope(200, "ok", data);
    }

    private Object bind(JsonObject req) {
        String phone = str(req, "appPhone");
        String unionId = str(req, "unionId");
        if (phone == null || unionId == null) {
            return envelope(400, "appPhone and unionId are required", false);
        }
        String bound = unionIdByPhone.get(phone);
        if (bound != null && !bound.equals(unionId)) {
            return envelope(1000, "phone already bound", false);
        }
        unionIdByPhone.put(phone, unionId);
        log("bound " + phone + " <-> " + unionId + " (abroad " + req.get("isAbroad") + ")");
        return envelope(200, "ok", true);
    }

    private String[] lookup(String ip) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("ip_country.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 4 && !line.startsWith("#") && inRange(ip, f[0])) return f;
        }
        return null;
    }

    private static boolean inRange(String ip, String cidr) {
        String[] parts = cidr.split("/");
        long mask = parts[1].equals("0") ? 0 : -1L << (32 - Integer.parseInt(parts[1]));
        return (toLong(ip) & mask) == (toLong(parts[0]) & mask);
    }

    private static long toLong(String ip) {
        long v = 0;
        for (String p : ip.split("\\.")) v = (v << 8) | Integer.parseInt(p);
        return v & 0xffffffffL;
    }

    private static String clientIp(HttpExchange ex, Map<String, String> query) {
        String ip = query.get("ip");
        return ip == null || ip.isEmpty() ? ex.getRemoteAddress().getAddress().getHostAddress() : ip;
    }

    private Object countryByIp(HttpExchange ex, Map<String, String> query) throws IOException {
        String[] row = lookup(clientIp(ex, query));
        return row == null ? envelope(404, "unknown ip", null) : envelope(200, row[1], row[1]);
    }

    private Object ipInfo(HttpExchange ex, Map<String, String> query) throws IOException {
        String ip = clientIp(ex, query);
        String[] row = lookup(ip);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ip", ip);
        boolean domestic = row != null && row[1].equals("CN");
        info.put("pro", domestic ? row[3] : "");
        info.put("proCode", domestic ? Integer.parseInt(row[2]) : 999999);
        info.put("city", "");
        info.put("cityCode", 0);
        info.put("addr", row == null ? "" : row[3]);
        return info;
    }

    private Object stsToken() {
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
        token.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        token.put("tokenSecret", UUID.randomUUID().toString());
        Instant expiry = Instant.now().plusSeconds(stsLifetimeSeconds).truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        token.put("expiration", expiry.toString());
        stsTokens.put((String) token.get("accessKeyId"), (String) token.get("tokenSecret"));
        stsExpiry.put((String) token.get("accessKeyId"), expiry);
        return envelope(200, "ok", token);
    }

    /** OSS PutObject (path style): needs an issued, unexpired STS key and its security token; answers the ETag. */
    private void putObject(HttpExchange ex, String path) throws IOException {
        byte[] data = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // The text after "OSS " up to the last colon is taken as the key id. The signature after
        // that colon is never checked here, unlike OSS, which rejects a PutObject whose signature
        // does not match.
        String keyId = auth == null || !auth.startsWith("OSS ") ? null : auth.substring(4, auth.lastIndexOf(':'));
        String token;
        synchronized (this) {
            token = Instant.now().isBefore(stsExpiry.getOrDefault(keyId, Instant.MIN)) ? stsTokens.get(keyId) : null;
        }
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (token == null || !token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            log("PUT " + path + " refused: unknown or expired key " + keyId);
            // A refusal here has no body, while OSS answers a 403 with an XML error document that
            // names the error code.
            ex.sendResponseHeaders(403, -1);
            ex.close();
            return;
        }
        String etag;
        try {
            etag = String.format("%032X", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        objects.put(path.substring(1), data);
        log("PUT " + path + " (" + data.length + " bytes)");
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private Object track(String path, Map<String, String> query) {
        Map<String, String> record = new LinkedHashMap<>(query);
        record.put("logstore", path.split("/")[2]);
        trackRecords.add(record);
        log("track " + record);
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "stubs/backend"));
    }
}
