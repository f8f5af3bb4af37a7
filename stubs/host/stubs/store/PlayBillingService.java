package stubs.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the device's Google Play billing service (in-app billing version 3), in this
 * process. install() makes it the service that the billing intent finds and binds. It sells the
 * products that addProduct lists and keeps what was bought until it is consumed. Its buy screen
 * answers "cancelled" (unpaid) unless a test calls setPaid(true); finishBuyScreen plays the screen's
 * part. It holds no signing key, so purchases carry an empty signature. What any install sold stays
 * on record (sold), for the account server stand-in to verify a purchase with.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_PACKAGE = "com.android.vending";
    /** The action of the intent that opens the buy screen. */
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

    private static final Map<String, String> SOLD = Collections.synchronizedMap(new HashMap<>());

    private final Application app;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private String buyingSku;
    private String buyingPayload;
    private String buyingPackage;
    private boolean paid;
    private int sequence;

    private PlayBillingService(Application app) {
        this.app = app;
    }

    /** Puts the service on the device: the billing intent resolves to it and binds it. */
    public static PlayBillingService install(Application app) {
        PlayBillingService service = new PlayBillingService(app);
        Intent intent = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PLAY_PACKAGE;
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PLAY_PACKAGE, info.serviceInfo.name), service);
        return service;
    }

    public synchronized void addProduct(String sku, String title, long priceMicros, String currency) throws JSONException {
        NumberFormat price = NumberFormat.getCurrencyInstance(Locale.US);
        price.setCurrency(Currency.getInstance(currency));
        price.setMinimumFractionDigits(Currency.getInstance(currency).getDefaultFractionDigits());
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                .put("price", price.format(priceMicros / 1e6)));
    }

    /** The purchase JSON that the service sold under purchaseToken, or null if it sold none. */
    public static String sold(String purchaseToken) {
        return SOLD.get(purchaseToken);
    }

    /** Only a test calls this: true makes the buy screen pay. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The product that the open buy screen sells, or null when none is open. */
    public synchronized JSONObject buying() {
        return buyingSku == null ? null : products.get(buyingSku);
    }

    /** The buy screen closes: it pays or is cancelled, and the activity that opened it gets the result. */
    public void finishBuyScreen(Activity activity) throws JSONException {
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        synchronized (this) {
            data.putExtra("RESPONSE_CODE", 1);
            if (paid && buyingSku != null) {
                sequence++;
                JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + sequence)
                        .put("packageName", buyingPackage).put("productId", buyingSku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", buyingPayload).put("purchaseToken", "token-" + sequence + "-" + buyingSku);
                owned.put(buyingSku, purchase);
                SOLD.put(purchase.getString("purchaseToken"), purchase.toString());
                data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
                resultCode = Activity.RESULT_OK;
            }
            buyingSku = null;
        }
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(4);
        }
        if (owned.containsKey(sku)) {
            return response(7);
        }
        buyingSku = sku;
        buyingPayload = developerPayload;
        buyingPackage = packageName;
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                new Intent(BUY_ACTION), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(0);
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add("");
        }
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<JSONObject> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
