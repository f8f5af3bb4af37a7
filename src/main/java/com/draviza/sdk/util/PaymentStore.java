/*
 * Every value lives in one private preferences file named draviza_sdk. Objects are stored as Gson
 * JSON strings under fixed keys and read back as null when absent. The pending list is read,
 * changed and rewritten as a whole inside synchronized methods, so concurrent saves and removals
 * do not overwrite each other's changes. Verified order numbers are kept apart from it, as a
 * string set.
 */
package com.draviza.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.api.model.SDKConfig;
import com.draviza.sdk.pay.PaymentResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The SDK's saved state (shared preferences): the logged-in user, the last role, the client
 * config, the payments still waiting for verification and the orders the server has verified.
 */
public class PaymentStore {
    private static final Gson GSON = new Gson();
    private static final String USER = "user";
    private static final String ROLE = "roleInfo";
    private static final String PENDING = "pendingPayments";
    private static final String VERIFIED = "verifiedOrders";

    /**
     * Going through the application context means an Activity and the Application both reach the
     * same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("draviza_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never written; type may be a generic list type built with
     * TypeToken.
     */
    private static <T> T read(Context context, String key, Type type) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    /**
     * apply() writes to disk in the background but updates the in-memory values at once, so a read
     * right after sees the new value.
     */
    private static void write(Context context, String key, Object value) {
        prefs(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    public static void setCaptchaEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("captchaEnable", enable).apply();
    }

    public static void setFaqUrl(Context context, String url) {
        prefs(context).edit().putString("faqUrl", url).apply();
    }

    /** The customer service page of the client config, or null before it is loaded. */
    public static String getFaqUrl(Context context) {
        return prefs(context).getString("faqUrl", null);
    }

    public static void setSdkConfig(Context context, SDKConfig config) {
        write(context, "sdkConfig", config);
    }

    /** The logged-in user, or null before the first login. */
    public static MAPIUser getUser(Context context) {
        return read(context, USER, MAPIUser.class);
    }

    public static void setUser(Context context, MAPIUser user) {
        write(context, USER, user);
    }

    /** The last reported role, or null before the first report. */
    public static RoleInfo getRoleInfo(Context context) {
        return read(context, ROLE, RoleInfo.class);
    }

    public static void setRoleInfo(Context context, RoleInfo roleInfo) {
        write(context, ROLE, roleInfo);
    }

    /**
     * Never returns null: a missing key gives a new empty list. Each call deserializes a fresh
     * list, so changes to it are not stored until written back.
     */
    public static synchronized ArrayList<PaymentResult> getPendingPayments(Context context) {
        ArrayList<PaymentResult> list = read(context, PENDING, new TypeToken<ArrayList<PaymentResult>>() {
        }.getType());
        return list == null ? new ArrayList<PaymentResult>() : list;
    }

    /** Keeps one pending payment per order number; a newer one replaces the older. */
    public static synchronized void savePendingPayment(Context context, PaymentResult payment) {
        // Removing before appending moves a resaved order to the end; with A and B pending, saving
        // A again leaves B, A'.
        ArrayList<PaymentResult> list = getPendingPayments(context);
        removeOrder(list, payment.getOrderNum());
        list.add(payment);
        write(context, PENDING, list);
    }

    public static synchronized void removePendingPayment(Context context, PaymentResult payment) {
        ArrayList<PaymentResult> list = getPendingPayments(context);
        removeOrder(list, payment.getOrderNum());
        write(context, PENDING, list);
    }

    /**
     * Walks backward so that removing at i does not shift the indexes still to check. Every entry
     * with the number goes, and Objects.equals lets a null number match entries whose number is
     * null.
     */
    private static void removeOrder(ArrayList<PaymentResult> list, String orderNum) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (Objects.equals(orderNum, list.get(i).getOrderNum())) {
                list.remove(i);
            }
        }
    }

    /** Records an order whose payment the server has verified. */
    public static synchronized void addVerifiedOrder(Context context, String orderNum) {
        // Copies the set before adding, because the set that getStringSet returns must not be
        // modified and putting back the same instance may not be stored.
        Set<String> orders = new HashSet<>(prefs(context).getStringSet(VERIFIED, new HashSet<String>()));
        orders.add(orderNum);
        prefs(context).edit().putStringSet(VERIFIED, orders).apply();
    }

    /**
     * False for an order never recorded, including before any set has been saved.
     */
    public static boolean isOrderVerified(Context context, String orderNum) {
        return prefs(context).getStringSet(VERIFIED, new HashSet<String>()).contains(orderNum);
    }

    /**
     * Checks only the verified set, not the pending payments.
     */
    public static boolean containsOrder(Context context, String orderNum) {
        return isOrderVerified(context, orderNum);
    }
}
