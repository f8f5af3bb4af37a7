/*
 * Runs one Google Play in-app purchase for the product in the intent's "sdk_params" and reports
 * the outcome through EventPublisher. After resending stored pending results and checking required
 * parameters, it sets up IabHelper, registers a purchases-changed receiver and queries inventory.
 * An already owned copy of the product goes straight to server verification; otherwise createOrder
 * reads the price, gets an order number from AccountApi and opens the buy screen. A verified
 * purchase is consumed, and consumption success publishes event 7. Most failures dismiss the
 * loading dialog, publish event 8 with a status code and close the screen.
 */
package com.draviza.sdk.pay.google;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.common.callback.OrderCallback;
import com.draviza.sdk.common.callback.VerifyCallback;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.util.DateUtil;
import com.draviza.sdk.util.LoadingDialogManager;
import com.draviza.sdk.util.PaymentStore;
import com.draviza.sdk.util.ResourceUtil;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.PaymentResult;
import com.draviza.sdk.service.DraviZaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GOOGLE PAY ACTIVITY
 *
 */

public class GooglePayActivity extends FragmentActivity {

    /**
     * Request code for the buy screen; onActivityResult forwards only results with this code to
     * IabHelper, and setupBilling also reuses it as the status code when billing is unavailable.
     */
    public static final int RC_PURCHASE = 10001;
    private String notifyUrl;
    private String productId;
    /**
     * Server order number set by the createOrder callback; it is passed to the purchase flow and
     * copied into cancel extras in onActivityResult, where it is still null if no order was
     * created.
     */
    private String orderNum;
    private String payWay;
    private String productName;
    /**
     * Value of callback_info, sent to the server as "attach" when the order is created.
     */
    private String callbackInfo;
    private String roleId, roleName, zoneId, zoneName, cpOrderNum;
    /**
     * When true a bought purchase is verified with the server before consumption; when false
     * purchaseListener consumes it directly.
     */
    private boolean autoVerify = true;
    /**
     * Set only after pay_way, cp_order_id and product_id are all non-empty; purchase and inventory
     * handling act on a purchase only when it is true.
     */
    private boolean paramsReady;

    /**
     * Created in setupBilling only when pay_way is "google"; several callbacks check it for null
     * before use.
     */
    IabHelper iabHelper;
    /**
     * Registered from a successful billing setup until the screen is destroyed, so that a purchase
     * that arrives meanwhile is handled as an owned one.
     */
    private IabBroadcastReceiver purchasesUpdatedReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the parameters are checked, so stored pending results are resent to
        // DraviZaService even when this launch then fails.
        resumePendingPayments();
        Intent intent = getIntent();
        // A missing extra reports status 50001 through failWithMessage and closes the screen.
        SDKParams params = (SDKParams) intent.getSerializableExtra("sdk_params");
        if (params != null) {
            handleParams(params);
        } else {
            failWithMessage("sdkParams can't be null");
        }
    }

    private void handleParams(SDKParams params) {
        // The three required values are checked in this order, so only the first empty one is
        // reported; each empty check publishes a failure and closes the screen.
        payWay = params.get("pay_way", "");
        String cpOrderId = params.get("cp_order_id", "");
        String productId = params.get("product_id", "");
        if ("".equals(payWay)) {
            Logger.log("SDKParamKey.PAY_WAY can't be null");
            failWithMessage("SDKParamKey.PAY_WAY can't be null");
            finish();
            return;
        }
        if ("".equals(cpOrderId)) {
            Logger.log("SDKParamKey.CP_ORDER_ID can't be null");
            failWithMessage("SDKParamKey.CP_ORDER_ID can't be null");
            finish();
            return;
        }
        if ("".equals(productId)) {
            Logger.log("SDKParamKey.PRODUCT_ID can't be null");
            failWithMessage("SDKParamKey.PRODUCT_ID can't be null");
            finish();
            return;
        }
        // Optional values default to an empty string, which createOrder uses to decide whether to
        // send the passed role data.
        notifyUrl = params.get("notify_url", "");
        callbackInfo = params.get("callback_info", "");
        productName = params.get("product_name", "");
        roleId = params.get("role_id", "");
        roleName = params.get("role_name", "");
        zoneId = params.get("zone_id", "");
        zoneName = params.get("zone_name", "");

        this.cpOrderNum = cpOrderId;
        this.productId = productId;
        paramsReady = true;
        // Billing is set up only when pay_way is exactly "google".
        if (payWay.equals("google")) {
            setupBilling();
        }
    }

    /**
     * Called from inventoryListener when the product is not owned. It asks Play for the product's
     * details synchronously, builds the order map and sends it to AccountApi; a non-empty order
     * number then opens the buy screen, while a null or empty one fails with status 510024.
     */
    private void createOrder() {
        LoadingDialogManager.getInstance().show(this, getString(R.string.bbg_tips_order_creating));
        double price = 0;
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        try {
            // Details for this one product only; a query exception and a missing entry both end
            // with the same billing error.
            Inventory inventory = iabHelper.queryInventory(true, skuList, null);
            SkuDetails skuDetails = inventory.getSkuDetails(productId);
            if (skuDetails == null) {
                finishWithBillingError("query skuDetails error");
                return;
            }
            HashMap<String, String> orderData = new HashMap<>();
            orderData.put("attach", callbackInfo);
            orderData.put("cpOrderNum", cpOrderNum);
            orderData.put("notifyUrl", notifyUrl);
            orderData.put("productId", productId);
            orderData.put("productType", "inapp");
            orderData.put("outCreateTime", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            orderData.put("payCurrency", skuDetails.getPriceCurrencyCode());
            // Play gives the price in micros, so 1990000 becomes 1.99 and is sent as "1.99";
            // 990000 becomes "0.99".
            price = skuDetails.getPriceAmountMicros();
            price = price / 1000000;
            orderData.put("payMoney", String.valueOf(price));
            // The passed role and server are sent only when both role_id and zone_id are
            // non-empty; otherwise the stored RoleInfo is used, and with none stored no role
            // fields are sent.
            if (!"".equals(roleId) && !"".equals(zoneId)) {
                orderData.put("roleId", roleId);
                orderData.put("roleName", roleName);
                orderData.put("serverId", zoneId);
                orderData.put("serverName", zoneName);
            } else {
                RoleInfo roleInfo = PaymentStore.getRoleInfo(this);
                if (roleInfo != null) {
                    orderData.put("roleId", roleInfo.getRoleId());
                    orderData.put("roleName", roleInfo.getRoleName());
                    orderData.put("serverId", roleInfo.getZoneId());
                    orderData.put("serverName", roleInfo.getZoneName());
                }
            }

            AccountApi.getInstance().createOrder(this, orderData, new OrderCallback() {
                @Override
                public void onSuccess(String orderNum) {
                    GooglePayActivity.this.orderNum = orderNum;
                    if (GooglePayActivity.this.orderNum != null && !"".equals(GooglePayActivity.this.orderNum)) {
                        launchPurchaseFlow();
                    } else {
                        finishWithError(510024, "Create Order Exception");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    finishWithError(code, message);
                }
            });
        } catch (IabException e) {
            e.printStackTrace();
            finishWithBillingError("query skuDetails error");
        }

    }

    /**
     * Setup failure ends the screen; on success the receiver is registered before the asynchronous
     * inventory query, so a purchase change during the rest of the flow triggers a requery.
     */
    private void setupBilling() {
        iabHelper = new IabHelper(this, null);
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.log("Setup finished. result:" + result);

                if (!result.isSuccess()) {
                    // 3: billing unavailable
                    if (result.getResponse() == 3) {
                        int notificationTicker = ResourceUtil.getStringResId(GooglePayActivity.this, "common_google_play_services_notification_ticker");
                        finishWithError(RC_PURCHASE, GooglePayActivity.this.getString(notificationTicker));
                    } else {
                        finishWithBillingError("Problem setting up in-app billing: " + result);
                    }
                    return;
                }

                if (iabHelper == null) {
                    finishWithBillingError("mHelper is null");
                    return;
                }
                purchasesUpdatedReceiver = new IabBroadcastReceiver(purchasesUpdatedListener);
                // Registration happens only here, which is why onDestroy checks the field for null
                // before unregistering.
                registerReceiver(purchasesUpdatedReceiver, new IntentFilter(IabBroadcastReceiver.ACTION));

                try {
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    finishWithBillingError("Error querying inventory. Another async operation in progress.");
                }
            }

        });

    }

    /**
     * The loading dialog shown by createOrder is closed before Play's buy screen opens. The order
     * number goes as the last argument, and verifyPurchase later reads the purchase's developer
     * payload as that order number.
     */
    private void launchPurchaseFlow() {
        LoadingDialogManager.getInstance().dismiss();
        try {
            iabHelper.launchPurchaseFlow(this, productId, RC_PURCHASE, purchaseListener, orderNum);
        } catch (IabHelper.IabAsyncInProgressException e) {
            finishWithBillingError("Error launching purchase flow. Another async operation in progress.");
        }
    }

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.log("Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null) {
                finishWithBillingError("mHelper is null");
                return;
            }

            // -1005: user cancelled
            if (result.getResponse() == -1005) {
                finishWithCancel(result.getResponse(), result.getMessage());
                return;
            }
            // Checked after the cancel case because isFailure is true for any nonzero response, so
            // -1005 would otherwise be reported as a billing error instead of a cancel.
            if (result.isFailure()) {
                finishWithBillingError("Error purchasing: " + result);
                return;
            }
            Logger.log("Purchase successful.");
            // A purchase for any other SKU is not handled here, and with paramsReady false nothing
            // is verified or consumed either.
            if (purchase.getSku().equals(productId)) {

                try {
                    if (paramsReady) {
                        if (!autoVerify) {
                            iabHelper.consumeAsync(purchase, consumeListener);
                        } else {
                            verifyPurchase(purchase);
                        }
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    finishWithBillingError("Error consuming gas. Another async operation in progress.");
                    return;
                }
            }
        }
    };

    /**
     * Result of the first inventory query after setup. An owned copy of the product left
     * unconsumed by an earlier launch is verified and consumed before any new order; only when
     * none is owned does createOrder run.
     */
    IabHelper.OnQueryInventoryFinishedListener inventoryListener = new IabHelper.OnQueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.log("Query inventory finished.");

            if (iabHelper == null) {
                finishWithBillingError("mHelper is null");
                return;
            }
            if (result.isFailure()) {
                finishWithBillingError("Failed to query inventory: " + result);
                return;
            }
            Logger.log("Query inventory was successful.");
            Purchase purchase = inventory.getPurchase(productId);
            if (purchase != null) {
                if (paramsReady) {
                    Logger.log("==>Inventory's Purchase Verify<==");
                    verifyPurchase(purchase);
                } else {
                    // Closes without publishing a result.
                    finish();
                }
            } else {
                createOrder();
            }
        }
    };

    /**
     * Play's purchases changed: the inventory is queried again. While another billing operation
     * runs (the buy screen, a consume), that operation reports the purchase itself.
     */
    IabBroadcastReceiver.PurchasesUpdatedListener purchasesUpdatedListener = new IabBroadcastReceiver.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated() {
            try {
                iabHelper.queryInventoryAsync(updatedInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Logger.log("Purchases updated during another billing operation: " + e.getMessage());
            }
        }
    };

    /** Only an owned purchase of this product is handled, as inventoryListener handles it. */
    IabHelper.OnQueryInventoryFinishedListener updatedInventoryListener = new IabHelper.OnQueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess() && inventory.hasPurchase(productId)) {
                inventoryListener.onQueryInventoryFinished(result, inventory);
            }
        }
    };

    /**
     * Consumption is the last step: success publishes the purchase under event 7, failure shows a
     * toast with the response code and publishes a billing error.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.log("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (iabHelper == null) {
                finishWithBillingError("mHelper is null");
                return;
            }
            if (result.isSuccess()) {
                onPaySuccess(purchase);
            } else {
                showToast(getString(R.string.bbg_tips_order_exception) + ":" + result.getResponse());
                finishWithBillingError("Error while consuming: " + result);
            }

            Logger.log("End consumption flow.");
        }
    };

    /**
     * Sends the pay result, token, signature and Play order id to AccountApi, keyed by the
     * developer payload as order number. Consumption follows when the server returns an order
     * number, or, after a null return or an error, when PaymentStore already records that order as
     * verified; otherwise the purchase stays unconsumed, so a later inventory query finds and
     * verifies it again.
     */
    private void verifyPurchase(final Purchase purchase) {
        LoadingDialogManager.getInstance().show(this, getString(R.string.bbg_tips_order_verify));
        Map<String, String> purchaseResult = new HashMap<String, String>();
        purchaseResult.put("orderNum", purchase.getDeveloperPayload());
        purchaseResult.put("payResult", purchase.getPayResult());
        purchaseResult.put("payToken", purchase.getToken());
        purchaseResult.put("signature", purchase.getSignature());
        purchaseResult.put("channelOrderNum", purchase.getOrderId());

        AccountApi.getInstance().submitPayment(this, purchase.getDeveloperPayload(), purchaseResult, new VerifyCallback() {
            @Override
            public void onSuccess(String returnOrderNum) {
                if (returnOrderNum != null) {
                    consumePurchase(purchase);
                } else {
                    // A null return is not by itself a failure: a locally recorded verification
                    // still lets the purchase be consumed.
                    if (PaymentStore.isOrderVerified(GooglePayActivity.this, purchase.getDeveloperPayload())) {
                        consumePurchase(purchase);
                    } else {
                        showToast(getString(R.string.bbg_tips_order_exception) + ":returnOrderNum is null");
                        finishWithBillingError("Error while consuming: returnOrderNum is null");
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (PaymentStore.isOrderVerified(GooglePayActivity.this, purchase.getDeveloperPayload())) {
                    consumePurchase(purchase);
                } else {
                    showToast(getString(R.string.bbg_tips_order_exception) + ":" + code);
                    finishWithBillingError("Error verify:" + message);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_PURCHASE && null != iabHelper) {
            if (resultCode != RESULT_OK) {
                if (data != null) {
                    data.putExtra("cancel_payWay", payWay);
                    data.putExtra("cancel_cpOrderNum", cpOrderNum);
                    data.putExtra("cancel_orderNum", orderNum);
                    data.putExtra("cancel_productId", productId);
                }
            }
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Non-null only after successful setup; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (purchasesUpdatedReceiver != null) {
            unregisterReceiver(purchasesUpdatedReceiver);
        }
        super.onDestroy();
    }

    /**
     * Each stored pending result is handed to DraviZaService. A null or empty list does nothing.
     */
    private void resumePendingPayments() {
        ArrayList<PaymentResult> pendingPayments = PaymentStore.getPendingPayments(getApplicationContext());
        if (pendingPayments != null && pendingPayments.size() > 0) {
            for (int i = 0; i < pendingPayments.size(); i++) {
                sendPaymentResultToService(pendingPayments.get(i));
            }
        }
    }

    /**
     * One service start per stored result, with each field of the result copied into an extra
     * under its own name.
     */
    private void sendPaymentResultToService(PaymentResult paymentResult) {
        Intent intent = new Intent(this, DraviZaService.class);
        intent.setAction("handle_payment_result_action");
        intent.putExtra("orderNum", paymentResult.getOrderNum());
        intent.putExtra("payResult", paymentResult.getPayResult());
        intent.putExtra("payToken", paymentResult.getPayToken());
        intent.putExtra("signature", paymentResult.getSignature());
        intent.putExtra("channelOrderNum", paymentResult.getChannelOrderNum());
        intent.putExtra("purchaseDate", paymentResult.getPurchaseDate());
        intent.putExtra("protocolVersion", paymentResult.getProtocolVersion());
        startService(intent);
    }

    /**
     * Reached after verification; if another async billing call is still running consumeAsync
     * throws, which is shown as a toast and reported as a failure.
     */
    private void consumePurchase(Purchase purchase) {
        if (iabHelper == null) {
            finishWithBillingError("mHelper is null");
            return;
        }
        try {
            iabHelper.consumeAsync(purchase, consumeListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showToast(getString(R.string.bbg_tips_order_exception) + ":" + e.getMessage());
            finishWithBillingError("Error consuming. Another async operation in progress.");
        }
    }

    /**
     * Used for parameter errors, always with status 50001.
     */
    private void failWithMessage(String message) {
        LoadingDialogManager.getInstance().dismiss();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(50001);
        resultModel.setMsg(message);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }

    /**
     * Posted through runOnUiThread so billing and network callbacks can call it whatever thread
     * they run on.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GooglePayActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Status ResultModel.FAIL_CODE with the message; used for errors from Play and for
     * verification failures.
     */
    private void finishWithBillingError(String message) {
        LoadingDialogManager.getInstance().dismiss();
        Logger.log("Google in app billing Error: " + message);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(ResultModel.FAIL_CODE);
        resultModel.setMsg(message);
        EventPublisher.instance().publish(8, resultModel);
        this.finish();
    }

    /**
     * Keeps the caller's code, such as the server's error code from createOrder or 510024 for an
     * empty order number.
     */
    private void finishWithError(int code, String message) {
        LoadingDialogManager.getInstance().dismiss();
        Logger.log("app billing Error: " + message);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(code);
        resultModel.setMsg(message);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }

    /**
     * Reached only for response -1005 from purchaseListener; that response code becomes the
     * status.
     */
    private void finishWithCancel(int code, String message) {
        LoadingDialogManager.getInstance().dismiss();
        Logger.log("app billing cancel: " + message);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(code);
        resultModel.setMsg(message);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }

    /**
     * The only path that publishes event 7: status 0 with the consumed purchase as data.
     */
    private void onPaySuccess(Purchase purchase) {
        LoadingDialogManager.getInstance().dismiss();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(0);
        resultModel.setMsg("Google Pay success");
        resultModel.setData(purchase);
        EventPublisher.instance().publish(7, resultModel);
        finish();
    }
}
