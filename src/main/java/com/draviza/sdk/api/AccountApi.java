/*
 * Singleton client for the account, order and role endpoints. Each request goes through the shared
 * HttpClient to a URL from ApiUrls, and the JSON reply is turned into a callback. A reply counts
 * as a success only when its integer "code" field is 0, and a missing code counts as 1. The reason
 * text is read from "desc". Login and bind replies are parsed with parseUser and saved in
 * PaymentStore. bindAccount, createOrder, submitPayment and submitRoleInfo read that stored user
 * back for its token, so a login must succeed before they can send anything. loadClientConfig sets
 * the checkEnabled flag that submitRoleInfo reads later.
 */
package com.draviza.sdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.OpenType;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.api.model.SDKConfig;
import com.draviza.sdk.common.callback.OrderCallback;
import com.draviza.sdk.common.callback.VerifyCallback;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.util.InitUtils;
import com.draviza.sdk.util.LoadingDialogManager;
import com.draviza.sdk.util.PaymentStore;
import com.draviza.sdk.util.ResourceUtil;
import com.draviza.sdk.util.SdkInfoReporter;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.lib.network.HttpClient;
import com.draviza.sdk.lib.network.callback.JsonCallback;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    /**
     * Only a successful config load whose data has isCheck true sets this to true. Nothing in this
     * class resets it. submitRoleInfo reads it to decide whether to also report the role
     * parameters.
     */
    boolean checkEnabled = false;

    private AccountApi() {
    }

    /**
     * Returns the single instance held by SingletonHolder, which the JVM creates on first access
     * under its class-initialisation lock.
     */
    public static AccountApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Fetches the client configuration with a GET that has no parameters, then stores the fields
     * the SDK uses in PaymentStore. A transport error or a non-zero code leaves all stored values
     * as they were.
     */
    public void loadClientConfig(final Activity activity) {
        HttpClient.getInstance()
                .get(ApiUrls.getInstance().getConfigUrl(),
                        null,
                        new JsonCallback() {
                            @Override
                            public void onError(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                // A reply without a code defaults to 1, so it is treated as a
                                // failure and ignored.
                                int code = json.optInt("code", 1);
                                if (code == 0) {
                                    JSONObject data = null;
                                    try {
                                        data = json.getJSONObject("data");
                                        if (data == null) return;

                                        // The captcha stays enabled when the server omits
                                        // captchaEnable.
                                        PaymentStore.setCaptchaEnable(activity, data.optBoolean("captchaEnable", true));
                                        // Missing string fields become empty strings through
                                        // optString, and a missing windowEnable becomes false.
                                        SDKConfig sdkConfig = new SDKConfig();
                                        sdkConfig.setBhmtUrl(data.optString("bhmtUrl"));
                                        sdkConfig.setFbAppFansUrl(data.optString("fbAppFansUrl"));
                                        sdkConfig.setFbWebFansUrl(data.optString("fbWebFansUrl"));
                                        sdkConfig.setGameManualUrl(data.optString("gameManualUrl"));
                                        sdkConfig.setWindowEnable(data.optBoolean("windowEnable"));
                                        sdkConfig.setProtocolUrl(data.optString("protocolUrl", ""));
                                        sdkConfig.setPrivacyUrl(data.optString("privacyUrl", ""));
                                        PaymentStore.setFaqUrl(activity, data.optString("faqUrl"));
                                        PaymentStore.setSdkConfig(activity, sdkConfig);

                                        // This code only switches client logging on, never off, so
                                        // a later config without the flag leaves it enabled.
                                        if (data.optBoolean("isShowClientLog")) {
                                            Logger.setDebug(true);
                                            AppsFlyerLib.getInstance().setDebugLog(true);
                                            HttpClient.getInstance().enableLog();
                                        }
                                        // After this runs, every submitRoleInfo call also forwards
                                        // its role parameters to SdkInfoReporter.
                                        if (data.optBoolean("isCheck")) {
                                            checkEnabled = true;
                                            SdkInfoReporter.init(activity);
                                        }
                                        // Listeners of event 31 receive the same SDKConfig object
                                        // that was just saved.
                                        EventPublisher.instance().publish(31, activity, sdkConfig);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
    }

    /**
     * Logs in again with a known user. A password is sent only for DRAVIZA accounts.
     */
    public void loginWithUser(final Activity activity, final MAPIUser user,
                              final com.draviza.sdk.common.callback.AccountLoginCallback callback) {
        // getAccountLoginUrl and getLoginUrl both resolve to baseUrl + "/users/login", so this and
        // loginWithCredentials hit the same endpoint with different parameters.
        String url = ApiUrls.getInstance().getAccountLoginUrl();

        Map<String, String> param = new HashMap<>();
        param.put("openType", user.getOpenType());
        param.put("account", user.getAccount());

        if (OpenType.DRAVIZA.equals(user.getOpenType())) {
            param.put("password", user.getPassword());
        }

        HttpClient.getInstance().post(url, param, new JsonCallback() {
            @Override
            public void onError(int code, String msg) {
                // Transport errors are passed straight through with their code and message.
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                String desc = json.optString("desc");
                if (code == 0) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        MAPIUser loginUser = parseUser(jsonObject);
                        // The server response carries no password, so the one from the request
                        // user is copied back for DRAVIZA accounts.
                        if (OpenType.DRAVIZA.equals(loginUser.getOpenType())) {
                            loginUser.setPassword(user.getPassword());
                        }
                        // The merged user, with the password restored, replaces the stored user
                        // before the caller is told.
                        PaymentStore.setUser(activity, loginUser);
                        callback.onSuccess(loginUser);
                    }
                } else {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /**
     * Binds an account to the stored user and authenticates with that user's token. On success the
     * user in the reply replaces the stored one, and the caller gets back the same params map it
     * passed in.
     */
    public void bindAccount(final Activity activity, final Map<String, String> params,
                            final com.draviza.sdk.common.callback.BindAccountCallback callback) {
        MAPIUser user = PaymentStore.getUser(activity);
        // Without a stored user no request is sent. The caller gets 510004 with a localized text,
        // and the loading dialog is dismissed.
        if (user == null) {
            callback.onError(510004, activity.getString(ResourceUtil.getStringId(activity,
                    "bbg_tips_account_exception")));
            LoadingDialogManager.getInstance().dismiss();
            return;
        }
        String url = ApiUrls.getInstance().getAccountsUrl();
        HttpClient.getInstance().postWithToken(url, params, user.getToken(), new JsonCallback() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                String desc = json.optString("desc");
                if (code == 0) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        // This local variable shadows the outer user: it holds the freshly parsed
                        // reply, not the user whose token was sent.
                        MAPIUser user = parseUser(jsonObject);
                        PaymentStore.setUser(activity, user);
                        callback.onSuccess(params);
                    }
                } else {
                    // Code 510018 replaces the server text with a local "account exists" message.
                    // Code 2 and every other code pass desc through unchanged.
                    if (code == 2) {
                        callback.onError(code, desc);
                    } else if (code == 510018) {
                        callback.onError(code, activity.getString(ResourceUtil.getStringId(activity,
                                "bbg_tips_account_exist")));
                    } else {
                        callback.onError(code, desc);
                    }
                }
            }
        });
    }

    /**
     * Creates an order from the caller's params using the stored user's token. On success the
     * callback gets the server's orderNum as a string.
     */
    public void createOrder(final Activity activity, final Map<String, String> params,
                            final OrderCallback callback) {
        MAPIUser user = PaymentStore.getUser(activity);
        // A missing stored user ends the call early with 510004. Unlike bindAccount, this path
        // does not dismiss the loading dialog.
        if (user == null) {
            callback.onError(510004, activity.getString(ResourceUtil.getStringId(activity,
                    "bbg_tips_account_exception")));
            return;
        }
        String url = ApiUrls.getInstance().getOrdersUrl();
        HttpClient.getInstance().postWithToken(url, params, user.getToken(), new JsonCallback() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                String desc = json.optString("desc");

                if (code == 0) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        // optString yields an empty string when orderNum is absent from data.
                        String orderNum = jsonObject.optString("orderNum");
                        callback.onSuccess(orderNum);
                    }
                } else {
                    // Code 510008 gets a fixed text instead of desc. Code 110013 gets "110013:"
                    // followed by the localized account-exception text, delivered both to the
                    // callback and in a long toast.
                    if (code == 510008) {
                        callback.onError(code, "創建訂單失敗");
                    } else if (code == 110013) {
                        callback.onError(110013, "110013" + ":" + activity.getString(ResourceUtil.getStringId
                                (activity, "bbg_tips_account_exception")));
                        // runOnUiThread makes the toast show on the main thread, whichever thread
                        // delivers this reply.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "110013" + ":" + activity.getString(ResourceUtil.getStringId
                                        (activity, "bbg_tips_account_exception")), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        callback.onError(code, desc);
                    }
                }
            }
        });
    }

    /**
     * Posts payment params for an existing order. On success it records the returned orderNum as
     * verified in PaymentStore and then passes it to the caller.
     */
    public void submitPayment(final Activity activity, String orderId,
                              Map<String, String> params,
                              final VerifyCallback callback) {
        MAPIUser user = PaymentStore.getUser(activity);
        if (user == null) {
            callback.onError(510004, activity.getString(ResourceUtil.getStringId(activity,
                    "bbg_tips_account_exception")));
            return;
        }
        // The order id goes between the detail URL and "/payments". For example, orderId "A1"
        // gives baseUrl + "/orders/A1/payments".
        String url = ApiUrls.getInstance().getOrderDetailUrl() + orderId + "/payments";

        HttpClient.getInstance().postWithToken(url, params, user.getToken(), new JsonCallback() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                String desc = json.optString("desc");
                if (code == 0) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        String orderNum = jsonObject.optString("orderNum");
                        // The order is recorded before onSuccess, so it is already marked when the
                        // caller reacts.
                        PaymentStore.addVerifiedOrder(activity, orderNum);
                        callback.onSuccess(orderNum);
                    }
                } else {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /**
     * Reports the player's role without a callback. It returns at once, without saving or sending
     * anything, when no user is stored.
     */
    public void submitRoleInfo(final Activity activity, String roleId, String roleName,
                               String zoneId, String zoneName, String roleLevel) {
        MAPIUser user = PaymentStore.getUser(activity);
        if (user == null) return;

        // The request renames the fields for the server: zoneId becomes serverId, zoneName becomes
        // serverName and roleLevel becomes level. The device model and serial are added.
        final HashMap<String, String> params = new HashMap<>();
        params.put("level", roleLevel);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", zoneId);
        params.put("serverName", zoneName);
        params.put("model", InitUtils.getModel());
        params.put("serial", InitUtils.getSerial());

        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setZoneId(zoneId);
        roleInfo.setZoneName(zoneName);
        roleInfo.setRoleLevel(roleLevel);
        // The role is saved locally before the request is sent, so it is kept even if the upload
        // fails.
        PaymentStore.setRoleInfo(activity, roleInfo);

        String url = ApiUrls.getInstance().getRolesUrl();
        HttpClient.getInstance().postWithToken(url, params, user.getToken(), new JsonCallback() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                if (code == 0) {
                    try {
                        // getJSONObject throws when "data" is absent, and the catch below absorbs
                        // the exception.
                        JSONObject jsonObject = json.getJSONObject("data");
                        // When isCreate is true, af_create_role is logged to AppsFlyer, Facebook
                        // and Firebase and also published as event 83.
                        if (jsonObject.optBoolean("isCreate")) { //上報AppsFlyer
                            AppsFlyerLib.getInstance().trackEvent(activity, "af_create_role", null);
                            //facebook
                            AppEventsLogger.newLogger(activity).logEvent("af_create_role", null);
                            //firebase
                            FirebaseAnalytics.getInstance(activity).logEvent("af_create_role", null);
                            EventPublisher.instance().publish(83, activity.getBaseContext(), "af_create_role", "");

                        }
                        Logger.log("submit roleInfo success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // This runs right after the request is sent, without waiting for its reply, and only once
        // a config load has set checkEnabled.
        if (checkEnabled) {
            SdkInfoReporter.report(params);
        }
    }

    /**
     * Creates an account from the login params and is called only by loginWithCredentials. On
     * success it logs a completed registration to AppsFlyer, Facebook and Firebase, tagged with
     * the openType from params, and then hands back the same params map.
     */
    private void register(final Activity activity, final Map<String, String> params,
                          final com.draviza.sdk.common.callback.RegisterResultCallback callback) {
        String url = ApiUrls.getInstance().getRegisterUrl();
        HttpClient.getInstance().post(url, params, new JsonCallback() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                String desc = json.optString("desc");

                if (code == 0) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        //AF
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        // A missing openType is sent to AppsFlyer and Facebook as an empty string.
                        // The event 83 publish gets the raw value, which may be null.
                        eventValue.put("from", params.get("openType") == null ? "" : params.get("openType"));
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", eventValue);

                        //facebook
                        Bundle eventData = new Bundle();
                        eventData.putString("from", params.get("openType") == null ? "" : params.get("openType"));
                        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_registration",
                                eventData);
                        //firebase
                        FirebaseAnalytics.getInstance(activity).logEvent("sign_up", eventData);
                        EventPublisher.instance().publish(83, activity.getBaseContext(), "af_complete_registration", params.get("openType"));

                        callback.onSuccess(params);
                    }
                } else {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /**
     * Logs in with the caller's params and stores the parsed user. An unknown account (code
     * 510004) triggers register, followed by another call to this method.
     */
    public void loginWithCredentials(final Activity activity, final Map<String, String> params,
                                     final com.draviza.sdk.common.callback.CredentialLoginCallback callback) {
        String url = ApiUrls.getInstance().getLoginUrl();

        HttpClient.getInstance().post(url, params, new JsonCallback() {
            @Override
            public void onError(int code, String msg) {
                // Only the transport-error path dismisses the loading dialog in this method.
                // Reply-level errors do not dismiss it here.
                LoadingDialogManager.getInstance().dismiss();
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int code = json.optInt("code", 1);
                String desc = json.optString("desc");
                Logger.log("code=" + code + ", desc=" + desc);
                if (code == 0) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        MAPIUser user = parseUser(jsonObject);
                        PaymentStore.setUser(activity, user);
                        callback.onSuccess(user);
                    } else {
                        // Code 0 without a data object is reported to the caller as an error with
                        // code 0.
                        callback.onError(code, desc);
                    }
                } else {
                    if (code == 2) {
                        callback.onError(code, desc);
                    } else if (code == 510004) {
                        // auto register, then login again
                        register(activity, params, new com.draviza.sdk.common.callback.RegisterResultCallback() {
                            @Override
                            public void onSuccess(Map<String, String> params) {
                                // The retry passes the map that register returns, which is the
                                // same params object it was given.
                                loginWithCredentials(activity, params, callback);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                callback.onError(code, msg);
                            }
                        });
                    } else {
                        callback.onError(code, desc);
                    }
                }
            }
        });
    }

    /**
     * Builds an MAPIUser from the data object of a login or bind reply. As a side effect it sets
     * the AppsFlyer customer user id and a Crashlytics "openType" string. It does not store the
     * user itself.
     */
    public MAPIUser parseUser(JSONObject data) {
        String token = data.optString("accessToken");
        String refreshToken = data.optString("refreshToken");
        String openType = data.optString("openType");
        String id = data.optString("id");
        // isCreate defaults to 1 when the field is absent.
        int isCreate = data.optInt("isCreate", 1);
        String userName = data.optString("account");
        // email, mobile, nickName and uid default to empty strings, and the other string fields
        // also become empty through optString.
        String email = data.optString("email", "");
        // gameId is read as an int and widened to long, and a missing value gives 0.
        long gameId = data.optInt("gameId");
        String mobile = data.optString("mobile", "");
        String nickName = data.optString("nickName", "");
        String uid = data.optString("uid", "");

        // appsflyerId存放userId
        AppsFlyerLib.getInstance().setCustomerUserId(id);
        //取id
        Crashlytics.Y(id);
        //取該使用者的openType
        Crashlytics.setString("openType", openType);

        MAPIUser user = new MAPIUser();
        user.setToken(token);
        user.setRefreshToken(refreshToken);
        user.setOpenType(openType);
        user.setId(id);
        user.setIsCreate(isCreate);
        user.setEmail(email);
        user.setAccount(userName);
        user.setGameId(gameId);
        user.setMobile(mobile);
        user.setNickName(nickName);
        user.setUid(uid);

        // For DRAVIZA accounts the account name overrides any nickName sent by the server.
        if (OpenType.DRAVIZA.equals(openType)) {
            user.setNickName(userName);
        }

        return user;
    }

    private static class SingletonHolder {
        private static final AccountApi instance = new AccountApi();
    }
}
