/*
 * Wraps the Play billing service for one-time products: startSetup binds and checks support, and
 * after that billing() hands the bound service to inventory queries, the buy flow and consumption.
 * startAsync and endAsync guard one operation name, so only one of queryInventoryAsync,
 * launchPurchaseFlow and consumeAsync can run at a time. The purchase flow holds that guard from
 * launch until handleActivityResult receives the matching request code. Worker threads make the
 * blocking service calls and post their results to the main handler.
 */
package com.draviza.sdk.pay.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.draviza.sdk.pay.onestore.PurchaseSecurity;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3, one-time products): binds to the Play billing service,
 * checks support, reads owned purchases and product details, opens the buy screen, reads its result
 * and consumes purchases. One asynchronous operation runs at a time; listeners are called on the
 * main thread. With a public key, purchase signatures are checked here too (SHA1withRSA); without
 * one, the server alone verifies purchases.
 */
public class IabHelper {
    /**
     * Play's own response numbers, here 0 and 3, stay as they are, while the helper's failures use
     * -1001 to -1007, so the two ranges never collide.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final String[] BILLING_RESPONSES = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item not owned"};
    /**
     * Indexed by -1001 minus the helper code, so -1001 maps to index 0 and -1007 to index 6; this
     * order must match the constants above.
     */
    private static final String[] HELPER_RESPONSES = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token"};
    /**
     * Version 3 and the "inapp" type go with every service call, so only one-time products are
     * queried, bought and consumed.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * startAsync throws this when another operation still holds the guard, and the caller's
     * listener is then never called.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Volatile because worker threads read it through billing(), while the main thread sets it on
     * connect and clears it on disconnect.
     */
    private volatile IInAppBillingService service;
    /**
     * Names the running async operation and is null when idle; it is read and written only inside
     * the synchronized startAsync and endAsync.
     */
    private String asyncOperation;
    /**
     * Set only when the buy screen is launched; handleActivityResult compares against it to claim
     * the result.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept instead of the given one, so the helper does not hold on
        // to a caller's activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Maps a code to text: 0 to 8 from Play's table, -1001 down to -1007 from the helper's table,
     * and any other code as the number plus ":Unknown"; for example, -1005 gives index 4, "User
     * cancelled", and 42 gives "42:Unknown".
     */
    public static String getResponseDescription(int code) {
        if (code >= 0 && code < BILLING_RESPONSES.length) {
            return BILLING_RESPONSES[code];
        }
        if (code <= IABHELPER_REMOTE_EXCEPTION && code > IABHELPER_REMOTE_EXCEPTION - HELPER_RESPONSES.length) {
            return HELPER_RESPONSES[IABHELPER_REMOTE_EXCEPTION - code];
        }
        return code + ":Unknown";
    }

    /** Binds to the Play billing service; the result is 3 (billing unavailable) without one. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Resolving the service first lets a device without it report billing unavailable without
        // attempting a bind.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Defaults to 3, so a binder that converts to null reports billing unavailable
                // instead of success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Runs with the service callbacks on the main thread, and only response 0 counts
                // as a successful setup.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, billing() throws with code 3 until the service connects
                // again.
                service = null;
            }
        };
        // When binding succeeds, the listener is called later from onServiceConnected; only an
        // unresolved service or a failed bind calls it here, synchronously.
        if (services == null || services.isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before the thread starts if another operation is running, so only the thread
        // below releases this guard.
        startAsync("refresh inventory");
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = null;
            try {
                inventory = queryInventory(false, null, null);
            } catch (IabException e) {
                result = e.getResult();
            }
            // The guard is released before the post, so the listener can start the next operation,
            // such as a consume, from inside its callback.
            endAsync();
            final IabResult finalResult = result;
            final Inventory finalInventory = inventory;
            mainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
        }).start();
    }

    /**
     * The owned one-time products and, if asked, the details of these and of moreItemSkus.
     * Subscriptions are not sold here, so moreSubsSkus is not queried. Purchases whose signature
     * does not verify are left out.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        // Fails with code 3 at once when setup has not connected.
        IInAppBillingService billing = billing();
        Inventory inventory = new Inventory();
        try {
            String continuation = null;
            // Play returns owned purchases in pages, and each page's continuation token fetches
            // the next page until the token is empty or null.
            do {
                Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
                ArrayList<String> data = check(owned, "INAPP_PURCHASE_DATA_LIST", "querying owned items");
                ArrayList<String> signatures = check(owned, "INAPP_DATA_SIGNATURE_LIST", "querying owned items");
                // The data and signature lists are read by the same index, and a purchase that
                // fails verified is skipped instead of failing the whole query.
                for (int i = 0; i < data.size(); i++) {
                    if (verified(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    }
                }
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuation));

            // Owned products come first, then any extra SKUs not already present, so no SKU is
            // asked for twice; for example, owned [a] plus more [a, b] gives [a, b].
            ArrayList<String> skus = new ArrayList<>(inventory.getAllOwnedSkus());
            if (moreItemSkus != null) {
                for (String sku : moreItemSkus) {
                    if (!skus.contains(sku)) {
                        skus.add(sku);
                    }
                }
            }
            if (querySkuDetails && !skus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                for (String json : check(details, "DETAILS_LIST", "querying prices of items")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            // Purchase or details JSON that fails to parse becomes code -1002.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Opens Play's buy screen for sku; extraData comes back as the purchase's developer payload.
     * The activity must hand its result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // After a successful launch the guard stays set, and handleActivityResult releases it when
        // the result comes back.
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = billing().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The request code and listener are stored before the screen opens, so the result
                // that arrives can be matched to this flow.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IabException e) {
            failure = e.getResult();
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later activity result with the same request code is not taken as
            // this purchase.
            purchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path releases the guard and calls the listener synchronously on the
        // caller's thread with a null purchase.
        endAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Reads the buy screen's result; false when the result is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Results for other request codes, or arriving when no purchase flow is pending, are left
        // to the activity and do not touch the guard.
        if (listener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        // Clearing the listener first makes a second delivery of the same result return false.
        purchaseListener = null;
        endAsync();
        IabResult result;
        Purchase purchase = null;
        // With no result intent the response is -1002; otherwise a missing RESPONSE_CODE counts as
        // OK, as responseCode decides.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        // Worked cases: RESULT_OK with response 0 and valid data gives 0 and a Purchase; RESULT_OK
        // with response 7 gives 7, "Problem purchasing item."; RESULT_CANCELED gives -1005; any
        // other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // Missing purchase data, or a signature that fails verification when a key is set,
                // gives -1003 and no purchase.
                if (json == null || !verified(json, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase data or signature not valid.");
                } else {
                    purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            try {
                consume(purchase);
            } catch (IabException e) {
                result = e.getResult();
            }
            endAsync();
            final IabResult finalResult = result;
            mainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    private void consume(Purchase purchase) throws IabException {
        // A purchase without a token fails with -1007 before any service call is made.
        if (TextUtils.isEmpty(purchase.getToken())) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = billing().consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            // Any non-zero Play code, such as 8 for an item not owned, becomes the exception's
            // code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    private IInAppBillingService billing() throws IabException {
        // Read once into a local, so a disconnect between the check and the use cannot return
        // null.
        IInAppBillingService billing = service;
        if (billing == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
        }
        return billing;
    }

    /**
     * The response code is checked before the list, so a Play error code takes precedence over a
     * missing list, which gives -1002.
     */
    private ArrayList<String> check(Bundle bundle, String key, String what) throws IabException {
        int response = responseCode(bundle);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (" + what + ").");
        }
        ArrayList<String> list = bundle.getStringArrayList(key);
        if (list == null) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from " + what + " lacks " + key);
        }
        return list;
    }

    private static int responseCode(Bundle bundle) {
        // A null bundle or a missing code counts as 0, a Number gives its int value, and any other
        // type gives -1002; for example, an Integer 7 gives 7 and a String "7" gives -1002.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : code == null
                ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE;
    }

    private boolean verified(String data, String signature) {
        // A null key skips the check, so every purchase is accepted here.
        return publicKey == null || PurchaseSecurity.verify("SHA1withRSA", publicKey, data, signature);
    }

    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        // Rejects a second operation, naming both it and the running one in the exception message.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        if (debugLogging) {
            Log.d("IabHelper", "Starting async operation: " + operation);
        }
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }
}
