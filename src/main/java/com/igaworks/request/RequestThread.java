/*
 * Runs one HTTP exchange on this thread once it is started. The constructors fix the method,
 * target, body text and content type, run opens the connection and reads the status, and deliver
 * passes the outcome to the listener. The map constructor encodes its parameters once, at
 * construction, so the same text serves as a GET query or a POST body. run catches and logs each
 * exception and disconnects before deliver, so the listener gets no exception from the request.
 */
package com.igaworks.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.igaworks.core.CoreLogger;
import com.igaworks.tracking2.ReplyListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request and hands the reply to the ReplyListener exactly once: the body of a 200
 * answer, the status code as text (such as "302") for a redirect that is not followed, or null
 * for any other answer and for a failure.
 */
public class RequestThread extends Thread {

	/** Method 0 sends the data as the query of a GET; any other method POSTs it as the body. */
	public static final int GET = 0;
	public static final int POST = 1;

	private final Context context;
	private final int method;
	private final String url;
	private final String data;
	private final String contentType;
	private final ReplyListener replyListener;
	private final boolean followRedirects;
	private final boolean postToMainThread;

	/** The data is a JSON text. */
	public RequestThread(Context context, int method, String url, String data, ReplyListener replyListener, boolean followRedirects, boolean postToMainThread) {
		this(context, method, url, data, "application/json; charset=utf-8", replyListener, followRedirects, postToMainThread);
	}

	/** The parameters are sent form-encoded. */
	public RequestThread(Context context, int method, String url, Map<String, String> params, ReplyListener replyListener, boolean followRedirects, boolean postToMainThread) {
		// A null map throws from formEncode inside the constructor, before the thread exists.
		this(context, method, url, formEncode(params), "application/x-www-form-urlencoded; charset=utf-8", replyListener, followRedirects, postToMainThread);
	}

	private RequestThread(Context context, int method, String url, String data, String contentType, ReplyListener replyListener, boolean followRedirects, boolean postToMainThread) {
		this.context = context;
		this.method = method;
		this.url = url;
		this.data = data;
		this.contentType = contentType;
		this.replyListener = replyListener;
		this.followRedirects = followRedirects;
		this.postToMainThread = postToMainThread;
	}

	private static String formEncode(Map<String, String> params) {
		Uri.Builder query = new Uri.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.appendQueryParameter(param.getKey(), param.getValue());
		}
		// An empty map gives a null query, so it becomes "". {"a":"1 2","b":"x"} gives
		// "a=1%202&b=x", in the map's iteration order.
		String encoded = query.build().getEncodedQuery();
		return encoded == null ? "" : encoded;
	}

	@Override
	public void run() {
		String reply = null;
		HttpURLConnection connection = null;
		try {
			String target = method == GET && data.length() > 0 ? url + (url.contains("?") ? "&" : "?") + data : url;
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			// With false, a 3xx answer is not followed and comes back as its code text below.
			connection.setInstanceFollowRedirects(followRedirects);
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			if (method != GET) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				// Written as UTF-8 whatever the platform's default charset, to match the charset
				// named in the content type.
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				reply = read(connection.getInputStream());
			} else if (code >= 300 && code < 400) {
				reply = String.valueOf(code);
			} else {
				CoreLogger.log(context, "IGAW_QA", "RequestThread >> responseCode: " + code, CoreLogger.LEVEL_ERROR, false);
			}
		} catch (Exception e) {
			CoreLogger.log(context, "IGAW_QA", "RequestThread >> " + e, CoreLogger.LEVEL_ERROR, false);
		} finally {
			if (connection != null) connection.disconnect();
		}
		// Outside the try, so it runs once whether the request worked, failed or threw.
		deliver(reply);
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server names.
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void deliver(final String reply) {
		if (replyListener == null) return;
		// Posting needs a non-null context for its main looper. The listener then runs later on
		// the main thread, not on this one.
		if (postToMainThread) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					replyListener.onReply(reply);
				}
			});
		} else {
			replyListener.onReply(reply);
		}
	}
}
