package stubs.device;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * STAND-IN, part of the device (Device): the system WebView. It runs no page: each page that the
 * app loads or reloads waits here for the device to fetch it, and what the app loads into the page
 * (javascript: URLs), its pauses and resumes are printed.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    /** Pages to fetch, in the order the app asked for them. */
    static final Deque<PageWebView> LOADS = new ArrayDeque<>();

    @RealObject
    WebView view;
    String pageUrl;
    /** The page was fetched and its script runs. */
    boolean loaded;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            Device.show("page <- " + url);
        } else {
            pageUrl = url;
            loaded = false;
            LOADS.add(this);
        }
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        Device.show("WebView reloads " + pageUrl);
        loaded = false;
        LOADS.add(this);
    }

    @Implementation
    @Override
    protected void onPause() {
        super.onPause();
        Device.show("WebView paused");
    }

    @Implementation
    @Override
    protected void onResume() {
        super.onResume();
        Device.show("WebView resumed");
    }
}
