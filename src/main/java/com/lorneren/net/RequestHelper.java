/*
 * Runs SDK server calls off the main thread. post hands each call to the ThreadPools executor, and
 * send adds global fields and an MD5 signature to a form body and POSTs it to the server named in
 * the assets file. post then turns the reply or the exception into an error code and an optional
 * result. The Parser runs on that worker thread, so side effects such as saving config happen
 * before deliver posts the outcome to the main thread. GlobalData is loaded on first use through
 * GameDataManager.
 */
package com.lorneren.net;

import android.content.Context;

import com.lorneren.bean.ConfigData;
import com.lorneren.bean.GlobalData;
import com.lorneren.bean.InitData;
import com.lorneren.core.SdkPrefs;
import com.lorneren.data.GameDataManager;
import com.lorneren.util.StringUtils;
import com.lorneren.util.ThreadPools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

/**
 * sdk服务器请求。参数以表单提交，带上全局参数和签名；应答为 {code, msg, data}，code为0表示成功。
 * 回调在主线程。服务器地址取自assets中游戏配置的SdkServer项。
 */
public class RequestHelper {

    private static final String CONFIG_ASSET = "game_config.txt";
    private static final String KEY_SERVER = "SdkServer=";

    /** 把应答中的data转成结果 */
    public interface Parser<T> {
        /**
         * Called on the worker thread only when code is 0 and data exists. A JSONException it
         * throws becomes 1005.
         */
        T parse(JSONObject data) throws JSONException;
    }

    public static void requestConfig(final Context context, final ResultCallback<ConfigData> callback) {
        // An empty map means only the global fields are sent.
        post(context, "/config", new TreeMap<String, String>(), new Parser<ConfigData>() {
            @Override
            public ConfigData parse(JSONObject data) {
                // 保存下来，供加载框、用户协议和启动权限读取
                ConfigData config = ConfigData.fromJson(data.toString());
                SdkPrefs.saveConfig(context, config);
                return config;
            }
        }, callback);
    }

    public static void requestInitData(Context context, ResultCallback<InitData> callback) {
        post(context, "/init", new TreeMap<String, String>(), new Parser<InitData>() {
            @Override
            public InitData parse(JSONObject data) {
                return InitData.fromJson(data);
            }
        }, callback);
    }

    public static <T> void post(final Context context, final String path, final Map<String, String> params,
                                final Parser<T> parser, final ResultCallback<T> callback) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int errno;
                String msg = null;
                T result = null;
                try {
                    JSONObject json = new JSONObject(send(context, path, params));
                    // A reply without code reads as -1, the unknown error.
                    errno = json.optInt("code", ErrorMessages.ERROR_UNKNOWN);
                    msg = json.optString("msg");
                    JSONObject data = json.optJSONObject("data");
                    // Success without a data object becomes 1001, even for parsers that ignore
                    // data, such as collect.
                    if (errno == 0 && data == null) {
                        errno = ErrorMessages.ERROR_RECEIVE_NULL_DATA;
                    } else if (errno == 0) {
                        result = parser.parse(data);
                    }
                } catch (JSONException e) {
                    errno = ErrorMessages.ERROR_JSON_PARSE;
                } catch (SSLException e) {
                    // SSLException, UnknownHostException and ConnectException are caught ahead of
                    // IOException, which they extend, so each keeps its own code.
                    errno = ErrorMessages.ERROR_SSL;
                } catch (UnknownHostException | ConnectException e) {
                    errno = ErrorMessages.ERROR_NETWORK_DISCONNECTED;
                } catch (IOException e) {
                    // Covers a status other than 200, timeouts, and a missing server entry or
                    // asset, all of which send throws as IOException.
                    errno = ErrorMessages.ERROR_REQUEST_FAIL;
                }
                deliver(context, errno, msg, result, callback);
            }
        });
    }

    private static <T> void deliver(final Context context, final int errno, final String msg, final T result,
                                    final ResultCallback<T> callback) {
        // Without a callback the request still runs and its outcome is dropped.
        if (callback == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errno == 0) {
                    callback.onSuccess(result);
                } else {
                    // Server text wins when present. For example, code 1006 with an empty msg
                    // shows the local duplicate-order text.
                    callback.onError(errno, StringUtils.isEmpty(msg) ? ErrorMessages.getMessage(context, errno) : msg);
                }
            }
        });
    }

    private static String send(Context context, String path, Map<String, String> params) throws IOException {
        GlobalData global = GameDataManager.getInstance().getGlobalData(context);
        // Copied so the caller's map is untouched; the global fields below overwrite any caller
        // key of the same name.
        Map<String, String> all = new TreeMap<>(params);
        all.put("appId", global.getAppId());
        all.put("packetId", global.getPacketId());
        all.put("uuid", global.getUuid());
        all.put("language", String.valueOf(global.getCurrentLanguage()));
        all.put("debug", String.valueOf(global.isDebug()));
        all.put("sdkInfo", SdkPrefs.getSdkInfo(context));
        all.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            // The TreeMap yields keys in alphabetical order. Values are URL-encoded as UTF-8, with
            // null sent as empty, so a title of a b&c is sent as title=a+b%26c.
            body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // sign is not in the map, so it is not signed itself. The signature covers the raw values,
        // not the encoded ones.
        body.append("&sign=").append(sign(all, global.getSignKey()));

        HttpURLConnection conn = (HttpURLConnection) new URL(getServer(context) + path).openConnection();
        try {
            // Connect and read each time out after 15 seconds, which is reported as 1003.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any status other than 200 fails without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 按参数名排序的 key=value&... 接上signKey，取MD5 */
    private static String sign(Map<String, String> sortedParams, String signKey) {
        // For appId=7, debug=false and key K, the text is appId=7&debug=false&K; null values count
        // as empty.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        text.append(signKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                // The 16 digest bytes become 32 lowercase hex characters, two per byte.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The asset is read on every request. The first line whose trimmed text starts with SdkServer=
     * supplies the base URL (the text after the prefix), and the path is appended to it.
     */
    private static String getServer(Context context) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CONFIG_ASSET), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().startsWith(KEY_SERVER)) {
                    return line.trim().substring(KEY_SERVER.length());
                }
            }
        }
        // A missing entry surfaces as 1003 through post.
        throw new IOException("no " + KEY_SERVER + " in " + CONFIG_ASSET);
    }
}
