package com.ew.rich.game;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bbgamekr.srm.google.R;
import com.lorneren.Waits;
import com.lorneren.h5.jsbridge.JS2AndroidClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.StubServer;

/**
 * The game screen as the launcher starts it; the test plays the WebView's part (its client's
 * callbacks) and the page's part (Web2AND calls, AND2Web answers read from the loaded URL).
 */
public final class GameScreen {

    public final Application app;
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    public final WebView webView;

    /** Launches the game screen, which shows its splash first. */
    GameScreen() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(GameActivity.class, launcher).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.ew_game_webview);
    }

    /** Launches the game screen; its SDK init starts once the splash has played. */
    public static GameScreen launch() throws Exception {
        GameScreen screen = new GameScreen();
        screen.playSplash();
        return screen;
    }

    /** The splash holds and fades out for 2 s. */
    public void playSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Launches it, agrees to the terms and lets the page load. */
    public static GameScreen started() throws Exception {
        GameScreen screen = launch();
        screen.agree();
        screen.pageLoaded(screen.waitForPage());
        return screen;
    }

    /** Presses Agree in the SDK's terms dialog of a first start. */
    public void agree() {
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.super_dialog_left_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.super_dialog_left_btn).performClick();
    }

    /** The page URL that the app loads into the WebView. */
    public String waitForPage() {
        Waits.until(() -> url() != null && !url().startsWith("javascript:"));
        return url();
    }

    public String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public void pageLoaded(String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Waits.until(() -> webView.getVisibility() == View.VISIBLE);
    }

    /** The page calls Web2AND(method, json) of the object the app registered for it. */
    public void send(String method, String json) {
        ((JS2AndroidClient) shadowOf(webView).getJavascriptInterface("H5SdkListener")).Web2AND(method, json);
    }

    /** Sends a call and waits for the app's answer to it: AND2Web(method, {status, msg}). */
    public JSONObject call(String method, String json) throws JSONException {
        send(method, json);
        return answer(method);
    }

    public JSONObject answer(String method) throws JSONException {
        String prefix = "javascript:AND2Web(" + JSONObject.quote(method) + ",";
        Waits.until(() -> url().startsWith(prefix));
        JSONArray args = new JSONArray("[" + url().substring("javascript:AND2Web(".length(), url().length() - 1) + "]");
        webView.loadUrl("about:blank"); // the next answer is a new one
        return new JSONObject(args.getString(1));
    }

    /** The latest shown dialog, once it is showing. */
    public static Dialog dialog() {
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public void assertNoAnswer() {
        Waits.until(() -> true);
        assertFalse(url(), url().startsWith("javascript:"));
    }
}
