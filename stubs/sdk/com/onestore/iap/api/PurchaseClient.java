// STAND-IN for ONE store IAP SDK v17's PurchaseClient: the calls IapOneStorePayActivity makes,
// against a ONE store kept in memory. The store sells the products that addProduct lists and keeps
// what was bought until it is consumed. Its payment screen answers "cancelled" (unpaid) unless a test
// calls setPaid(true); the screen's answer comes straight to the listener, so handleLoginData and
// handlePurchaseData never find a result of theirs. After setNeedsUpdate(true) the store app must be
// updated first: isBillingSupportedAsync answers onErrorNeedUpdateException. Listeners are called on
// the main thread. Each purchase it made stays on record (purchaseData), for the account server
// stand-in to verify one with.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    private static final Map<String, ProductDetail> PRODUCTS = new LinkedHashMap<>();
    private static final List<PurchaseData> OWNED = new ArrayList<>();
    private static final Map<String, String> MADE = new HashMap<>();
    private static boolean paid;
    private static boolean needsUpdate;
    private static int sequence;

    private final String packageName;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    /** Puts a one-time product on sale in the stand-in store. */
    public static synchronized void addProduct(String productId, String title, String price) {
        PRODUCTS.put(productId, new ProductDetail(productId, IapEnum.ProductType.IN_APP.getType(), title, price));
    }

    /** The purchase data of the purchase that the store made as purchaseId, or null if it made none. */
    public static synchronized String purchaseData(String purchaseId) {
        return MADE.get(purchaseId);
    }

    /** Only a test calls this: true makes the payment screen pay. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Only a test calls this: true makes the store app one that must be updated before billing. */
    public static synchronized void setNeedsUpdate(boolean outdated) {
        needsUpdate = outdated;
    }

    public void connect(final ServiceConnectionListener listener) {
        main.post(listener::onConnected);
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        synchronized (PurchaseClient.class) {
            main.post(needsUpdate ? listener::onErrorNeedUpdateException : listener::onSuccess);
        }
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> owned = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : OWNED) {
                if (purchase.getPackageName().equals(packageName)
                        && PRODUCTS.get(purchase.getProductId()).getType().equals(productType)) {
                    owned.add(purchase);
                }
            }
        }
        main.post(() -> listener.onSuccess(owned, productType));
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType,
                                   final QueryProductsListener listener) {
        final List<ProductDetail> products = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (String id : productIds) {
                ProductDetail product = PRODUCTS.get(id);
                if (product != null && product.getType().equals(productType)) {
                    products.add(product);
                }
            }
        }
        main.post(() -> listener.onSuccess(products));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        PurchaseData purchase = null;
        IapResult failure = IapResult.RESULT_ITEM_UNAVAILABLE;
        synchronized (PurchaseClient.class) {
            if (PRODUCTS.containsKey(productId)) {
                failure = IapResult.RESULT_USER_CANCELED;
                if (paid) {
                    sequence++;
                    purchase = new PurchaseData("ONESTORE" + sequence, "P" + System.currentTimeMillis() + sequence,
                            packageName, productId, developerPayload);
                    OWNED.add(purchase);
                    MADE.put(purchase.getPurchaseId(), purchase.getPurchaseData());
                }
            }
        }
        final PurchaseData bought = purchase;
        final IapResult result = failure;
        main.post(() -> {
            if (bought != null) {
                listener.onSuccess(bought);
            } else {
                listener.onError(result);
            }
        });
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        final boolean consumed;
        synchronized (PurchaseClient.class) {
            consumed = OWNED.remove(purchaseData);
        }
        main.post(() -> {
            if (consumed) {
                listener.onSuccess(purchaseData);
            } else {
                listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
            }
        });
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, final LoginFlowListener listener) {
        main.post(listener::onSuccess);
    }

    public boolean handleLoginData(Intent data) {
        return false;
    }

    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public void terminate() {
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
    }
}
