package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the live-ops backend of com.igaworks.liveops, under /liveops/v1 (the app's meta-data
 * liveops_auth_base_url and liveops_base_url). Requests are JSON posts carrying the app key as
 * "appKey"; answers carry "code": 0 on success, else the error codes of LiveOpsConfig. Kept in
 * memory, per app key: collections of rows (created, saved, deleted, and found through where
 * filters, order, skip and limit) and users by puid, with their session, properties and the
 * conversions they reported; popup spaces with their campaigns (users/getPopups, with a revision
 * that each change raises, and the test devices' ad ids encrypted as the SDK compares them), the
 * referral link of a popup click (recorded, then a 302 to the campaign's linkUrl); each device's push
 * registration and whether its user switched the push service on, and the push opens reported
 * (Message/PushTrackingComplete).
 */
public final class LiveOpsServer {

    static final String PREFIX = "/liveops/v1/";
    static final int SUCCESS = 0;
    static final int CANT_FIND_DOCUMENT = 1;
    static final int COLLECTION_ALREADY_EXIST = 2;
    static final int INVALID_USER_COLLECTION_NAME = 3;
    static final int INVALID_APP_KEY = 4;
    static final int INVALID_MESSAGE = 5;
    static final int INVALID_SESSION = 6;
    static final int NO_REGISTRATION = 8;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Rows by app key and collection name, in the order they were created. */
    private static final Map<String, List<JsonObject>> COLLECTIONS = new HashMap<>();
    /** Users by app key and puid. */
    private static final Map<String, JsonObject> USERS = new HashMap<>();
    /** The conversions each user reported, {ck, sub_ck}, by app key and puid. */
    private static final Map<String, JsonArray> CONVERSIONS = new HashMap<>();
    /** Popup spaces by app key, and the revision of each key's spaces (0: none yet). */
    private static final Map<String, JsonArray> POPUP_SPACES = new HashMap<>();
    private static final Map<String, Integer> POPUP_REVISIONS = new HashMap<>();
    /** The referral link requests of popup clicks (their parameters), by app key. */
    private static final Map<String, JsonArray> POPUP_CLICKS = new HashMap<>();
    /** Push registrations, {registrationId, enable}, by app key and puid. */
    private static final Map<String, JsonObject> REGISTRATIONS = new HashMap<>();
    /** The push opens reported (the json of each report), by app key. */
    private static final Map<String, JsonArray> PUSH_OPENS = new HashMap<>();

    static void register(StubServer server) {
        server.handle(PREFIX, exchange -> {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            JsonObject answer;
            try {
                JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
                synchronized (LiveOpsServer.class) {
                    answer = answer(path, request);
                }
            } catch (RuntimeException unreadable) {
                answer = code(INVALID_MESSAGE);
            }
            if (answer == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.sendJson(exchange, answer.toString());
            }
        });
        server.handle(PREFIX + "referrallink/noticelink", LiveOpsServer::referralLink);
    }

    /** Adds the popup space, or replaces the one with its popupSpaceKey, and raises the revision. */
    public static synchronized void putPopupSpace(String appKey, JsonObject space) {
        JsonArray spaces = POPUP_SPACES.computeIfAbsent(appKey, k -> new JsonArray());
        for (int i = 0; i < spaces.size(); i++) {
            if (spaces.get(i).getAsJsonObject().get("popupSpaceKey").equals(space.get("popupSpaceKey"))) {
                spaces.remove(i);
                break;
            }
        }
        spaces.add(space.deepCopy());
        POPUP_REVISIONS.merge(appKey, 1, Integer::sum);
    }

    /** A copy of the referral link requests that popup clicks sent for this app key. */
    public static synchronized JsonArray popupClicks(String appKey) {
        JsonArray clicks = POPUP_CLICKS.get(appKey);
        return clicks == null ? new JsonArray() : clicks.deepCopy();
    }

    /** The spaces changed since the revision that the device has, else none. */
    private static JsonObject popups(String appKey, JsonObject request) {
        int revision = POPUP_REVISIONS.getOrDefault(appKey, 0);
        JsonObject answer = code(SUCCESS);
        answer.addProperty("revision", revision);
        if (revision == 0 || (request.has("revision") && request.get("revision").getAsInt() == revision)) {
            return answer;
        }
        JsonArray spaces = POPUP_SPACES.get(appKey).deepCopy();
        for (JsonElement space : spaces) {
            for (JsonElement campaign : space.getAsJsonObject().getAsJsonArray("campaigns")) {
                JsonArray puids = campaign.getAsJsonObject().getAsJsonArray("puids");
                for (int i = 0; puids != null && i < puids.size(); i++) {
                    puids.set(i, new JsonPrimitive(encrypt(puids.get(i).getAsString())));
                }
            }
        }
        answer.add("popupSpaces", spaces);
        return answer;
    }

    /** A test device's ad id as the SDK's AesCipher encrypts it: AES with the fixed key, Base64. */
    private static String encrypt(String adId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("liveops.puid.key".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(adId.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records the click (ak, ck, agreement_key, usn, doConversion) and sends to the campaign's link. */
    private static void referralLink(HttpExchange exchange) throws IOException {
        String form = "POST".equals(exchange.getRequestMethod()) ? StubServer.body(exchange) : exchange.getRequestURI().getRawQuery();
        JsonObject click = new JsonObject();
        StubServer.form(form).forEach(click::addProperty);
        String link = null;
        synchronized (LiveOpsServer.class) {
            String appKey = click.has("ak") ? click.get("ak").getAsString() : "";
            for (JsonElement space : POPUP_SPACES.getOrDefault(appKey, new JsonArray())) {
                for (JsonElement campaign : space.getAsJsonObject().getAsJsonArray("campaigns")) {
                    if (string(campaign.getAsJsonObject(), "ck").equals(string(click, "ck"))) {
                        link = string(campaign.getAsJsonObject(), "linkUrl");
                    }
                }
            }
            if (link != null) POPUP_CLICKS.computeIfAbsent(appKey, k -> new JsonArray()).add(click);
        }
        if (link == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Location", link);
        StubServer.send(exchange, 302, "text/plain", new byte[0]);
    }

    /** A copy of the user that logged in with this puid, or null. */
    public static synchronized JsonObject user(String appKey, String puid) {
        JsonObject user = USERS.get(appKey + "/" + puid);
        return user == null ? null : user.deepCopy();
    }

    /** A copy of the conversions that the user with this puid reported. */
    public static synchronized JsonArray conversions(String appKey, String puid) {
        JsonArray conversions = CONVERSIONS.get(appKey + "/" + puid);
        return conversions == null ? new JsonArray() : conversions.deepCopy();
    }

    /** A copy of the push registration of the device with this puid, or null. */
    public static synchronized JsonObject registration(String appKey, String puid) {
        JsonObject registration = REGISTRATIONS.get(appKey + "/" + puid);
        return registration == null ? null : registration.deepCopy();
    }

    /** A copy of the push opens reported for this app key. */
    public static synchronized JsonArray pushOpens(String appKey) {
        JsonArray opens = PUSH_OPENS.get(appKey);
        return opens == null ? new JsonArray() : opens.deepCopy();
    }

    /** The answer to one request, or null for a path that is not served. */
    private static JsonObject answer(String path, JsonObject request) {
        if (path.equals("Message/PushTrackingComplete")) {
            return pushOpen(request);
        }
        String appKey = string(request, "appKey");
        if (appKey == null || appKey.isEmpty()) {
            return code(INVALID_APP_KEY);
        }
        if (path.startsWith("users/")) {
            return users(path.substring("users/".length()), appKey, request);
        }
        if (path.equals("collections/batch")) {
            return batch(appKey, request.getAsJsonArray("requests"));
        }
        if (!path.startsWith("collections/")) {
            return null;
        }
        String name = string(request, "id");
        if (name == null || name.isEmpty()) {
            return code(INVALID_USER_COLLECTION_NAME);
        }
        String key = appKey + "/" + name;
        List<JsonObject> rows = COLLECTIONS.get(key);
        JsonObject where = request.has("where") ? request.getAsJsonObject("where") : new JsonObject();
        switch (path) {
            case "collections/create":
                if (rows != null) return code(COLLECTION_ALREADY_EXIST);
                COLLECTIONS.put(key, new ArrayList<>());
                return code(SUCCESS);
            case "collections/remove":
                return code(COLLECTIONS.remove(key) == null ? CANT_FIND_DOCUMENT : SUCCESS);
            case "collections/count":
                JsonObject count = code(SUCCESS);
                count.addProperty("count", find(rows, where).size());
                return count;
            case "collections/createRow":
                JsonObject row = request.has("attrs") ? request.getAsJsonObject("attrs").deepCopy() : new JsonObject();
                String now = TIME.format(Instant.now());
                row.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                row.addProperty("createdAt", now);
                row.addProperty("updatedAt", now);
                COLLECTIONS.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
                JsonObject created = code(SUCCESS);
                created.add("createdRow", row.deepCopy());
                return created;
            case "collections/save":
                JsonObject saved = rowById(rows, string(request, "objectId"));
                if (saved == null) return code(CANT_FIND_DOCUMENT);
                for (Map.Entry<String, JsonElement> attr : request.getAsJsonObject("attrs").entrySet()) {
                    if (!attr.getKey().equals("objectId") && !attr.getKey().equals("createdAt")) {
                        saved.add(attr.getKey(), attr.getValue().deepCopy());
                    }
                }
                saved.addProperty("updatedAt", TIME.format(Instant.now()));
                return code(SUCCESS);
            case "collections/getRow":
                List<JsonObject> found = find(rows, where);
                String order = string(request, "order");
                if (order != null && !order.isEmpty()) {
                    String field = order.startsWith("-") ? order.substring(1) : order;
                    Comparator<JsonObject> byField = (a, b) -> orderOf(a.get(field), b.get(field));
                    found.sort(order.startsWith("-") ? byField.reversed() : byField);
                }
                int skip = request.has("skip") ? request.get("skip").getAsInt() : 0;
                int limit = request.has("limit") ? request.get("limit").getAsInt() : Integer.MAX_VALUE;
                JsonArray page = new JsonArray();
                for (int i = skip; i < found.size() && page.size() < limit; i++) {
                    page.add(found.get(i).deepCopy());
                }
                JsonObject result = code(SUCCESS);
                result.add("rows", page);
                return result;
            default:
                return null;
        }
    }

    /** Deletes the rows that the requests name; CANT_FIND_DOCUMENT when any of them is missing. */
    private static JsonObject batch(String appKey, JsonArray requests) {
        int code = SUCCESS;
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            if (!"DELETE".equals(string(request, "method"))) {
                return code(INVALID_MESSAGE);
            }
            List<JsonObject> rows = COLLECTIONS.get(appKey + "/" + string(request, "id"));
            JsonObject row = rowById(rows, string(request, "objectId"));
            if (row == null) {
                code = CANT_FIND_DOCUMENT;
            } else {
                rows.remove(row);
            }
        }
        return code(code);
    }

    private static JsonObject users(String action, String appKey, JsonObject request) {
        String puid = string(request, "puid");
        JsonObject user = USERS.get(appKey + "/" + puid);
        switch (action) {
            case "getPopups":
                return popups(appKey, request);
            case "login":
                if (puid == null) puid = string(request, "adid");
                if (puid == null || puid.isEmpty()) return code(INVALID_MESSAGE);
                user = USERS.get(appKey + "/" + puid);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                    user.addProperty("puid", puid);
                    user.addProperty("createdAt", TIME.format(Instant.now()));
                    USERS.put(appKey + "/" + puid, user);
                }
                for (String field : new String[] {"adid", "userId", "deviceType"}) {
                    if (request.has(field)) user.add(field, request.get(field));
                }
                user.addProperty("sessionId", UUID.randomUUID().toString());
                JsonObject login = code(SUCCESS);
                login.add("user", user.deepCopy());
                return login;
            case "save":
                if (user == null) return code(CANT_FIND_DOCUMENT);
                if (!user.get("sessionId").getAsString().equals(string(request, "sessionId"))) return code(INVALID_SESSION);
                for (Map.Entry<String, JsonElement> attr : request.getAsJsonObject("attrs").entrySet()) {
                    user.add(attr.getKey(), attr.getValue().deepCopy());
                }
                return code(SUCCESS);
            case "updateConversion":
                if (user == null) {
                    puid = null;
                    for (Map.Entry<String, JsonObject> entry : USERS.entrySet()) {
                        if (entry.getKey().startsWith(appKey + "/") && entry.getValue().has("adid")
                                && entry.getValue().get("adid").getAsString().equals(string(request, "adid"))) {
                            puid = entry.getValue().get("puid").getAsString();
                        }
                    }
                    if (puid == null) return code(CANT_FIND_DOCUMENT);
                }
                JsonObject conversion = new JsonObject();
                conversion.add("ck", request.get("ck"));
                conversion.add("sub_ck", request.get("sub_ck"));
                CONVERSIONS.computeIfAbsent(appKey + "/" + puid, k -> new JsonArray()).add(conversion);
                return code(SUCCESS);
            case "updateRegistration":
                String registrationId = string(request, "registrationId");
                if (puid == null || puid.isEmpty() || registrationId == null || registrationId.isEmpty()) return code(INVALID_MESSAGE);
                JsonObject registration = REGISTRATIONS.computeIfAbsent(appKey + "/" + puid, k -> new JsonObject());
                registration.addProperty("registrationId", registrationId);
                if (!registration.has("enable")) registration.addProperty("enable", true);
                return code(SUCCESS);
            case "enablePushService":
                if (user == null) return code(CANT_FIND_DOCUMENT);
                if (!user.get("sessionId").getAsString().equals(string(request, "sessionId"))) return code(INVALID_SESSION);
                JsonObject device = REGISTRATIONS.get(appKey + "/" + puid);
                if (device == null) return code(NO_REGISTRATION);
                device.addProperty("enable", request.has("enable") && request.get("enable").getAsBoolean());
                return code(SUCCESS);
            case "updateAdid":
                String oldAdid = string(request, "old");
                String newAdid = string(request, "new");
                user = USERS.remove(appKey + "/" + oldAdid);
                if (user == null || newAdid == null || newAdid.isEmpty()) return code(CANT_FIND_DOCUMENT);
                user.addProperty("puid", newAdid);
                user.addProperty("adid", newAdid);
                USERS.put(appKey + "/" + newAdid, user);
                JsonArray conversions = CONVERSIONS.remove(appKey + "/" + oldAdid);
                if (conversions != null) CONVERSIONS.put(appKey + "/" + newAdid, conversions);
                return code(SUCCESS);
            default:
                return null;
        }
    }

    /**
     * Records a push open. The request is {ak, json, isEncode}, json the text of {ak, ck, sub_ck,
     * puid, google_ad_id, adbrix_user_no}; the answer's Result tells whether it was recorded.
     */
    private static JsonObject pushOpen(JsonObject request) {
        String appKey = string(request, "ak");
        JsonObject open = JsonParser.parseString(string(request, "json")).getAsJsonObject();
        boolean recorded = appKey != null && !appKey.isEmpty() && appKey.equals(string(open, "ak")) && string(open, "ck") != null;
        if (recorded) PUSH_OPENS.computeIfAbsent(appKey, k -> new JsonArray()).add(open);
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", recorded);
        return answer;
    }

    private static List<JsonObject> find(List<JsonObject> rows, JsonObject where) {
        List<JsonObject> found = new ArrayList<>();
        if (rows != null) {
            for (JsonObject row : rows) {
                if (matches(row, where)) found.add(row);
            }
        }
        return found;
    }

    /** Each condition of where holds: a plain value is equality, an object holds operators. */
    private static boolean matches(JsonObject row, JsonObject where) {
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement value = row.get(condition.getKey());
            JsonElement wanted = condition.getValue();
            if (!wanted.isJsonObject() || wanted.getAsJsonObject().keySet().isEmpty()
                    || !wanted.getAsJsonObject().keySet().stream().allMatch(key -> key.startsWith("$"))) {
                if (!same(value, wanted)) return false;
                continue;
            }
            for (Map.Entry<String, JsonElement> operator : wanted.getAsJsonObject().entrySet()) {
                JsonElement operand = operator.getValue();
                Integer compared = compare(value, operand);
                boolean holds;
                switch (operator.getKey()) {
                    case "$ne": holds = !same(value, operand); break;
                    case "$exists": holds = (value != null) == operand.getAsBoolean(); break;
                    case "$regex":
                        holds = value != null && value.isJsonPrimitive()
                                && Pattern.compile(operand.getAsString()).matcher(value.getAsString()).find();
                        break;
                    case "$gt": holds = compared != null && compared > 0; break;
                    case "$gte": holds = compared != null && compared >= 0; break;
                    case "$lt": holds = compared != null && compared < 0; break;
                    case "$lte": holds = compared != null && compared <= 0; break;
                    default: throw new IllegalArgumentException("unknown operator " + operator.getKey());
                }
                if (!holds) return false;
            }
        }
        return true;
    }

    private static boolean same(JsonElement value, JsonElement wanted) {
        Integer compared = compare(value, wanted);
        return compared != null ? compared == 0 : value != null && value.equals(wanted);
    }

    /** Numbers by value and strings by text; null when the two are not of one such kind. */
    private static Integer compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || !a.isJsonPrimitive() || !b.isJsonPrimitive()) return null;
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        if (a.getAsJsonPrimitive().isString() && b.getAsJsonPrimitive().isString()) {
            return a.getAsString().compareTo(b.getAsString());
        }
        return null;
    }

    /** Sort order: missing values first, then by compare, else by JSON text. */
    private static int orderOf(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        Integer compared = compare(a, b);
        return compared != null ? compared : a.toString().compareTo(b.toString());
    }

    private static JsonObject rowById(List<JsonObject> rows, String objectId) {
        for (JsonObject row : rows == null ? new ArrayList<JsonObject>() : rows) {
            if (row.get("objectId").getAsString().equals(objectId)) return row;
        }
        return null;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }
}
