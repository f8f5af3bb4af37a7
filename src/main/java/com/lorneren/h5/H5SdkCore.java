/*
 * Bridges a web game page to SdkCore. Page messages enter through handleWebMessage, move to the
 * main thread, are parsed as JSON and are dispatched by method name to SdkCore calls or local
 * helpers. Listeners then report back through answer, which loads a JavaScript call into the page
 * through the game's callback. Shared state is the current activity (set by initSDK, onCreate and
 * onResume, cleared by onDestroy), the callback set by initSDK, and the user that login sets and
 * an account switch clears. Replies are dropped until initSDK has run.
 */
package com.lorneren.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lorneren.core.SdkCore;
import com.lorneren.core.SdkPrefs;
import com.lorneren.h5.jsbridge.JS2AndroidClient;
import com.lorneren.h5.jsbridge.JsBridgeKeys;
import com.lorneren.h5.open.SuperH5WebViewCallback;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.ExitListener;
import com.lorneren.open.GameInfo;
import com.lorneren.open.InitConfig;
import com.lorneren.open.InitListener;
import com.lorneren.open.LoginListener;
import com.lorneren.open.PayConfig;
import com.lorneren.open.PayListener;
import com.lorneren.open.PayResult;
import com.lorneren.open.PermissionListener;
import com.lorneren.open.ProductInfo;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.ShareConfig;
import com.lorneren.open.ShareListener;
import com.lorneren.open.UserInfo;
import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.util.LogUtils;
import com.lorneren.util.ResourceUtils;
import com.lorneren.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * H5 sdk核心：页面经JS2AndroidClient发来的消息交给SdkCore，结果以 javascript:AND2Web(method, json) 回给页面，
 * json为 {status, msg}。
 */
public class H5SdkCore {

    private static final String TAG = LogUtils.makeLogTag("H5SdkCore");

    /**
     * One shared instance, with a private constructor, so all bridge state lives here.
     */
    private static final H5SdkCore INSTANCE = new H5SdkCore();

    /** 短Toast显示2秒，Delay更长时用长Toast */
    private static final long SHORT_TOAST_MILLIS = 2000;

    private final JS2AndroidClient js2AndroidClient = new JS2AndroidClient();

    /**
     * Target of every SdkCore call, toast and resource lookup.
     */
    private Activity activity;

    /**
     * Answers are silently dropped while this is null.
     */
    private SuperH5WebViewCallback callback;

    /** 最近一次登录的用户 */
    private UserInfo user;

    public static H5SdkCore getInstance() {
        return INSTANCE;
    }

    private H5SdkCore() {
    }

    public void initSDK(Activity activity, InitConfig config, InitListener initListener, SuperH5WebViewCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Both fields are stored before SdkCore.initSdk, so later messages have an activity and a
        // reply channel.
        SdkCore.getInstance().initSdk(activity, config, initListener);
    }

    public Object getJS2AndroidClient() {
        return js2AndroidClient;
    }

    /** 游戏退出前告诉页面 */
    public void exitGame() {
        // Only notifies the page, with status OK and an empty message; nothing is called on
        // SdkCore.
        answer(JsBridgeKeys.EXIT, JsBridgeKeys.STATUS_OK, "");
    }

    public void onAppCreate(Context context) {
        SdkCore.getInstance().onAppCreate(context);
    }

    public void onCreate(Context context) {
        // A recreated activity becomes the target here. The cast throws ClassCastException for a
        // context that is not an Activity.
        activity = (Activity) context;
        SdkCore.getInstance().onCreate(activity);
    }

    public void onResume(Context context) {
        // Each resume makes the resumed activity the target again.
        activity = (Activity) context;
        SdkCore.getInstance().onResume(activity);
    }

    public void onStart(Context context) {
        SdkCore.getInstance().onStart((Activity) context);
    }

    public void onRestart(Context context) {
        SdkCore.getInstance().onRestart((Activity) context);
    }

    public void onPause(Context context) {
        SdkCore.getInstance().onPause((Activity) context);
    }

    public void onStop(Context context) {
        SdkCore.getInstance().onStop((Activity) context);
    }

    /** 重启游戏时新界面先于旧界面销毁前创建，只清除自己的引用 */
    public void onDestroy(Context context) {
        SdkCore.getInstance().onDestroy((Activity) context);
        // This is an identity check. When new B is created before old A is destroyed, onCreate has
        // already stored B, so A's onDestroy finds B and keeps it.
        if (activity == context) {
            activity = null;
        }
    }

    /** 渠道没有此回调 */
    public void onNewIntent(Context context, Intent intent) {
    }

    public void onBackPressed(Context context) {
        // Routed the same way as the page's EXIT message, so the exit dialog appears only if
        // SdkCore calls onExit.
        exit((Activity) context);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        SdkCore.getInstance().onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        SdkCore.getInstance().onRequestPermissionsResult((Activity) context, requestCode, permissions, grantResults);
    }

    /** 在JavaBridge线程被调用，转到主线程处理 */
    public void handleWebMessage(final String method, final String msg) {
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null method into the text null, so the switch cannot
                // throw and the message is logged as unknown.
                dispatch(String.valueOf(method), msg);
            }
        });
    }

    private void dispatch(final String method, String msg) {
        final JSONObject params;
        try {
            // An empty or absent msg becomes an empty object, so opt lookups return 0, empty text
            // or null. Malformed JSON is answered as failed and is not dispatched.
            params = StringUtils.isEmpty(msg) ? new JSONObject() : new JSONObject(msg);
        } catch (JSONException e) {
            Log.w(TAG, method + ": " + e.getMessage());
            answer(method, JsBridgeKeys.STATUS_FAILED, ResourceUtils.getString(activity, StringIds.ERROR_PARAM_WRONG));
            return;
        }
        final SdkCore core = SdkCore.getInstance();
        // Several methods, such as SAVE_U_GAME_DATA, SWITCH_ACCOUNT, TOAST and OPEN_COMMUNITY,
        // send no answer of their own.
        switch (method) {
            case JsBridgeKeys.LOGIN:
                login();
                break;
            case JsBridgeKeys.PAY:
                pay(params);
                break;
            case JsBridgeKeys.SAVE_U_GAME_DATA:
                CollectInfo info = new CollectInfo();
                info.setEventType(params.optInt(JsBridgeKeys.DATA_TYPE));
                info.setExtra(params.optString(JsBridgeKeys.EXTEND));
                info.setGameInfo(gameInfo(params));
                // The event is forwarded without a listener, so the page gets no reply.
                core.doCollectInfo(activity, info);
                break;
            case JsBridgeKeys.HAS_SWITCH_ACCOUNT:
                // The value from SdkCore goes back as msg itself, not wrapped in an object.
                answer(method, JsBridgeKeys.STATUS_OK, core.hasSwitchAccount(activity));
                break;
            case JsBridgeKeys.SHOW_UC_ICON:
                answer(method, JsBridgeKeys.STATUS_OK, core.hasUserCenter(activity));
                break;
            case JsBridgeKeys.SWITCH_ACCOUNT:
                core.doSwitchAccount(activity);
                break;
            case JsBridgeKeys.ENTER_USER_CENTER:
                core.doEnterUserCenter(activity, gameInfo(params));
                break;
            case JsBridgeKeys.GET_CUSTOM_SERVICE:
                core.doGetCustomService(activity, gameInfo(params));
                break;
            case JsBridgeKeys.EXIT:
            // Same path as the back key in onBackPressed.
            case JsBridgeKeys.BACK_PRESS:
                exit(activity);
                break;
            case JsBridgeKeys.SHOW_EXIT_DIALOG:
                // Asks the game for its exit dialog directly, without going through
                // SdkCore.doExit.
                callback.onShowExitDialog();
                break;
            case JsBridgeKeys.GET_TP_UID:
                // 应答带回请求的角色数据，加上最近登录用户的OpenId
                if (user == null) {
                    answer(method, JsBridgeKeys.STATUS_FAILED, ResourceUtils.getString(activity, "super_error_not_login"));
                } else {
                    // put adds the key to the parsed request object itself, so any value the page
                    // sent under that key is overwritten.
                    answer(method, JsBridgeKeys.STATUS_OK, put(params, JsBridgeKeys.OPEN_ID, user.getOpenId()));
                }
                break;
            case JsBridgeKeys.TOAST:
                // A delay above 2000 ms gives a long toast: 2500 is long, while 2000 or a missing
                // delay (read as 0) is short.
                Toast.makeText(activity, params.optString(JsBridgeKeys.TOAST_TEXT),
                        params.optLong(JsBridgeKeys.DELAY) > SHORT_TOAST_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                break;
            case JsBridgeKeys.GET_SYS_INFO:
                answer(method, JsBridgeKeys.STATUS_OK, sysInfo());
                break;
            case JsBridgeKeys.GET_LOCATION:
                String tip = ResourceUtils.getString(activity, "super_permission_location_tip");
                // The same tip is used for all three prompt texts, and answerLocation runs with
                // the grant result.
                core.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, false, tip, tip, tip, new PermissionListener() {
                    @Override
                    public void onFinished(String permission, boolean granted) {
                        answerLocation(granted);
                    }
                });
                break;
            case JsBridgeKeys.SHARE:
                share(params);
                break;
            case JsBridgeKeys.CHANGE_LANGUAGE:
                // Only a successful change reloads the game, and either way no answer is sent.
                if (core.changeLanguage(activity, params.optInt(JsBridgeKeys.KEY_LANGUAGE))) {
                    callback.onReloadGame();
                }
                break;
            case JsBridgeKeys.QUERY_PRODUCT_LIST:
                // A missing or non-array list arrives as null.
                queryProducts(params.optJSONArray(JsBridgeKeys.PRODUCT_ID_LIST));
                break;
            case JsBridgeKeys.GOTO_REVIEW:
                // The final method string lets the anonymous listener answer under the name it was
                // called with.
                core.gotoReview(activity, new ReviewListener() {
                    @Override
                    public void onClickNextTime() {
                        answer(method, JsBridgeKeys.STATUS_CANCELED, "");
                    }

                    @Override
                    public void onGoToReview() {
                        answer(method, JsBridgeKeys.STATUS_OK, "");
                    }
                });
                break;
            case JsBridgeKeys.OPEN_COMMUNITY:
                CommunityInfo community = new CommunityInfo();
                community.setPlatform(params.optInt(JsBridgeKeys.PLATFORM));
                community.setUrl(params.optString(JsBridgeKeys.URL));
                core.openCommunity(activity, community);
                break;
            case JsBridgeKeys.FIRST_OPEN:
                // Unlike HAS_SWITCH_ACCOUNT, the flag is wrapped in an object under the FIRST_OPEN
                // key.
                answer(method, JsBridgeKeys.STATUS_OK, put(new JSONObject(), JsBridgeKeys.FIRST_OPEN, core.isFirstOpen(activity)));
                break;
            default:
                // Unknown methods get no answer, so a page waiting on one never hears back.
                Log.w(TAG, "unknown method: " + method);
        }
    }

    private void login() {
        if (callback != null) {
            // Notifies the game before the SDK login starts; skipped when no callback was set.
            callback.beforeLogin();
        }
        SdkCore.getInstance().login(activity, new LoginListener() {
            @Override
            public void onSuccess(UserInfo info) {
                // Kept for GET_TP_UID, which fails until a login succeeds.
                user = info;
                JSONObject json = new JSONObject();
                // Each login field is copied under its bridge key so the page can read it from
                // msg.
                put(json, JsBridgeKeys.OPEN_ID, info.getOpenId());
                put(json, JsBridgeKeys.TOKEN, info.getToken());
                put(json, JsBridgeKeys.SIGN, info.getSign());
                put(json, JsBridgeKeys.EXTEND, info.getExtra());
                put(json, JsBridgeKeys.AREA_ID, info.getAreaId());
                put(json, JsBridgeKeys.TIMESTAMP, info.getTimestamp());
                put(json, JsBridgeKeys.AGE, info.getAge());
                put(json, JsBridgeKeys.LOGIN_FIRST_OPEN, info.isFirstOpen());
                answer(JsBridgeKeys.LOGIN, JsBridgeKeys.STATUS_OK, json);
            }

            @Override
            public void onFailed(String message) {
                answer(JsBridgeKeys.LOGIN, JsBridgeKeys.STATUS_FAILED, message);
            }

            @Override
            public void onCancel() {
                answer(JsBridgeKeys.LOGIN, JsBridgeKeys.STATUS_CANCELED, "");
            }

            @Override
            public void onSwitchAccount() {
                // 换了账号，页面上的游戏状态作废，重新载入游戏
                user = null;
                // No LOGIN answer follows a switch, and with user cleared, GET_TP_UID fails until
                // the reloaded page logs in again.
                callback.onReloadGame();
            }
        });
    }

    private void pay(JSONObject params) {
        // Missing keys become empty strings through optString, so no text field of PayConfig is
        // null.
        PayConfig config = new PayConfig();
        config.setPrice(params.optString(JsBridgeKeys.BILL));
        config.setProductId(params.optString(JsBridgeKeys.PRODUCT_ID));
        config.setProductName(params.optString(JsBridgeKeys.PRODUCT_NAME));
        config.setCpOrder(params.optString(JsBridgeKeys.CUSTOM_INFO));
        config.setCurrency(params.optString(JsBridgeKeys.CURRENCY));
        config.setExtra(params.optString(JsBridgeKeys.EXTEND));
        config.setMark(params.optString(JsBridgeKeys.MARK));
        config.setGameInfo(gameInfo(params));
        // Each listener outcome becomes a PAY answer with OK, FAILED or CANCELED.
        SdkCore.getInstance().pay(activity, config, new PayListener() {
            @Override
            public void onSuccess(PayResult result) {
                JSONObject json = new JSONObject();
                // The success reply reuses the request keys, BILL and CUSTOM_INFO among them, so
                // the page can match it to its order.
                put(json, JsBridgeKeys.BILL, result.getPrice());
                put(json, JsBridgeKeys.CUSTOM_INFO, result.getCpOrder());
                put(json, JsBridgeKeys.PRODUCT_ID, result.getProductId());
                put(json, JsBridgeKeys.CURRENCY, result.getCurrency());
                put(json, JsBridgeKeys.MARK, result.getMark());
                answer(JsBridgeKeys.PAY, JsBridgeKeys.STATUS_OK, json);
            }

            @Override
            public void onFail(String message) {
                answer(JsBridgeKeys.PAY, JsBridgeKeys.STATUS_FAILED, message);
            }

            @Override
            public void onCancel() {
                answer(JsBridgeKeys.PAY, JsBridgeKeys.STATUS_CANCELED, "");
            }
        });
    }

    private void share(JSONObject params) {
        // Text and platform come from SHARE_TEXT and SHARE_PLATFORM, and missing numbers read as
        // 0.
        ShareConfig config = new ShareConfig();
        config.setTitle(params.optString(JsBridgeKeys.TITLE));
        config.setText(params.optString(JsBridgeKeys.SHARE_TEXT));
        config.setTag(params.optString(JsBridgeKeys.TAG));
        config.setImgUrl(params.optString(JsBridgeKeys.IMG_URL));
        config.setShareUrl(params.optString(JsBridgeKeys.SHARE_URL));
        config.setPlatform(params.optInt(JsBridgeKeys.SHARE_PLATFORM));
        config.setType(params.optInt(JsBridgeKeys.TYPE));
        SdkCore.getInstance().doShare(activity, config, new ShareListener() {
            @Override
            public void onSuccess() {
                answer(JsBridgeKeys.SHARE, JsBridgeKeys.STATUS_OK, "");
            }

            @Override
            public void onCancel() {
                answer(JsBridgeKeys.SHARE, JsBridgeKeys.STATUS_CANCELED, "");
            }

            @Override
            public void onFail(String message) {
                answer(JsBridgeKeys.SHARE, JsBridgeKeys.STATUS_FAILED, message);
            }
        });
    }

    private void queryProducts(JSONArray ids) {
        // null ids pass null to SdkCore, while an empty array passes an empty list, so the two
        // cases stay distinct.
        List<String> productIds = null;
        if (ids != null) {
            productIds = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                // optString turns entries that are not strings into text, so a numeric id 1001
                // becomes the string 1001.
                productIds.add(ids.optString(i));
            }
        }
        SdkCore.getInstance().doQueryProductList(activity, productIds, new ProductQueringListener() {
            @Override
            public void onQueryFinished(List<ProductInfo> list) {
                // 未初始化时为null
                if (list == null) {
                    answer(JsBridgeKeys.QUERY_PRODUCT_LIST, JsBridgeKeys.STATUS_FAILED, ResourceUtils.getString(activity, StringIds.ERROR_NOT_INIT));
                    return;
                }
                JSONArray products = new JSONArray();
                for (ProductInfo product : list) {
                    // Products keep SdkCore's order, and each is serialized by its own toJson.
                    products.put(product.toJson());
                }
                answer(JsBridgeKeys.QUERY_PRODUCT_LIST, JsBridgeKeys.STATUS_OK, products);
            }
        });
    }

    private void exit(Activity from) {
        SdkCore.getInstance().doExit(from, new ExitListener() {
            @Override
            public void onExit() {
                callback.onShowExitDialog();
            }
        });
    }

    private JSONObject sysInfo() {
        JSONObject json = new JSONObject();
        // Collects device, network, app, OS and display facts into one reply object.
        put(json, JsBridgeKeys.DEVICE_MODEL, Build.MODEL);
        put(json, JsBridgeKeys.DEVICE_ID, SdkPrefs.getUuid(activity));
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, reports NONE; otherwise the type name
        // is used, such as WIFI or MOBILE.
        put(json, JsBridgeKeys.NETWORK_TYPE, network == null || !network.isConnected() ? "NONE" : network.getTypeName());
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        put(json, JsBridgeKeys.MAC_ADDRESS, wifi.getConnectionInfo().getMacAddress());
        try {
            PackageInfo pkg = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            put(json, JsBridgeKeys.APP_VERSION_CODE, pkg.versionCode);
            put(json, JsBridgeKeys.APP_VERSION_NAME, pkg.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the lookup of the app's own package fails, and the version keys are
            // then left out.
            Log.e(TAG, e.toString());
        }
        put(json, JsBridgeKeys.OS_VERSION_NAME, Build.VERSION.RELEASE);
        put(json, JsBridgeKeys.OS_VERSION_CODE, Build.VERSION.SDK_INT);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Resolution is width x height in pixels, for example 1080x1920.
        put(json, JsBridgeKeys.RESOLUTION, metrics.widthPixels + "x" + metrics.heightPixels);
        put(json, JsBridgeKeys.LANGUAGE, SdkPrefs.getLanguage(activity));
        return json;
    }

    /** 取各定位来源中最新的已知位置 */
    private void answerLocation(boolean granted) {
        // A refused permission is answered as canceled, not as failed.
        if (!granted) {
            answer(JsBridgeKeys.GET_LOCATION, JsBridgeKeys.STATUS_CANCELED, "");
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        // Only enabled providers are checked. Of two fixes taken at 1000 ms and 5000 ms, the later
        // one wins.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        // When no provider has a cached fix, the answer is failed with a localized message.
        if (latest == null) {
            answer(JsBridgeKeys.GET_LOCATION, JsBridgeKeys.STATUS_FAILED, ResourceUtils.getString(activity, "super_error_location"));
            return;
        }
        JSONObject json = new JSONObject();
        put(json, JsBridgeKeys.LONGITUDE, latest.getLongitude());
        put(json, JsBridgeKeys.LATITUDE, latest.getLatitude());
        answer(JsBridgeKeys.GET_LOCATION, JsBridgeKeys.STATUS_OK, json);
    }

    private static GameInfo gameInfo(JSONObject params) {
        // Every field comes through optString, so a GameInfo is always returned, with empty
        // strings for keys the page left out.
        GameInfo info = new GameInfo();
        info.setServerId(params.optString(JsBridgeKeys.SERVER_ID));
        info.setServerName(params.optString(JsBridgeKeys.SERVER_NAME));
        info.setRoleId(params.optString(JsBridgeKeys.ROLE_ID));
        info.setRoleName(params.optString(JsBridgeKeys.ROLE_NAME));
        info.setRoleLevel(params.optString(JsBridgeKeys.ROLE_LEVEL));
        info.setVipLevel(params.optString(JsBridgeKeys.VIP_LEVEL));
        info.setProperties(params.optString(JsBridgeKeys.PROPERTIES));
        info.setCombatValue(params.optString(JsBridgeKeys.COMBAT_VALUE));
        info.setGameVersion(params.optString(JsBridgeKeys.GAME_VERSION));
        return info;
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            // A JSONException, for instance from a NaN or infinite number, is logged and the key
            // is left out. The same object is returned so calls can chain.
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, key + ": " + e.getMessage());
        }
        return json;
    }

    /** 应答页面：javascript:AND2Web("method", "{\"status\":0,\"msg\":...}") */
    private void answer(String method, int status, Object msg) {
        // Before initSDK there is no way to reach the page, so the reply is dropped.
        if (callback == null) {
            return;
        }
        JSONObject reply = put(put(new JSONObject(), JsBridgeKeys.STATUS, status), JsBridgeKeys.MSG, msg);
        // JSONObject.quote escapes quotes and backslashes, so the method and the reply JSON arrive
        // as JavaScript string literals, and the page must parse the second one.
        callback.onLoadUrl("javascript:" + JsBridgeKeys.AND2_WEB + "(" + JSONObject.quote(method) + ","
                + JSONObject.quote(reply.toString()) + ")");
    }
}
