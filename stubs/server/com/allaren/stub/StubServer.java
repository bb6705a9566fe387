/*
 * Stand-in for the app's own server (https://api.app.example/, ApiService) and for the outside HTTP
 * services the app calls: WeChat OAuth (sns/oauth2/access_token, sns/userinfo), QQ user info
 * (user/get_user_info), the IP lookup (iplookup/iplookup.php) and the update tips
 * (version/update/tip.json), each at its original path. It also stands in for the push service's
 * delivery side: messages for a user go to the push id the user bound, and the MiPush stand-in
 * fetches them with GET /push/poll?regId=ID[&wait=MILLIS] (a JSON array of message texts, waiting
 * up to wait ms, default 20000, for the first one). State is kept in memory. App API answers are
 * {"code","info","data"}, always with HTTP 200.
 *
 * Run: java -cp <test classes>:<fastjson jar> com.allaren.stub.StubServer PORT [VERSION [INFO [FORCED]]]
 * (VERSION is the update tips' version, compared without dots against the app's versionCode; the
 * default "1" is no newer than the app). Then start the app with -Ddinosaur.server=http://127.0.0.1:PORT
 */
package com.allaren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class StubServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Map<String, JSONObject> users = new LinkedHashMap<>();    // uid -> user
    private final Map<String, String> accounts = new HashMap<>();           // "type:pid" -> uid
    private final Map<String, String> tokens = new HashMap<>();             // token -> uid
    private final Set<String> revokedTokens = new HashSet<>();
    private final List<JSONObject> cards = new ArrayList<>();               // fromUid, toUid, time
    private final List<JSONObject> reports = new ArrayList<>();             // uid, id, reason, time
    private final List<JSONObject> stats = new ArrayList<>();               // uid, type, duration, statTime
    private final Map<String, JSONObject> devices = new HashMap<>();        // uid -> binding
    private final Set<String> matchQueue = new LinkedHashSet<>();
    private final Map<String, BlockingQueue<String>> pushQueues = new ConcurrentHashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();            // code -> openid
    private final Map<String, String> wxTokens = new HashMap<>();           // access_token -> openid
    private final Map<String, JSONObject> places = new HashMap<>();         // ip -> location
    private String updateVersion = "1";
    private String updateInfo = null;
    private boolean updateForced = false;
    private long lastTime;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1)
            server.setUpdate(args[1], args.length > 2 ? args[2] : null, args.length > 3 && Boolean.parseBoolean(args[3]));
        System.out.println("StubServer on " + server.getBaseUrl());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the dinosaur.server property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void setUpdate(String version, String info, boolean forced) {
        updateVersion = version;
        updateInfo = info;
        updateForced = forced;
    }

    /** Lets the IP lookup place an address; unknown addresses (loopback too) have no location. */
    public synchronized void place(String ip, String country, String province, String city) {
        places.put(ip, new JSONObject().fluentPut("country", country).fluentPut("province", province).fluentPut("city", city));
    }

    // State for tests: copies of what the server keeps.
    public synchronized List<JSONObject> getUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<JSONObject> getCards() {
        return new ArrayList<>(cards);
    }

    public synchronized List<JSONObject> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JSONObject> getStats() {
        return new ArrayList<>(stats);
    }

    public synchronized JSONObject getDevice(String uid) {
        return devices.get(uid);
    }

    /** Queues a message for the push id the user bound; false when the user bound none. */
    public synchronized boolean push(String uid, JSONObject message) {
        JSONObject device = devices.get(uid);
        if (device == null || device.getString("pushId") == null)
            return false;
        pushQueues.computeIfAbsent(device.getString("pushId"), k -> new LinkedBlockingQueue<>()).add(message.toJSONString());
        return true;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            byte[] body;
            String type = "application/json; charset=UTF-8";
            if (path.startsWith("/avatar/")) {
                body = avatar(path);
                type = "image/png";
            } else {
                Object result;
                if (path.equals("/push/poll")) {
                    result = poll(p);
                } else {
                    synchronized (this) {
                        try {
                            result = route(path, p, ex);
                        } catch (NumberFormatException e) {
                            result = envelope(400, "参数错误", null);
                        }
                    }
                }
                body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; )
                buf.write(b, 0, n);
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static JSONObject envelope(int code, String info, Object data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("info", info).fluentPut("data", data);
    }

    private static JSONObject ok(Object data) {
        return envelope(200, "ok", data);
    }

    /** Strictly increasing milliseconds, so times work as exact "older than" cursors. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static int num(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private Object route(String path, Map<String, String> p, HttpExchange ex) {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/sns/oauth2/access_token":
                return wxAccessToken(p);
            case "/sns/userinfo":
                return wxUserInfo(p, host);
            case "/user/get_user_info":
                return qqUserInfo(p, host);
            case "/iplookup/iplookup.php":
                return ipLookup(p, ex);
            case "/version/update/tip.json":
                return updateTip();
            case "/user/login":
                return login(p);
        }
        String token = p.get("token");
        String uid = tokens.get(token);
        if (uid == null)
            return revokedTokens.contains(token) ? envelope(1002, "登录已失效，请重新登录", null) : envelope(2002, "请先登录", null);
        JSONObject me = users.get(uid);
        if (path.startsWith("/stat/")) {
            stats.add(new JSONObject(true).fluentPut("uid", uid).fluentPut("type", path.substring(6))
                    .fluentPut("duration", num(p, "duration")).fluentPut("statTime", Long.parseLong(p.getOrDefault("statTime", "0"))));
            return ok(null);
        }
        switch (path) {
            case "/user/initUserInfo":
                me.fluentPut("sex", num(p, "sex")).fluentPut("age", num(p, "age")).fluentPut("qrcode", p.get("QRCode"))
                        .fluentPut("imgUrl", p.get("imgUrl")).fluentPut("nick", p.get("nick")).put("modifyTime", now());
                return ok(new JSONObject().fluentPut("user", me));
            case "/user/modifyUserInfo":
                me.fluentPut("sex", num(p, "sex")).fluentPut("age", num(p, "age")).put("modifyTime", now());
                return ok(new JSONObject().fluentPut("user", me));
            case "/user/modifyQRCode":
                me.fluentPut("qrcode", p.get("QRCode")).put("modifyTime", now());
                return ok(new JSONObject().fluentPut("user", me));
            case "/user/report":
                if (p.get("id") == null || p.get("id").isEmpty())
                    return envelope(400, "参数错误", null);
                reports.add(new JSONObject(true).fluentPut("uid", uid).fluentPut("id", p.get("id"))
                        .fluentPut("reason", p.get("reason")).fluentPut("time", now()));
                return ok(null);
            case "/card/sendCard": {
                String to = p.get("toUid");
                if (!users.containsKey(to))
                    return envelope(404, "用户不存在", null);
                removeCard(uid, to);
                cards.add(new JSONObject(true).fluentPut("fromUid", uid).fluentPut("toUid", to).fluentPut("time", now()));
                push(to, new JSONObject().fluentPut("type", 2).fluentPut("user", me));
                return ok(null);
            }
            case "/card/deleteCard":
                removeCard(p.get("uid"), uid);
                return ok(null);
            case "/card/getCardList":
                return ok(new JSONObject().fluentPut("users", cardList(uid, num(p, "refreshType"),
                        Long.parseLong(p.getOrDefault("modifyTime", "0")), num(p, "size"))));
            case "/match/requestVideoMatch":
                me.fluentPut("country", p.get("country")).fluentPut("province", p.get("province")).put("city", p.get("city"));
                if (!matchQueue.contains(uid)) {
                    String other = matchQueue.isEmpty() ? null : matchQueue.iterator().next();
                    if (other == null) {
                        matchQueue.add(uid);
                    } else {
                        matchQueue.remove(other);
                        pushMatch(uid, other);
                        pushMatch(other, uid);
                    }
                }
                return ok(null);
            case "/match/stopVideoMatch":
                matchQueue.remove(uid);
                return ok(null);
            case "/match/refuseVideoMatch":
                push(p.get("toUid"), new JSONObject().fluentPut("type", 4).fluentPut("user", me));
                return ok(null);
            case "/push/bindDevice":
                devices.values().removeIf(d -> d.getString("pushId") != null && d.getString("pushId").equals(p.get("pushId")));
                devices.put(uid, new JSONObject(true).fluentPut("deviceId", p.get("deviceId")).fluentPut("deviceType", num(p, "deviceType"))
                        .fluentPut("pushId", p.get("pushId")).fluentPut("pushChannel", num(p, "pushChannel")));
                return ok(null);
            case "/push/unbindDevice":
                devices.remove(uid);
                return ok(null);
        }
        return envelope(404, "not found: " + path, null);
    }

    private JSONObject login(Map<String, String> p) {
        String pid = p.get("pid");
        if (pid == null || pid.isEmpty())
            return envelope(400, "参数错误", null);
        String uid = accounts.get(num(p, "type") + ":" + pid);
        if (uid == null) {
            uid = String.valueOf(10001 + users.size());
            long time = now();
            users.put(uid, new JSONObject(true).fluentPut("id", uid).fluentPut("age", 0).fluentPut("sex", 0)
                    .fluentPut("state", 0).fluentPut("createTime", time).fluentPut("modifyTime", time));
            accounts.put(num(p, "type") + ":" + pid, uid);
        }
        // One session per user: an older token of this user now answers "login invalid".
        for (Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(uid)) {
                revokedTokens.add(e.getKey());
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return ok(new JSONObject(true).fluentPut("token", token).fluentPut("user", users.get(uid)));
    }

    private void removeCard(String from, String to) {
        cards.removeIf(c -> c.getString("fromUid").equals(from) && c.getString("toUid").equals(to));
    }

    /** Cards received by uid as their senders, newest first; loading more (refreshType 1) takes those older than modifyTime. */
    private JSONArray cardList(String uid, int refreshType, long modifyTime, int size) {
        JSONArray list = new JSONArray();
        for (int i = cards.size() - 1; i >= 0 && (size <= 0 || list.size() < size); i--) {
            JSONObject c = cards.get(i);
            if (c.getString("toUid").equals(uid) && (refreshType != 1 || modifyTime <= 0 || c.getLongValue("time") < modifyTime))
                list.add(((JSONObject) users.get(c.getString("fromUid")).clone()).fluentPut("modifyTime", c.getLongValue("time")));
        }
        return list;
    }

    private void pushMatch(String uid, String partner) {
        JSONObject device = devices.get(partner);
        push(uid, new JSONObject().fluentPut("type", 1).fluentPut("user", users.get(partner))
                .fluentPut("deviceId", device == null ? null : device.getString("deviceId")));
    }

    private JSONArray poll(Map<String, String> p) throws InterruptedException {
        JSONArray list = new JSONArray();
        String regId = p.get("regId");
        if (regId == null)
            return list;
        BlockingQueue<String> queue = pushQueues.computeIfAbsent(regId, k -> new LinkedBlockingQueue<>());
        String first = queue.poll(p.containsKey("wait") ? Long.parseLong(p.get("wait")) : 20000L, TimeUnit.MILLISECONDS);
        if (first != null) {
            list.add(first);
            List<String> rest = new ArrayList<>();
            queue.drainTo(rest);
            list.addAll(rest);
        }
        return list;
    }

    private JSONObject wxAccessToken(Map<String, String> p) {
        String code = p.get("code");
        // WeChat's endpoint also requires a valid appid and secret and rejects wrong ones; here
        // only grant_type and code are checked, and any other parameters are ignored.
        if (!"authorization_code".equals(p.get("grant_type")))
            return new JSONObject(true).fluentPut("errcode", 40002).fluentPut("errmsg", "invalid grant_type");
        if (code == null || code.isEmpty())
            return new JSONObject(true).fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code");
        // A code sent again maps to the same openid and gets a fresh access token each time,
        // whereas WeChat accepts an authorization code only once and only for a short time.
        String openid = wxCodes.computeIfAbsent(code, k -> "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27));
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(accessToken, openid);
        return new JSONObject(true).fluentPut("access_token", accessToken).fluentPut("expires_in", 7200)
                .fluentPut("refresh_token", UUID.randomUUID().toString().replace("-", "")).fluentPut("openid", openid)
                .fluentPut("scope", "snsapi_userinfo").fluentPut("unionid", "u" + openid);
    }

    private JSONObject wxUserInfo(Map<String, String> p, String host) {
        String openid = wxTokens.get(p.get("access_token"));
        if (openid == null)
            return new JSONObject(true).fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential, access_token is invalid or not latest");
        if (!openid.equals(p.get("openid")))
            return new JSONObject(true).fluentPut("errcode", 40003).fluentPut("errmsg", "invalid openid");
        // The profile is made up from the openid rather than being a real account: the nickname
        // ends with the openid's last four characters, sex is 1 or 2 from the low bit of its hash,
        // the places are empty, and the picture URL points back at this server's /avatar/ path.
        return new JSONObject(true).fluentPut("openid", openid).fluentPut("nickname", "微信用户" + tail(openid))
                .fluentPut("sex", (openid.hashCode() & 1) + 1).fluentPut("province", "").fluentPut("city", "").fluentPut("country", "")
                .fluentPut("headimgurl", host + "/avatar/" + openid + ".png").fluentPut("privilege", new JSONArray())
                .fluentPut("unionid", "u" + openid);
    }

    private JSONObject qqUserInfo(Map<String, String> p, String host) {
        String openid = p.get("openid");
        // Only whether access_token is present is checked, never its value, and no app key is
        // required, whereas QQ's service rejects a token it did not issue for that openid.
        if (openid == null || openid.isEmpty() || p.get("access_token") == null)
            return new JSONObject(true).fluentPut("ret", -1).fluentPut("msg", "client request's parameters are invalid, invalid openid");
        int hash = openid.hashCode();
        String figure = host + "/avatar/" + openid + ".png";
        // Gender and birth year come from the openid's hash, so one openid always gives the same
        // answer; floorMod keeps the year in 1970 to 2004 even for a negative hash, e.g. -3 gives
        // 32 and the year 2002.
        return new JSONObject(true).fluentPut("ret", 0).fluentPut("msg", "").fluentPut("nickname", "QQ用户" + tail(openid))
                .fluentPut("gender", (hash & 1) == 0 ? "男" : "女").fluentPut("year", String.valueOf(1970 + Math.floorMod(hash, 35)))
                .fluentPut("figureurl_qq_1", figure).fluentPut("figureurl_qq_2", figure);
    }

    private static String tail(String id) {
        return id.substring(Math.max(0, id.length() - 4));
    }

    private JSONObject ipLookup(Map<String, String> p, HttpExchange ex) {
        String ip = p.containsKey("ip") ? p.get("ip") : ex.getRemoteAddress().getAddress().getHostAddress();
        JSONObject place = places.get(ip);
        if (place == null)
            return new JSONObject(true).fluentPut("ret", -1).fluentPut("ip", ip);
        return new JSONObject(true).fluentPut("ret", 1).fluentPut("start", -1).fluentPut("end", -1).fluentPut("country", place.get("country"))
                .fluentPut("province", place.get("province")).fluentPut("city", place.get("city")).fluentPut("district", "")
                .fluentPut("isp", "").fluentPut("type", "").fluentPut("desc", "");
    }

    private JSONObject updateTip() {
        String tips = new JSONObject(true).fluentPut("updateInfo", updateInfo).fluentPut("forbidden", updateForced).toJSONString();
        return ok(new JSONObject().fluentPut("versionInfo", new JSONObject(true).fluentPut("platform", 0)
                .fluentPut("version", updateVersion).fluentPut("url", "http://www.app.example/").fluentPut("tips", tips)));
    }

    /** A plain square in a colour made from the id, for the profile picture URLs given out above. */
    private static byte[] avatar(String path) throws IOException {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
