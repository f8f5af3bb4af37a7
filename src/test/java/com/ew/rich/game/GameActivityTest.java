/*
 * Robolectric tests of GameActivity start-up and page handling, driven through GameScreen against
 * a stub server whose app 10001 record can supply an H5 URL. A launch shows the splash. Once the
 * main looper idles two seconds the SDK init starts and shows its loading dialog. After Agree is
 * pressed in the terms dialog, the activity loads the server's URL, or the config's URL when the
 * server sends none. The WebView becomes visible only when its client reports the page finished.
 * Other tests call the WebViewClient by hand with errors, links and a certificate failure, cut the
 * network through a proxy selector, and count WebView pauses and resumes through a custom shadow.
 */
package com.ew.rich.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bbgamekr.srm.google.R;
import com.lorneren.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import stubs.server.LornerenServer;
import stubs.server.StubServer;

/**
 * Every WebView created in these tests gets CountingWebView as its shadow, so shadowOf can be cast
 * to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.CountingWebView.class)
public class GameActivityTest {

    /**
     * The page expected when the server's h5Url is empty, so it must match the URL in the app's
     * config.
     */
    private static final String CONFIG_GAME_URL = "http://127.0.0.1:18080/game/index.html";

    /** Counts the WebView's pauses and resumes. */
    @Implements(WebView.class)
    public static class CountingWebView extends ShadowWebView {
        /**
         * The counters belong to one shadow, and so to one WebView instance.
         */
        int pauses;
        int resumes;

        @Implementation
        @Override
        protected void onPause() {
            // super is not called, so under this shadow a pause is only counted.
            pauses++;
        }

        @Implementation
        @Override
        protected void onResume() {
            resumes++;
        }
    }

    /**
     * Waits until an alert is showing and returns the newest one, so after a second alert the
     * first is no longer returned.
     */
    private static AlertDialog alert() {
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theAppStartsInitialisesTheSdkAndShowsTheServersGameUrl() throws Exception {
        String serverUrl = StubServer.BASE + "/game/index.html?from=server";
        // The record is shared by all tests, so it is reset to the default URL in finally.
        LornerenServer.app("10001").h5Url = serverUrl;
        try {
            assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
            GameScreen screen = new GameScreen();
            View splash = screen.activity.findViewById(R.id.ew_game_splash_bg);
            assertEquals(View.VISIBLE, splash.getVisibility());
            // No dialog appears while the splash plays; the init, and with it the loading dialog,
            // starts only afterwards.
            assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // the game starts after the splash
            screen.playSplash();
            assertEquals(View.GONE, splash.getVisibility());
            // Index 0 is the first dialog shown, the loading dialog, which appears before the
            // terms dialog.
            Dialog loading = ShadowDialog.getShownDialogs().get(0); // the game screen's own
            assertTrue(loading.isShowing());
            assertEquals("Loading…", ((TextView) loading.findViewById(R.id.game_loading_msg)).getText().toString());
            screen.agree();
            assertEquals(serverUrl, screen.waitForPage());
            // A loaded URL alone does not reveal the WebView; the page must also report that it
            // finished.
            assertNotEquals(View.VISIBLE, screen.webView.getVisibility());
            screen.pageLoaded(serverUrl);
            assertFalse(loading.isShowing());
        } finally {
            LornerenServer.app("10001").h5Url = StubServer.BASE + "/game/index.html";
        }
    }

    @Test
    public void withoutAnH5UrlFromTheServerTheConfigsGameUrlIsLoaded() throws Exception {
        LornerenServer.app("10001").h5Url = "";
        try {
            GameScreen screen = GameScreen.launch();
            screen.agree();
            assertEquals(CONFIG_GAME_URL, screen.waitForPage());
        } finally {
            LornerenServer.app("10001").h5Url = StubServer.BASE + "/game/index.html";
        }
    }

    @Test
    public void aPageLoadErrorOffersARetryThatReloads() throws Exception {
        GameScreen screen = GameScreen.launch();
        screen.agree();
        String url = screen.waitForPage();
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        // An error reported between start and finish marks this load as failed, so onPageFinished
        // shows the alert instead of revealing the page.
        client.onPageStarted(screen.webView, url, null);
        client.onReceivedError(screen.webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(screen.webView, url);
        AlertDialog dialog = alert();
        assertEquals("The game page could not be loaded.", shadowOf(dialog).getMessage().toString());
        assertEquals("Exit game", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button retries, which must call reload exactly once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(screen.webView).getReloadInvocations() == 1);
        // The retry reuses the init's loading dialog and only changes its text.
        Dialog loading = ShadowDialog.getShownDialogs().get(0); // the init's, still there
        assertEquals("Reconnecting…", ((TextView) loading.findViewById(R.id.game_loading_msg)).getText().toString());
        assertNotEquals(View.VISIBLE, screen.webView.getVisibility());
        screen.pageLoaded(url);

        // a certificate error cancels the load, which then does not count as loaded
        SslErrorHandler handler = new SslErrorHandler();
        client.onPageStarted(screen.webView, url, null);
        // A fresh handler and an untrusted-certificate error with no certificate are enough to
        // make the client cancel the load.
        client.onReceivedSslError(screen.webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        client.onPageFinished(screen.webView, url);
        // A second, different alert shows and the WebView stays hidden.
        assertNotEquals(dialog, alert());
        assertNotEquals(View.VISIBLE, screen.webView.getVisibility());
    }

    @Test
    public void aLinkOfTheGamePageLoadsInTheGameOnlyOnTheGamesOwnSite() throws Exception {
        GameScreen screen = GameScreen.started();
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        // Clears intents the launch already started, so the next one read comes from the link.
        shadowOf(screen.app).clearNextStartedActivities();
        String level = StubServer.BASE + "/game/index.html?level=2";
        // A link on the game's own site is taken over and loaded into the same WebView, which
        // becomes the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, level));
        assertEquals(level, screen.url());

        // A foreign link is also taken over, but it leaves the WebView's URL alone and is opened
        // with an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "https://example.com/news"));
        assertEquals(level, screen.url());
        Intent opened = shadowOf(screen.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
    }

    @Test
    public void anInitFailureOffersExitAndARetry() throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // no network
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        GameScreen screen;
        AlertDialog dialog;
        try {
            screen = GameScreen.launch();
            dialog = alert();
        } finally {
            // The default selector is restored before the retry, so the retried init reaches the
            // stub server.
            ProxySelector.setDefault(direct);
        }
        assertEquals("No network connection.", shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button retries the init, after which the terms dialog and the page follow
        // as in a normal start.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.agree();
        assertEquals(CONFIG_GAME_URL, screen.waitForPage());
    }

    @Test
    public void goingToTheBackgroundPausesTheWebViewAndComingBackResumesIt() throws Exception {
        GameScreen screen = GameScreen.started();
        CountingWebView webView = (CountingWebView) shadowOf(screen.webView);
        // Setup has already resumed the activity, so later resumes are counted from this baseline.
        int resumes = webView.resumes;
        // Pausing alone leaves the WebView running; only stop pauses it.
        screen.controller.pause();
        assertEquals("another screen of the app keeps the game running", 0, webView.pauses);
        screen.controller.stop();
        assertEquals(1, webView.pauses);
        // Coming back through restart and resume adds exactly one WebView resume.
        screen.controller.restart().resume();
        assertEquals(resumes + 1, webView.resumes);
    }
}
