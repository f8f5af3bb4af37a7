package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import stubs.server.StubServer;
import stubs.store.InstallReferrerService;
import stubs.store.PlayBillingService;

/**
 * STAND-IN for an Android device running the app: the README's start command. Under Robolectric it
 * creates the manifest's Application, launches its LAUNCHER activity and plays the system's parts:
 * the clock (the main looper's time moves on with the real time), the activity stack (the app's own
 * activities that it starts run; others, such as a browser or a share sheet, are printed), the app's
 * services that it starts (created, handed each intent, destroyed once they stop themselves), Google
 * Play's billing service (PlayBillingService, selling the products of stubs/host/stubs/store/
 * play-products.txt; its buy screen is printed and closed by ":press Buy", ":press Cancel" or
 * ":back", and answers unpaid) and its install referrer service (none until ":referrer REFERRER" gives the
 * referrer of this install, clicked and installed at that moment), the WebView (PageWebView: each
 * page the app loads is fetched from its server and the load or the load error goes to the
 * WebViewClient), permission prompts, and the
 * screen (it prints what the app loads into the page, i.e. the AND2Web answers, its dialogs (again
 * when their text changes) and toasts, an image button by its label, a pager by its page). It also plays the page: each
 * standard-input line "Method {json}" goes, once the page has
 * loaded, to the object the app registered as H5SdkListener (Web2AND, on a JavaBridge thread).
 * Device lines: ":press BUTTON" presses a button of a shown dialog or permission prompt (Allow,
 * Deny), ":back" the back key, ":home" sends the app to the background, ":return" brings it back,
 * ":network off" / ":network on" takes the device's network away and gives it back, and
 * ":run CLASS" runs a caller's code, the class's static run(Activity), on the activity on top.
 * A line waits until the app has answered the page's last call (or 5 s), has been quiet for 1 s,
 * and the line can be done (at most 20 s). The stand-in server runs in the same process;
 * after the last line the device stops once the app has been quiet for 3 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class Device {

    private static final String PAGE_INTERFACE = "H5SdkListener";
    private static final String END = "";
    private static final long QUIET_MILLIS = 3000;
    /** A line waits until the app has answered the one before: nothing shown for this long... */
    private static final long SETTLE_MILLIS = 1000;
    /** ...after it showed something for a call of the page, or this long after a call it shows nothing for. */
    private static final long ANSWER_MILLIS = 5000;
    private static final long WAIT_MILLIS = 20000;

    private static volatile long lastShown = System.currentTimeMillis();
    private static volatile boolean done;
    private static volatile boolean reacted = true;
    private static volatile boolean offline;
    private long calledAt;

    /** A started activity and where it is in its life. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        boolean started = true;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<Dialog, String> dialogs = new IdentityHashMap<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> prompts = new IdentityHashMap<>();
    private Activity promptActivity;
    private final Map<Activity, ShadowActivity.IntentSenderRequest> buyScreens = new IdentityHashMap<>();
    private Activity buyActivity;
    private PlayBillingService billing;
    /** The app's running services by class name, and the id of the last start of each. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> serviceStarts = new HashMap<>();
    private int startId;
    private long clock = System.nanoTime();
    private int toasts;
    private boolean foreground = true;
    private Application app;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void show(String line) {
        System.out.println(line);
        lastShown = System.currentTimeMillis();
        reacted = true;
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!done) {
                System.out.println("the app ended the process");
            }
        }));
        app = RuntimeEnvironment.getApplication();
        final ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // without network no connection is made: a proxy that nothing listens on
                return offline ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        network(true);
        billing = PlayBillingService.install(app);
        for (String product : Files.readAllLines(Paths.get("stubs/host/stubs/store/play-products.txt"))) {
            String[] field = product.split("\\s*\\|\\s*");
            if (!product.startsWith("#") && field.length == 4) {
                billing.addProduct(field[0], field[1], Math.round(Double.parseDouble(field[2]) * 1e6), field[3]);
            }
        }
        show("app " + app.getClass().getName());
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        input.add(line.trim());
                    }
                }
            } catch (IOException e) {
                show("input: " + e);
            }
            input.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        String line = null;
        long since = 0;
        boolean echoed = false;
        while (true) {
            step();
            if (line == null) {
                line = input.poll(20, TimeUnit.MILLISECONDS);
                since = System.currentTimeMillis();
                echoed = false;
            } else if (line.isEmpty()) {
                if (System.currentTimeMillis() - lastShown > QUIET_MILLIS && PageWebView.LOADS.isEmpty()) {
                    break;
                }
                Thread.sleep(20);
            } else if (System.currentTimeMillis() - lastShown < SETTLE_MILLIS
                    || !reacted && System.currentTimeMillis() - calledAt < ANSWER_MILLIS) {
                Thread.sleep(20);
            } else if (!echoed) {
                if (System.console() == null) { // typed lines are on the terminal already
                    System.out.println("> " + line);
                }
                echoed = true;
            } else if (run(line)) {
                line = null;
            } else if (System.currentTimeMillis() - since > WAIT_MILLIS) {
                show("not done: " + line + (line.startsWith(":") ? " (no such button is shown)"
                        : " (the page has not loaded; a shown dialog may wait for :press)"));
                line = null;
            } else {
                Thread.sleep(20);
            }
        }
        done = true;
    }

    /** Lets the app run, then plays the system's part in what it asked for. */
    private void step() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            start(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
        }
        closeFinished();
        if (!PageWebView.LOADS.isEmpty()) {
            watchScreen(); // what shows while the page loads
        }
        while (!PageWebView.LOADS.isEmpty()) {
            load(PageWebView.LOADS.poll());
        }
        shadowOf(Looper.getMainLooper()).idle();
        closeStoppedServices();
        watchScreen();
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) || PlayBillingService.BUY_ACTION.equals(intent.getAction())) {
            return; // the system's permission prompt or Play's buy screen, shown by watchScreen
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            show("opens " + intent.toUri(0));
            return;
        }
        if (!stack.isEmpty() && top().resumed) {
            top().controller.pause();
            top().resumed = false;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            show("activity " + type.getSimpleName());
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup()));
        } catch (ClassNotFoundException e) {
            show("no activity " + component.getClassName());
        }
    }

    /** Creates the service on its first start and hands it the intent, as the system does. */
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return; // a system service that the app binds, such as Play's billing, is played already
        }
        String name = component.getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                show("service " + service.get().getClass().getSimpleName());
            }
        } catch (ClassNotFoundException e) {
            show("no service " + name);
            return;
        }
        serviceStarts.put(name, ++startId);
        service.withIntent(intent).startCommand(0, startId);
    }

    /** A service that stopped itself after its last start is destroyed. */
    private void closeStoppedServices() {
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> service = services.get(name);
            if (shadowOf(service.get()).isStoppedBySelf() && shadowOf(service.get()).getStopSelfId() == serviceStarts.get(name)) {
                service.destroy();
                services.remove(name);
                show("service stopped " + service.get().getClass().getSimpleName());
            }
        }
    }

    private void closeFinished() {
        for (Entry entry : new ArrayList<>(stack)) {
            if (entry.controller.get().isFinishing()) {
                if (entry.resumed) {
                    entry.controller.pause();
                }
                if (entry.started) {
                    entry.controller.stop();
                }
                entry.controller.destroy();
                stack.remove(entry);
                show("activity closed " + entry.controller.get().getClass().getSimpleName());
            }
        }
        if (foreground && !stack.isEmpty() && !top().resumed) {
            top().controller.resume();
            top().resumed = true;
        }
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    /** Fetches the page from its server and tells the WebViewClient how the load went. */
    private void load(PageWebView page) {
        String error = null;
        int status = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page.pageUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            status = connection.getResponseCode();
            try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (body != null) {
                    body.readAllBytes();
                }
            }
        } catch (IOException e) {
            error = e.toString();
        }
        page.getWebViewClient().onPageStarted(page.view, page.pageUrl, null);
        if (error != null) {
            show("page load error " + page.pageUrl + ": " + error);
            page.getWebViewClient().onReceivedError(page.view, -6 /* ERROR_CONNECT */, error, page.pageUrl);
        } else {
            show("page loaded " + page.pageUrl + " (HTTP " + status + ")");
            page.loaded = status < 300;
        }
        page.getWebViewClient().onPageFinished(page.view, page.pageUrl);
    }

    private void watchScreen() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String known = dialogs.get(dialog);
            String text = dialog.isShowing() ? describe(dialog.getWindow().getDecorView(), new StringBuilder()).toString().trim() : null;
            if (text != null && !text.equals(known)) { // newly shown, or its text changed
                dialogs.put(dialog, text);
                show("dialog: " + text);
            } else if (text == null && known != null) {
                dialogs.remove(dialog);
                show("dialog closed: " + known);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            show("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Entry entry : stack) {
            Activity activity = entry.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && prompts.get(activity) != request) {
                prompts.put(activity, request);
                promptActivity = activity;
                show("permission prompt: " + Arrays.toString(request.requestedPermissions) + " [Allow] [Deny]");
            }
            ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
            JSONObject product = billing.buying();
            if (buy != null && buyScreens.get(activity) != buy && product != null) {
                buyScreens.put(activity, buy);
                buyActivity = activity;
                show("Google Play: buy " + product.optString("productId") + " \"" + product.optString("title") + "\" "
                        + product.optString("price") + " [Buy] [Cancel]");
            }
        }
    }

    private static StringBuilder describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return text;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String words = ((TextView) view).getText().toString();
            text.append(isButton(view) ? " [" + words + "]" : " " + words);
        } else if (!(view instanceof TextView) && isButton(view) && view.getContentDescription() != null) {
            text.append(" [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            text.append(" (slide " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return text;
    }

    private static boolean isButton(View view) {
        return view instanceof Button || view.isClickable();
    }

    private static View findButton(View view, String words) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (isButton(view) && words.equals(String.valueOf(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Does one input line; false while it has to wait. */
    private boolean run(String line) throws Exception {
        if (line.startsWith(":press ")) {
            return press(line.substring(":press ".length()).trim());
        }
        if (line.startsWith(":referrer ")) {
            long now = System.currentTimeMillis() / 1000;
            InstallReferrerService.install(app, line.substring(":referrer ".length()).trim(), now, now);
            show("install referrer " + line.substring(":referrer ".length()).trim());
            return true;
        }
        if (line.startsWith(":run ")) {
            String name = line.substring(":run ".length()).trim();
            show("runs " + name);
            Class.forName(name).getMethod("run", Activity.class).invoke(null, top().controller.get());
            return true;
        }
        switch (line) {
            case ":network on":
            case ":network off":
                network(line.endsWith("on"));
                show("Wi-Fi " + line.substring(":network ".length()));
                return true;
            case ":back":
                if (buyActivity != null) { // back on Play's buy screen closes it as cancelled
                    return press("Cancel");
                }
                top().controller.get().onBackPressed();
                return true;
            case ":home":
                foreground = false;
                for (int i = stack.size() - 1; i >= 0; i--) {
                    Entry entry = stack.get(i);
                    if (entry.resumed) {
                        entry.controller.pause();
                        entry.resumed = false;
                    }
                    if (entry.started) {
                        entry.controller.stop();
                        entry.started = false;
                    }
                }
                show("the app is in the background");
                return true;
            case ":return":
                foreground = true;
                for (Entry entry : stack) {
                    if (!entry.started) {
                        entry.controller.restart();
                        entry.started = true;
                    }
                }
                show("the app is in the foreground");
                closeFinished();
                return true;
            default:
                return callPage(line);
        }
    }

    /** The device's Wi-Fi: on, or off for this process's connections. */
    private void network(boolean on) {
        offline = !on;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    private boolean press(String words) throws Exception {
        if (buyActivity != null && (words.equals("Buy") || words.equals("Cancel"))) {
            Activity activity = buyActivity;
            buyActivity = null;
            show("Google Play closed");
            billing.finishBuyScreen(activity);
            return true;
        }
        if (promptActivity != null && (words.equals("Allow") || words.equals("Deny"))) {
            Activity activity = promptActivity;
            promptActivity = null;
            ShadowActivity.PermissionsRequest request = prompts.get(activity);
            int[] results = new int[request.requestedPermissions.length];
            if (words.equals("Allow")) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        for (Dialog dialog : dialogs.keySet()) {
            View button = findButton(dialog.getWindow().getDecorView(), words);
            if (button != null) {
                button.performClick();
                return true;
            }
        }
        return false;
    }

    /** The page calls H5SdkListener.Web2AND(method, json), as its script does. */
    private boolean callPage(String line) throws Exception {
        PageWebView page = null;
        for (int i = stack.size() - 1; i >= 0 && page == null; i--) {
            page = loadedPage(stack.get(i).controller.get().getWindow().getDecorView());
        }
        if (page == null) {
            return false;
        }
        int space = line.indexOf(' ');
        final String method = space < 0 ? line : line.substring(0, space);
        final String json = space < 0 ? "" : line.substring(space + 1).trim();
        final Object bridge = page.getJavascriptInterface(PAGE_INTERFACE);
        final Method web2And = bridge.getClass().getMethod("Web2AND", String.class, String.class);
        if (!web2And.isAnnotationPresent(JavascriptInterface.class)) {
            show("the page cannot call Web2AND");
            return true;
        }
        Thread javaBridge = new Thread(() -> {
            try {
                web2And.invoke(bridge, method, json);
            } catch (ReflectiveOperationException e) {
                show("Web2AND: " + e.getCause());
            }
        }, "JavaBridge");
        reacted = false;
        calledAt = System.currentTimeMillis();
        javaBridge.start();
        javaBridge.join();
        return true;
    }

    private static PageWebView loadedPage(View view) {
        if (view instanceof WebView) {
            PageWebView page = (PageWebView) shadowOf((WebView) view);
            return page.loaded && page.getJavascriptInterface(PAGE_INTERFACE) != null ? page : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PageWebView page = loadedPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
