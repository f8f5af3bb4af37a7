package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * STAND-IN for the live-ops backend of com.igaworks.liveops, under /liveops/v1 (the app's meta-data
 * liveops_auth_base_url and liveops_base_url). Requests are JSON posts carrying the app key as
 * "appKey"; answers carry "code": 0 on success, else the error codes of LiveOpsConfig. Kept in
 * memory, per app key: collections of rows (created, saved, deleted, and found through where
 * filters, order, skip and limit) and users by puid, with their session, properties and the
 * conversions they reported.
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

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Rows by app key and collection name, in the order they were created. */
    private static final Map<String, List<JsonObject>> COLLECTIONS = new HashMap<>();
    /** Users by app key and puid. */
    private static final Map<String, JsonObject> USERS = new HashMap<>();
    /** The conversions each user reported, {ck, sub_ck}, by app key and puid. */
    private static final Map<String, JsonArray> CONVERSIONS = new HashMap<>();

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

    /** The answer to one request, or null for a path that is not served. */
    private static JsonObject answer(String path, JsonObject request) {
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
