/*
 * Stands in for the SDK's servers on the hosts under .example (api.sdkhost.example, api.gamesdk.example,
 * z.sdkhost.example, z.sdkserver.example, d.sdkserver.example, z.sdkservice.example, d.sdkservice.example,
 * api.example, h5.example): one server in the JVM on 127.0.0.1, http on port 80 and https on port 443, reached
 * through stubs/net/hosts and the self-signed key store stubs/net/stub.p12. Every answer is worked out from the
 * request and the server's state (sessions, accounts, certifications, orders, transfer codes); the server's
 * settings are read from stubs/settings.json and a run may change them with setting(key, value); the setting
 * "unavailable" names a path that answers 503, as a server that is down. It also serves the account-transfer page
 * (TRANSFER_PAGE).
 */
package com.kf.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String SETTINGS = "stubs/settings.json";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ICON_URL = "http://z.sdkhost.example/awaken/icon/";
    private static final Pattern ICON = Pattern.compile("/awaken/icon/([\\w-]+)\\.png");
    /** https://h5.example/sdk-transfer/index.html and download.html: shows the code setInfo gets, its buttons call the bridge. */
    private static final String TRANSFER_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>账号转移</title></head><body>
            <p>转移码：<b id="code"></b></p>
            <p>有效期至：<span id="time"></span></p>
            <button onclick="transfer.downloadGame()">下载游戏</button>
            <button onclick="transfer.close()">关闭</button>
            <script>
            function setInfo(json) {
                var info = JSON.parse(json);
                document.getElementById('code').textContent = info.code;
                document.getElementById('time').textContent = info.time;
            }
            </script>
            </body></html>
            """;
    private static final String[] SIMULATED = {"100001", "100002"};
    private static final Set<String> BASE64_FIELDS = Set.of("name", "payname", "productdesc");
    private static final int CODE_SECONDS = 600;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer http;
    private static HttpsServer https;
    private static JSONObject settings;
    private static int orderCount;
    private static final Map<String, JSONObject> bodies = new HashMap<>();
    /** path → whether its last request came over https */
    private static final Map<String, Boolean> secure = new HashMap<>();
    /** session → accounts signed in on it, the last one is the session's account */
    private static final Map<String, List<String>> sessions = new HashMap<>();
    /** channel login JSON text → guid */
    private static final Map<String, String> channelUsers = new HashMap<>();
    /** guid → "name|id number" */
    private static final Map<String, String> certified = new HashMap<>();
    /** order number → paid */
    private static final Map<String, Boolean> orders = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();

    private record Code(String guid, long until) {
    }

    private StubServer() {
    }

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            reset();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/net/stub.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The dispatcher threads inherit daemon from the thread that starts them, so the server never keeps
            // the JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            http = null;
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public static synchronized void reset() {
        try {
            settings = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stub server cannot read " + SETTINGS + ": " + e, e);
        }
        bodies.clear();
        secure.clear();
        sessions.clear();
        channelUsers.clear();
        certified.clear();
        orders.clear();
        codes.clear();
    }

    public static synchronized void setting(String key, Object value) {
        try {
            settings.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized JSONObject lastBody(String path) {
        return bodies.get(path);
    }

    public static synchronized boolean lastSecure(String path) {
        return Boolean.TRUE.equals(secure.get(path));
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher icon = ICON.matcher(path);
            if (icon.matches()) {
                send(exchange, 200, "image/png", icon(icon.group(1)));
                return;
            }
            if (path.equals("/sdk-transfer/index.html") || path.equals("/sdk-transfer/download.html")) {
                send(exchange, 200, "text/html; charset=utf-8", TRANSFER_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals(settings.optString("unavailable"))) {
                send(exchange, 503, "text/plain; charset=utf-8", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject answer;
            synchronized (StubServer.class) {
                JSONObject body;
                try {
                    body = text.isBlank() ? new JSONObject() : new JSONObject(text);
                    bodies.put(path, body);
                    secure.put(path, exchange instanceof HttpsExchange);
                    answer = answer(path, body, exchange.getRemoteAddress().getAddress().getHostAddress());
                } catch (JSONException e) {
                    answer = fail("请求体不是JSON对象: " + e.getMessage());
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a request on path, null for an unknown path. */
    private static JSONObject answer(String path, JSONObject body, String caller) throws JSONException {
        String session = text(body, "session");
        String account = account(session);
        switch (path) {
            // https://api.sdkhost.example, https://api.gamesdk.example
            case "/foreign/init/config.php":
                return ok(new JSONObject().put("forcedUpdating", settings.get("forcedUpdating")));
            case "/user/getusercertification":
                if (account == null) {
                    return fail("当前会话没有登录的账号");
                }
                return status(certified.containsKey(account) ? "1" : otherCertified(session, account) != null ? "3" : "0");
            case "/user/setusercertification": {
                if (account == null) {
                    return fail("当前会话没有登录的账号");
                }
                String name;
                try {
                    name = URLDecoder.decode(text(body, "real_name"), StandardCharsets.UTF_8).trim();
                } catch (IllegalArgumentException e) {
                    name = "";
                }
                String id = text(body, "id_number");
                if (name.isEmpty()) {
                    return fail("姓名为空或无法解码");
                }
                if (!id.matches("\\d{14}[\\dX]|\\d{17}[\\dX]")) {
                    return fail("身份证号应为15或18位数字，最后一位可为X");
                }
                certified.put(account, name + "|" + id);
                return status("1");
            }
            case "/user/syncusercertification": {
                String other = account == null ? null : otherCertified(session, account);
                if (other == null) {
                    return fail("当前设备没有可同步的实名认证");
                }
                certified.put(account, certified.get(other));
                return status("1");
            }
            // http://z.sdkserver.example (https for /user/verify and /oauth/request)
            case "/user/tmpuser/": {
                String created = random(32, "0123456789abcdef");
                sessions.put(created, new ArrayList<>());
                return ok(new JSONObject().put("session", created));
            }
            case "/sys/version/":
                return ok(new JSONObject().put("latest_version", settings.optString("latestVersion")));
            case "/user/simulate/": {
                String type = text(body, "type");
                if (!type.equals("0") && !type.equals("1")) {
                    return fail("模拟账号类型应为0或1: " + type);
                }
                return ok(signIn(session, SIMULATED[Integer.parseInt(type)]));
            }
            case "/user/verify": {
                String login;
                try {
                    login = new String(Base64.getMimeDecoder().decode(text(body, "data")), StandardCharsets.UTF_8).trim();
                    new JSONObject(login);
                } catch (IllegalArgumentException | JSONException e) {
                    return fail("渠道登录数据data无法解码为JSON对象");
                }
                String guid = channelUsers.computeIfAbsent(login, k -> String.valueOf(200001 + channelUsers.size()));
                return ok(signIn(session, guid));
            }
            case "/oauth/request": {
                String guid = text(body, "guid");
                JSONObject banned = settings.optJSONObject("banned");
                if (guid.isEmpty()) {
                    return fail("缺少guid");
                }
                if (banned != null && banned.has(guid)) {
                    return fail("104", banned.optString(guid));
                }
                if (!List.of(SIMULATED).contains(guid) && !channelUsers.containsValue(guid)) {
                    return fail("未知账号: " + guid);
                }
                JSONObject data = accountData(guid);
                if (!settings.isNull("notice")) {
                    data.put("notice", settings.get("notice"));
                }
                return ok(data);
            }
            // http://d.sdkserver.example
            case "/sys/net/":
                return ok(new JSONObject().put("ip", caller));
            case "/sys/gamestart/":
                return ok(new JSONObject());
            case "/sys/gamedeactivate/":
                if (text(body, "timestamp").isEmpty()) {
                    return fail("缺少timestamp");
                }
                return ok(new JSONObject());
            // http://z.sdkservice.example
            case "/order/submit/": {
                if (text(body, "amount").isEmpty()) {
                    return fail("缺少金额amount");
                }
                String number = String.format("%tY%<tm%<td%06d", System.currentTimeMillis(), ++orderCount);
                orders.put(number, false);
                return ok(new JSONObject().put("order_number", number));
            }
            case "/order/simulate":
            case "/order/result": {
                String number = text(body, "orderid");
                if (!orders.containsKey(number)) {
                    return fail("订单不存在: " + number);
                }
                if (path.equals("/order/simulate")) {
                    orders.put(number, true);
                }
                boolean paid = orders.get(number);
                return ok(new JSONObject().put("order_number", number).put("status", paid ? 0 : 1)
                        .put("desc", paid ? "已支付" : "未支付"));
            }
            // http://d.sdkservice.example, the statistics
            case "/user/login/":
                return record(body, "usermark", "serverno");
            case "/user/upgrade/":
                return record(body, "usermark", "serverno", "grade");
            case "/user/createrole/":
                return record(body, "usermark", "rolemark", "serverno");
            case "/sys/gamebtnclick/":
                return record(body, "usermark", "name");
            case "/order/submit":
                return record(body, "payname", "productdesc", "amount");
            // http://api.example (https for the transfer code)
            case "/game/getaccounttransfersetting":
                return ok(settings.getJSONObject("transferSetting"));
            case "/game/getaccounttransfercode": {
                String guid = text(body, "guid");
                if (guid.isEmpty()) {
                    return fail("缺少guid");
                }
                codes.values().removeIf(c -> c.guid.equals(guid));
                String code = random(6, CODE_CHARS);
                codes.put(code, new Code(guid, System.currentTimeMillis() + CODE_SECONDS * 1000L));
                return ok(new JSONObject().put("code", code).put("url", "http://www.update.example/transfer/download.html")
                        .put("time", String.valueOf(CODE_SECONDS)));
            }
            case "/game/accounttransfer": {
                String guid = text(body, "guid");
                Code code = codes.get(text(body, "code"));
                if (guid.isEmpty()) {
                    return fail("缺少guid");
                }
                if (code == null) {
                    return fail("转移码不存在");
                }
                if (code.until < System.currentTimeMillis()) {
                    codes.remove(text(body, "code"));
                    return fail("转移码已过期");
                }
                if (code.guid.equals(guid)) {
                    return fail("转移码不能用于生成它的账号");
                }
                codes.remove(text(body, "code"));
                return ok(new JSONObject());
            }
            // https://z.sdkhost.example, http://z.sdkhost.example (the icons)
            case "/game/getpackagesignsetting":
                return ok(settings.getJSONObject("filterRules"));
            case "/awaken/getawakenarticle": {
                JSONArray links = settings.getJSONArray("wakeLinks");
                JSONArray list = new JSONArray();
                for (int i = 0; i < links.length(); i++) {
                    JSONObject link = new JSONObject(links.getJSONObject(i).toString());
                    list.put(link.put("icon", ICON_URL + link.optString("id") + ".png"));
                }
                return ok(new JSONObject().put("list", list));
            }
            case "/awaken/addawakendetail": {
                String id = text(body, "id");
                JSONArray links = settings.getJSONArray("wakeLinks");
                for (int i = 0; i < links.length(); i++) {
                    if (id.equals(links.getJSONObject(i).optString("id"))) {
                        return ok(new JSONObject());
                    }
                }
                return fail("唤醒链接不存在: " + id);
            }
            default:
                return null;
        }
    }

    /** A statistics record: "0" when every field is there (the base64 ones decoded), else the missing ones. */
    private static JSONObject record(JSONObject body, String... fields) {
        List<String> missing = new ArrayList<>();
        for (String field : fields) {
            String value = text(body, field);
            if (BASE64_FIELDS.contains(field)) {
                try {
                    value = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8).trim();
                } catch (IllegalArgumentException e) {
                    value = "";
                }
            }
            if (value.isEmpty()) {
                missing.add(field);
            }
        }
        return missing.isEmpty() ? ok(new JSONObject()) : fail("缺少字段: " + String.join(", ", missing));
    }

    private static String account(String session) {
        List<String> accounts = sessions.get(session);
        return accounts == null || accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    /** Makes guid the session's account and answers its data. */
    private static JSONObject signIn(String session, String guid) throws JSONException {
        if (!session.isEmpty()) {
            List<String> accounts = sessions.computeIfAbsent(session, k -> new ArrayList<>());
            accounts.remove(guid);
            accounts.add(guid);
        }
        return accountData(guid);
    }

    private static JSONObject accountData(String guid) throws JSONException {
        return new JSONObject().put("guid", guid).put("openid", "openid" + guid).put("token", random(32, "0123456789abcdef"));
    }

    /** Another certified account signed in on the session, or null. */
    private static String otherCertified(String session, String account) {
        for (String other : sessions.getOrDefault(session, List.of())) {
            if (!other.equals(account) && certified.containsKey(other)) {
                return other;
            }
        }
        return null;
    }

    private static JSONObject status(String status) throws JSONException {
        return ok(new JSONObject().put("status", status));
    }

    private static String text(JSONObject body, String key) {
        return body.isNull(key) ? "" : body.optString(key).trim();
    }

    private static String random(int length, String chars) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return out.toString();
    }

    private static JSONObject ok(JSONObject data) {
        return answer("0", "", data);
    }

    private static JSONObject fail(String message) {
        return fail("1", message);
    }

    private static JSONObject fail(String result, String message) {
        return answer(result, message, new JSONObject());
    }

    private static JSONObject answer(String result, String message, JSONObject data) {
        try {
            return new JSONObject().put("info", new JSONObject().put("result", result).put("errorinfo", message))
                    .put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small square PNG in a colour made from the name. */
    private static byte[] icon(String name) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
