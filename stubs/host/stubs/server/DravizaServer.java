package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onestore.iap.api.PurchaseClient;
import com.skplanet.dodo.IapPlugin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.store.PlayBillingService;

/**
 * STAND-IN for the draviza account and payment server, under /draviza/v1 (the app's setting
 * draviza_base_url). Users, tokens, orders and roles are kept in memory. Every answer is
 * {"code", "desc", "data"}; code 0 is success. Form-encoded parameters; a user's token as
 * "Authorization: Bearer".
 */
final class DravizaServer {
    static final String PREFIX = "/draviza/v1";
    static final String DRAVIZA = "draviza";

    private static final class User {
        String id;
        String openType;
        String account;
        String password;
        String token;
        boolean created;
    }

    private static final class Order {
        String orderNum;
        User user;
        String productId;
        boolean paid;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> roles = new HashSet<>();
    private int sequence;
    private static DravizaServer instance;

    static void register(StubServer server) {
        DravizaServer draviza = instance = new DravizaServer();
        server.handle(PREFIX + "/", exchange -> {
            Map<String, String> params = StubServer.form(exchange.getRequestURI().getRawQuery());
            params.putAll(StubServer.form(StubServer.body(exchange)));
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Object[] answer;
            synchronized (draviza) {
                answer = draviza.answer(exchange.getRequestMethod(), path, params, auth);
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", (Integer) answer[0]);
            json.addProperty("desc", (String) answer[1]);
            if (answer[2] != null) {
                json.add("data", new Gson().toJsonTree(answer[2]));
            }
            StubServer.sendJson(exchange, json.toString());
        });
    }

    /** Whether token is the access token that the user with this id last logged in with. */
    static boolean isLoggedIn(String userId, String token) {
        synchronized (instance) {
            User user = instance.tokens.get(token);
            return user != null && user.id.equals(userId);
        }
    }

    /** {code, desc, data} for one request. */
    private Object[] answer(String method, String path, Map<String, String> params, String auth) {
        if ("GET".equals(method) && path.equals("/system/client/configure")) {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("captchaEnable", false);
            config.put("windowEnable", true);
            config.put("faqUrl", StubServer.BASE + "/draviza/faq");
            config.put("protocolUrl", StubServer.BASE + "/draviza/protocol");
            config.put("privacyUrl", StubServer.BASE + "/draviza/privacy");
            config.put("isShowClientLog", false);
            config.put("isCheck", false);
            return ok(config);
        }
        if (!"POST".equals(method)) {
            return error(404, "no such request: " + method + " " + path);
        }
        if (path.equals("/users/register")) {
            return registerUser(params);
        }
        if (path.equals("/users/login")) {
            return login(params);
        }
        User user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (user == null) {
            return error(110013, "token missing or expired");
        }
        if (path.equals("/users/accounts")) {
            return bind(user, params);
        }
        if (path.equals("/users/roles")) {
            if (blank(params.get("roleId")) || blank(params.get("serverId"))) {
                return error(2, "roleId and serverId are required");
            }
            return ok(Map.of("isCreate", roles.add(user.id + "/" + params.get("serverId") + "/" + params.get("roleId"))));
        }
        if (path.equals("/orders")) {
            if (blank(params.get("productId")) || blank(params.get("cpOrderNum"))) {
                return error(510008, "productId and cpOrderNum are required");
            }
            Order order = new Order();
            order.orderNum = "DZ" + System.currentTimeMillis() + (++sequence);
            order.user = user;
            order.productId = params.get("productId");
            orders.put(order.orderNum, order);
            return ok(Map.of("orderNum", order.orderNum));
        }
        if (path.startsWith("/orders/") && path.endsWith("/payments")) {
            return pay(user, orders.get(path.substring(8, path.length() - 9)), params);
        }
        return error(404, "no such request: " + path);
    }

    private Object[] registerUser(Map<String, String> params) {
        String openType = params.get("openType");
        if (blank(openType) || blank(params.get("account")) || (DRAVIZA.equals(openType) && blank(params.get("password")))) {
            return error(2, "openType and account are required, and a password for a draviza account");
        }
        if (users.containsKey(openType + "/" + params.get("account"))) {
            return error(510018, "account exists");
        }
        User user = new User();
        user.id = String.valueOf(10000 + (++sequence));
        user.openType = openType;
        user.account = params.get("account");
        user.password = params.get("password");
        user.created = true;
        users.put(openType + "/" + user.account, user);
        return ok(Map.of("id", user.id, "account", user.account));
    }

    private Object[] login(Map<String, String> params) {
        User user = users.get(params.get("openType") + "/" + params.get("account"));
        if (user == null) {
            return error(510004, "no such account");
        }
        if (DRAVIZA.equals(user.openType) && !user.password.equals(params.get("password"))) {
            return error(2, "wrong password");
        }
        tokens.remove(user.token);
        user.token = UUID.randomUUID().toString();
        tokens.put(user.token, user);
        Map<String, Object> data = userData(user);
        user.created = false;
        return ok(data);
    }

    /** Gives the logged-in user the new openType, account and password (a guest keeps its id). */
    private Object[] bind(User user, Map<String, String> params) {
        String openType = params.get("openType");
        String account = params.get("account");
        if (blank(openType) || blank(account) || (DRAVIZA.equals(openType) && blank(params.get("password")))) {
            return error(2, "openType and account are required, and a password for a draviza account");
        }
        if (users.containsKey(openType + "/" + account)) {
            return error(510018, "account exists");
        }
        users.remove(user.openType + "/" + user.account);
        user.openType = openType;
        user.account = account;
        user.password = params.get("password");
        users.put(openType + "/" + account, user);
        return ok(userData(user));
    }

    /**
     * Verifies a store payment for the user's unpaid order with the store stand-in that the payment
     * names, in this process: a ONE store v17 purchase (oneStoreVersion 17) by its purchaseId, a
     * Google Play purchase (JSON) by its purchase token, else a ONE store v16 receipt by its
     * transaction (channelOrderNum). The store must have made that very text, and it must name the
     * order (and, in a purchase JSON, the order's product).
     */
    private Object[] pay(User user, Order order, Map<String, String> params) {
        if (order == null || order.user != user || !order.orderNum.equals(params.get("orderNum"))) {
            return error(510010, "no such order");
        }
        if (order.paid) {
            return error(510020, "order already paid");
        }
        String payResult = params.get("payResult");
        if (blank(payResult) || blank(params.get("channelOrderNum"))) {
            return error(510011, "payResult and channelOrderNum are required");
        }
        String made = "17".equals(params.get("oneStoreVersion")) ? PurchaseClient.purchaseData(params.get("purchaseId"))
                : payResult.startsWith("{") ? PlayBillingService.sold(params.get("payToken"))
                : IapPlugin.receipt(params.get("channelOrderNum"));
        if (!payResult.equals(made)) {
            return error(510012, "no store made this purchase");
        }
        if (payResult.startsWith("{")) {
            JsonObject purchase = JsonParser.parseString(payResult).getAsJsonObject();
            if (!order.orderNum.equals(text(purchase, "developerPayload"))
                    || !order.productId.equals(text(purchase, "productId"))) {
                return error(510012, "the purchase is not for this order");
            }
        } else {
            String[] receipt = new String(Base64.getDecoder().decode(payResult), StandardCharsets.UTF_8).split(":");
            if (!order.orderNum.equals(receipt[1])) {
                return error(510012, "the purchase is not for this order");
            }
        }
        order.paid = true;
        return ok(Map.of("orderNum", order.orderNum));
    }

    private static Map<String, Object> userData(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", user.token);
        data.put("refreshToken", user.token == null ? "" : "refresh-" + user.token);
        data.put("openType", user.openType);
        data.put("id", user.id);
        data.put("uid", user.id);
        data.put("isCreate", user.created ? 1 : 0);
        data.put("account", user.account);
        data.put("nickName", user.account);
        data.put("gameId", 1);
        return data;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "success", data};
    }

    private static Object[] error(int code, String desc) {
        return new Object[]{code, desc, null};
    }
}
