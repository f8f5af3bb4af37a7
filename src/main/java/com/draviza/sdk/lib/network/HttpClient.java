/*
 * Runs each request on a two-thread pool: get puts the encoded parameters in the URL, post and
 * postWithToken send them as the body, and only postWithToken adds a bearer header. The worker
 * reads the status and text, and deliver turns them into exactly one callback posted to the main
 * looper. Only the log switch changes after construction, so requests share no state beyond the
 * pool.
 */
package com.draviza.sdk.lib.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draviza.sdk.lib.network.callback.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP for the SDK: requests run on a small pool; parameters go form-encoded (in the query for GET,
 * in the body for POST); a user's token goes as "Authorization: Bearer". Answers come back on the
 * main thread.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static final int TIMEOUT_MS = 15000;

    /**
     * A third concurrent request waits for a free thread, so answers can arrive in a different
     * order than the calls were made.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private volatile boolean logEnabled;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enableLog() {
        logEnabled = true;
    }

    public void get(String url, Map<String, String> params, JsonCallback callback) {
        String query = encode(params);
        // Joins with '&' when the URL already has a query; for example, url ".../users?x=1" and
        // params {name: "a b"} give ".../users?x=1&name=a+b", and an empty or null map leaves the
        // URL as it is.
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, callback);
    }

    public void post(String url, Map<String, String> params, JsonCallback callback) {
        // Even with no parameters the body is an empty string, never null, so every POST sends the
        // form Content-Type and a body.
        request("POST", url, encode(params), null, callback);
    }

    public void postWithToken(String url, Map<String, String> params, String token, JsonCallback callback) {
        request("POST", url, encode(params), token, callback);
    }

    private void request(final String method, final String url, final String body, final String token,
                         final JsonCallback callback) {
        executor.execute(() -> {
            // Stays -1 when the connection fails before any status arrives, and callers then see
            // -1 as the onError code.
            int status = -1;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod(method);
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                status = connection.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which can be null, and
                // that gives empty text.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = in == null ? "" : read(in);
                connection.disconnect();
            } catch (IOException e) {
                // A failure after the status was read keeps that status, so onError can receive,
                // say, 200 with the exception's text.
                text = e.toString();
            }
            if (logEnabled) {
                Log.d("HttpClient", method + " " + url + " " + body + " -> " + status + " " + text);
            }
            deliver(status, text, callback);
        });
    }

    private static void deliver(final int status, final String text, final JsonCallback callback) {
        JSONObject json = null;
        // Only 2xx bodies are parsed; a 2xx body that is not a JSON object, such as an empty one,
        // goes to onError with its status, and no other status ever reaches onSuccess.
        if (status >= 200 && status < 300) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = null;
            }
        }
        final JSONObject answer = json;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) {
                callback.onSuccess(answer);
            } else {
                callback.onError(status, text);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // All bytes are collected before decoding as UTF-8, so a multi-byte character split across
        // two 4096-byte reads still decodes whole.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An entry with a null value is left out completely; neither its key nor a value
                // is sent.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
