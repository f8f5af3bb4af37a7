package com.igaworks.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.igaworks.core.AdIdProvider;
import com.igaworks.core.AdbrixConfig;
import com.igaworks.core.CoreLogger;
import com.igaworks.tracking2.Callback;
import com.igaworks.tracking2.Dispatcher;
import com.igaworks.tracking2.Reporter;
import com.igaworks.tracking2.ResultListener;
import com.igaworks.tracking2.Tracker;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;

/**
 * The shared Tracker (ModuleDetector.getInstance()). It holds the application Context and the
 * registered callbacks, each once however often it is registered, and calls their hooks: a session
 * start (startSession, start, resume) calls onConfigured, a session end (stop, pause) calls
 * Dispatcher.endSession, setUserId stores the user id and calls Dispatcher.track, and a referrer
 * goes to onAcknowledge. On the first run it asks the Play install referrer in the background.
 */
public class AppContextProvider implements Tracker {

	/** How long the first run waits at most for the install referrer. */
	static final int REFERRER_WAIT_MS = 10000;
	private static final String REFERRER_PREFS = "igaworks_InstallReferrerClient";
	private static final String KEY_REFERRER_ASKED = "referrer_asked";

	private static Context context;
	private static final Set<Callback> callbacks = new CopyOnWriteArraySet<Callback>();
	private static InstallReferrerHelper referrerHelper;
	/** The first run's wait for the referrer, or null when this process asked none. */
	static Future<?> referrerRequest;

	private String appKey;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context newContext) {
		context = newContext == null ? null : newContext.getApplicationContext();
	}

	/** The name only tells who registers; a callback registered again is kept once. */
	public static void registerCallback(String name, Callback callback) {
		callbacks.add(callback);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	@Override
	public Tracker getInstance(Context newContext) {
		setContext(newContext);
		return this;
	}

	@Override
	public void startSession(Context newContext, String appKey) {
		this.appKey = appKey;
		start(newContext);
	}

	/**
	 * Finds the advertising id again (the user may have reset it), asks the install referrer on
	 * the first run, then starts the session of every callback.
	 */
	@Override
	public void start(Context newContext) {
		setContext(newContext);
		AdIdProvider.getInstance(context).requestAdId(context, null);
		askInstallReferrerOnFirstRun();
		AdbrixConfig config = AdbrixConfig.getInstance(context);
		for (Callback callback : callbacks) {
			callback.onConfigured(context, config, true);
		}
		// The session has started, so the referrer request may end as soon as it has an answer.
		if (referrerHelper != null) referrerHelper.markReferrerReady();
	}

	@Override
	public void resume(Context newContext) {
		start(newContext);
	}

	@Override
	public void stop(Context newContext) {
		setContext(newContext);
		for (Callback callback : callbacks) {
			if (callback instanceof Dispatcher) ((Dispatcher) callback).endSession(context);
		}
	}

	@Override
	public void pause(Context newContext) {
		stop(newContext);
	}

	/**
	 * Stores the user id where the popup and promotion code read it ("userId" of the user
	 * properties) and hands it to every Dispatcher.
	 */
	@Override
	public void setUserId(String userId) {
		context.getSharedPreferences(AdbrixConfig.USER_PROPERTIES_PREFS, Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
		for (Callback callback : callbacks) {
			if (callback instanceof Dispatcher) ((Dispatcher) callback).track(context, userId);
		}
	}

	@Override
	public void setReferrerLegacy(String referrer) {
		acknowledgeReferrer(referrer);
	}

	private void askInstallReferrerOnFirstRun() {
		final SharedPreferences prefs = context.getSharedPreferences(REFERRER_PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_REFERRER_ASKED, false)) return;
		prefs.edit().putBoolean(KEY_REFERRER_ASKED, true).commit();
		final InstallReferrerHelper helper = new InstallReferrerHelper();
		referrerHelper = helper;
		final Context appContext = context;
		referrerRequest = ThreadPools.executor.submit(new Runnable() {
			@Override
			public void run() {
				helper.waitForReferrer(appContext, REFERRER_WAIT_MS);
				String referrer = prefs.getString("install_referrer", null);
				if (referrer != null) acknowledgeReferrer(referrer);
			}
		});
	}

	/**
	 * A referrer such as "utm_source=x&ck=123&sub_ck=4" carries the conversion key ck and the sub
	 * key sub_ck; they reach every callback as a referral answer,
	 * {"Result":true,"Data":"{\"referralKey\":123,\"subreferralKey\":\"4\"}"}. A referrer without
	 * a numeric ck names no conversion and is only logged.
	 */
	private void acknowledgeReferrer(String referrer) {
		try {
			Uri query = Uri.parse("?" + referrer);
			JSONObject data = new JSONObject();
			data.put("referralKey", Long.parseLong(query.getQueryParameter("ck")));
			if (query.getQueryParameter("sub_ck") != null) data.put("subreferralKey", query.getQueryParameter("sub_ck"));
			String answer = new JSONObject().put("Result", true).put("Data", data.toString()).toString();
			for (Callback callback : callbacks) {
				callback.onAcknowledge(context, answer);
			}
		} catch (Exception e) {
			CoreLogger.log(context, "IGAW_QA", "Referrer without conversion key: " + referrer, CoreLogger.LEVEL_DEBUG, true);
		}
	}

	@Override
	public void attachReporter(Context newContext, Reporter reporter) {
		setContext(newContext);
		reporter.setAppKey(appKey != null ? appKey : AdbrixConfig.getInstance(context).getAppKey());
	}

	// No tracking server is reached from here: no result comes back for a ResultListener, and
	// events, screens and deep links are only logged.

	@Override
	public void setResultListener(ResultListener listener) {
	}

	@Override
	public void trackScreen(Context newContext, String screenName) {
		CoreLogger.log(newContext, "IGAW_QA", "trackScreen: " + screenName, CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void sendEvent(String name, String value) {
		CoreLogger.log(context, "IGAW_QA", "sendEvent: " + name + " = " + value, CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void logLegacy(String name, String value) {
		sendEvent(name, value);
	}

	@Override
	public void handleDeepLink(Uri data, boolean needToCallAppLink) {
		CoreLogger.log(context, "IGAW_QA", "handleDeepLink: " + data, CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void setDispatchInterval(int seconds) {
		CoreLogger.log(context, "IGAW_QA", "setDispatchInterval: " + seconds, CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void setLogLevel(int level) {
		CoreLogger.log(context, "IGAW_QA", "setLogLevel: " + level, CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void flush() {
		CoreLogger.log(context, "IGAW_QA", "flush: nothing is queued", CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void setChannelLegacy(String channel) {
		CoreLogger.log(context, "IGAW_QA", "setChannelLegacy: " + channel, CoreLogger.LEVEL_DEBUG, true);
	}

	@Override
	public void sendSessionLegacy(String appKey, String sdkVer) {
		CoreLogger.log(context, "IGAW_QA", "sendSessionLegacy: " + appKey + " " + sdkVer, CoreLogger.LEVEL_DEBUG, true);
	}
}
