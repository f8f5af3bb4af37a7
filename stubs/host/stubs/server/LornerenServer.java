package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * STAND-IN for the game SDK server (com.lorneren.net.RequestHelper): config, init data, login
 * verification, role reports, orders and share data under /lorneren. Requests are forms signed with
 * the app's sign key (sorted key=value&... + signKey, MD5); answers are {code, msg, data}, with the
 * error codes of com.lorneren.net.ErrorMessages. State is kept in memory.
 */
public final class LornerenServer {

    static final int OK = 0;
    static final int REQUEST_PARAM = 1004;
    static final int ORDER_DUPLICATE = 1006;

    /** An app registered at the server. */
    public static final class App {
        final String signKey;
        public String h5Url = StubServer.BASE + "/game/index.html";
        public String agreementUrl = StubServer.BASE + "/lorneren/terms";
        public final List<String> startupPermissions = new ArrayList<>();
        public String channelExtra = "";
        final String currency = "KRW";

        App(String signKey) {
            this.signKey = signKey;
        }
    }

    private static final Map<String, App> APPS = new HashMap<>();
    private static final Map<String, String> OPEN_IDS = new HashMap<>();       // appId:channelUid -> openId
    private static final Map<String, Map<String, String>> ORDERS = new HashMap<>(); // appId:cpOrder -> order
    /** Role reports by openId, the latest per role id. */
    public static final Map<String, Map<String, Map<String, String>>> ROLES = new HashMap<>();

    static {
        APPS.put("10001", new App("local-sign-key"));
    }

    private LornerenServer() {
    }

    /** The registered app with this id (the one the shipped config names is 10001). */
    public static synchronized App app(String appId) {
        return APPS.get(appId);
    }

    static void register(StubServer server) {
        server.handle("/lorneren/", LornerenServer::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/lorneren".length());
        if (path.equals("/terms")) {
            StubServer.send(exchange, 200, "text/plain; charset=utf-8",
                    "Terms of service of the stand-in game server.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = StubServer.form(StubServer.body(exchange));
        JsonObject answer = new JsonObject();
        synchronized (LornerenServer.class) {
            App app = APPS.get(params.get("appId"));
            JsonObject data = app == null || !signed(params, app.signKey) ? null : handle(path, app, params);
            if (data == null) {
                answer.addProperty("code", REQUEST_PARAM);
            } else if (data.has("code")) {
                answer.add("code", data.remove("code"));
            } else {
                answer.addProperty("code", OK);
                answer.add("data", data);
            }
        }
        answer.addProperty("msg", "");
        StubServer.sendJson(exchange, answer.toString());
    }

    /** Null for a bad request; an object holding only "code" for a refusal with that code. */
    private static JsonObject handle(String path, App app, Map<String, String> params) {
        JsonObject data = new JsonObject();
        String appId = params.get("appId");
        switch (path) {
            case "/config":
                data.addProperty("showLoading", true);
                data.addProperty("agreementUrl", app.agreementUrl);
                JsonArray permissions = new JsonArray();
                app.startupPermissions.forEach(permissions::add);
                data.add("permissions", permissions);
                return data;
            case "/init":
                data.addProperty("channelAppId", appId);
                data.addProperty("channelAppKey", md5(appId + app.signKey));
                data.addProperty("merId", params.get("packetId"));
                data.addProperty("channelExtra", app.channelExtra);
                data.addProperty("h5Url", app.h5Url);
                return data;
            case "/login": {
                // the channel's login: the account server's user id and its current token
                if (!DravizaServer.isLoggedIn(params.get("channelUid"), params.get("channelToken"))) {
                    return null;
                }
                String openId = OPEN_IDS.computeIfAbsent(appId + ":" + params.get("channelUid"), k -> "LO" + (OPEN_IDS.size() + 1));
                long timestamp = System.currentTimeMillis();
                String token = UUID.randomUUID().toString();
                data.addProperty("openId", openId);
                data.addProperty("token", token);
                data.addProperty("sign", md5(openId + token + timestamp + app.signKey));
                data.addProperty("extra", "");
                data.addProperty("areaId", "kr");
                data.addProperty("timestamp", timestamp);
                return data;
            }
            case "/collect":
                if (!OPEN_IDS.containsValue(params.get("openId")) || empty(params.get("roleId"))) {
                    return null;
                }
                ROLES.computeIfAbsent(params.get("openId"), k -> new HashMap<>()).put(params.get("roleId"), params);
                return data;
            case "/order": {
                if (!OPEN_IDS.containsValue(params.get("openId")) || empty(params.get("cpOrder")) || empty(params.get("productId"))
                        || !isPrice(params.get("price"))) {
                    return null;
                }
                if (ORDERS.containsKey(appId + ":" + params.get("cpOrder"))) {
                    data.addProperty("code", ORDER_DUPLICATE);
                    return data;
                }
                String order = "LO" + appId + "-" + (ORDERS.size() + 1);
                ORDERS.put(appId + ":" + params.get("cpOrder"), params);
                data.addProperty("order", order);
                data.addProperty("price", params.get("price"));
                data.addProperty("channelProductId", params.get("productId"));
                data.addProperty("currency", empty(params.get("currency")) ? app.currency : params.get("currency"));
                return data;
            }
            case "/share": {
                int platform = Integer.parseInt(params.getOrDefault("platform", "0"));
                if (platform < 0 || platform > 4 || (empty(params.get("text")) && empty(params.get("shareUrl")))) {
                    return null;
                }
                data.addProperty("eventType", Integer.parseInt(params.getOrDefault("type", "0")));
                data.addProperty("platform", platform);
                data.addProperty("title", params.getOrDefault("title", ""));
                data.addProperty("tag", params.getOrDefault("tag", ""));
                data.addProperty("text", params.getOrDefault("text", ""));
                data.addProperty("imgUrl", params.getOrDefault("imgUrl", ""));
                data.addProperty("shareUrl", empty(params.get("shareUrl")) ? app.h5Url : params.get("shareUrl"));
                return data;
            }
            default:
                return null;
        }
    }

    private static boolean signed(Map<String, String> params, String signKey) {
        Map<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        sorted.forEach((key, value) -> text.append(key).append('=').append(value).append('&'));
        return md5(text + signKey).equals(sign);
    }

    private static boolean isPrice(String price) {
        try {
            return Double.parseDouble(price) >= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
