/*
 * Hosts the game page in a WebView with JavaScript and one Java bridge object, and reports load
 * results to a PageCallback. configure must run before loading, since it sets the page settings,
 * installs both clients and registers the bridge. loadUrl records each page address in gameUrl,
 * and the WebViewClient uses its origin to decide whether a followed link stays in the view or
 * opens in another app. loadSuccess turns true when a page starts, false on any load or SSL error,
 * and goes to onPageLoaded when the page finishes.
 */
package com.ew.rich.game.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ew.rich.game.util.LogUtils;

/**
 * 挂载游戏网页，并支持JS和JAVA互访
 */
public class GameWebView extends WebView {

    /** 日志TAG */
    private static final String TAG = LogUtils.makeLogTag("GameWebView");


    /** 网页回调处理 */
    public interface PageCallback {

        /**
         * success is false when an error callback arrived between the page's start and its finish.
         */
        void onPageLoaded(WebView view, String url, boolean success);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * The handler is passed on unanswered, and the receiver decides whether to proceed with or
         * cancel the load.
         */
        void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
    }


    /** 网页加载回调 */
    private PageCallback pageCallback;

    /** 是否加载正确的游戏页面 */
    private volatile boolean loadSuccess;

    /** The game page the app loaded: links and redirects stay in this view only within its origin */
    private volatile String gameUrl;


    public GameWebView(Context context) {
        super(context);
    }

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GameWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void configure(@DrawableRes int bgResId, boolean enableCache, boolean clearCache, long appCacheMaxSz, String cachePath, boolean isDebug, Object jsBridgeInstance, String jsBridgeName, PageCallback callback) {
        //回调
        pageCallback = callback;
        //默认加载成功
        loadSuccess = true;

        if (clearCache) {
            //清除缓存
            clearCache(true);
            LogUtils.w(TAG, "clear caches...");
        }

        //配置WebView
        setBackgroundColor(Color.TRANSPARENT);
        // The transparent page background set just above lets this drawable show through wherever
        // the page draws nothing.
        setBackgroundResource(bgResId);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setDisplayZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSaveFormData(true);
        getSettings().setSavePassword(false);
        getSettings().setCacheMode(enableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setAllowFileAccess(true);
        if (appCacheMaxSz > 0) {
            // appCacheMaxSz is in megabytes: 20 gives 20 * 1024 * 1024 = 20971520 bytes, and zero
            // or less keeps the WebView default.
            getSettings().setAppCacheMaxSize(appCacheMaxSz * 1024 * 1024);
        }
        getSettings().setAppCachePath(cachePath);
        getSettings().setAppCacheEnabled(enableCache);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        // Both clients are installed here, so any load started before configure runs without the
        // origin check and the callbacks.
        setWebViewClient(getGameWebViewClient());
        setWebChromeClient(getGameWebChromeClient());

        //!!!!!!!!!!!!!!!由于同时有Web与APP的交互，因此Web需要支持相关接口才行
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // getDir creates or opens a private app directory, which holds the geolocation database.
        String dirDb = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        getSettings().setGeolocationDatabasePath(dirDb);
        getSettings().setGeolocationEnabled(true);
        // Page scripts reach jsBridgeInstance through the global object named jsBridgeName; on
        // newer Android only its methods marked @JavascriptInterface can be called.
        addJavascriptInterface(jsBridgeInstance, jsBridgeName);
        //WebView调试模式，第三方可以调试WebView了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebug) {
            // This switch is process-wide, so every WebView in the app becomes debuggable; it is
            // turned on only with isDebug on KitKat or later.
            WebView.setWebContentsDebuggingEnabled(true);
            LogUtils.e(TAG, "WebView调试模式");
        }
    }

    @Override
    public void loadUrl(String url) {
        // A script run in the page (javascript:) does not change the page
        if (!url.startsWith("javascript:")) {
            // Same-origin links that the client below reloads also pass through here, so gameUrl
            // tracks the current page while its origin stays the same.
            gameUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * WebView Client回调
     * @return
     */
    private WebViewClient getGameWebViewClient() {

        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the game's own origin (scheme, host, port) loads here, where the page's script reaches
                // the Java bridge; another site opens outside the app
                Uri target = Uri.parse(url);
                // Before any loadUrl, gameUrl is null and String.valueOf turns it into "null",
                // which parses with no scheme or host, so every link then opens outside.
                Uri game = Uri.parse(String.valueOf(gameUrl));
                if (String.valueOf(target.getScheme()).equalsIgnoreCase(game.getScheme())
                        && String.valueOf(target.getHost()).equalsIgnoreCase(game.getHost()) && target.getPort() == game.getPort()) {
                    view.loadUrl(url);
                } else {
                    try {
                        // A foreign URL goes to whatever app handles ACTION_VIEW for it, such as a
                        // browser; when no app can open it, it is only logged.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        LogUtils.w(TAG, "no app opens " + url);
                    }
                }
                // Returning true in both branches tells the WebView not to load the URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d(TAG, "onPageStarted: " + url);

                // Each page start resets the flag, so an error from an earlier page does not mark
                // this one as failed.
                loadSuccess = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.d(TAG, "onPageFinished: " + url + ", loadSuccess = " + loadSuccess);

                if (pageCallback != null) {
                    // Fires for every finished page, including failed ones, and loadSuccess tells
                    // them apart.
                    pageCallback.onPageLoaded(view, url, loadSuccess);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.w(TAG, "onReceivedError: " + description);

                // onPageFinished still follows, so the failure is reported twice: here with
                // details and there as success = false.
                loadSuccess = false;

                if (pageCallback != null) {
                    pageCallback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogUtils.w(TAG, "onReceivedSslError: " + sslError);

                loadSuccess = false;

                if (pageCallback != null) {
                    pageCallback.onReceivedSslError(webView, sslErrorHandler, sslError);
                }

            }
        };
    }


    /**
     * WebChrome Client回调，JS弹框直接确认
     * @return
     */
    private WebChromeClient getGameWebChromeClient() {

        return new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.d(TAG, String.format("onJsAlert: %s,%s,%s", url, message, result));
                // Confirming at once answers the page's script as if the user pressed OK, with no
                // dialog shown; returning true stops the WebView from showing its own.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtils.d(TAG, String.format("onJsConfirm: %s,%s,%s", url, message, result));
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogUtils.d(TAG, String.format("onJsPrompt: %s,%s,%s,%s", url, message, defaultValue, result));
                result.confirm();
                return true;
            }

        };
    }

}
