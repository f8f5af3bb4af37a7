/*
 * Runs one OneStore in-app purchase from start to finish. onCreate first re-sends any payments
 * saved as pending. It then reads the SDKParams extra, checks the required keys, creates a server
 * order, opens the plugin's payment request and submits the returned receipt to the server for
 * verification. Each stage starts only from the callback of the stage before it, and the order
 * number stored by createOrder is read later by requestPayment, verifyPayment and trackPurchase.
 * The result paths end in one of the finishWith methods, which dismiss the loading dialog, publish
 * a ResultModel event and close the activity.
 */
package com.draviza.sdk.pay.onestore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.common.callback.OrderCallback;
import com.draviza.sdk.common.callback.VerifyCallback;
import com.draviza.sdk.util.DateUtil;
import com.draviza.sdk.util.LoadingDialogManager;
import com.draviza.sdk.util.PaymentStore;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.PaymentResult;
import com.draviza.sdk.service.DraviZaService;
import com.facebook.appevents.AppEventsLogger;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.pdu.Response;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneStorePayActivity extends FragmentActivity {
    private static final String TAG = "OneStoreActivity";
    /**
     * The caller's order id, sent to the server as cpOrderNum and added to the pay_cancel event.
     */
    private String cpOrderNum;
    /**
     * The server order number, set in createOrder's success callback; it is passed to
     * sendPaymentRequest and keys the verification and the forwarded PaymentResult.
     */
    private String orderNum;

    private String productId;
    private String productName;
    private String callbackInfo;
    private String notifyUrl;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;

    private String payWay;
    private String onestoreAppId;
    /**
     * When true, or when Logger is in debug mode, the plugin is opened in "development" mode
     * instead of "release".
     */
    private boolean onestoreDebugEnabled = false;

    /**
     * Created in requestPayment and released in onDestroy; it stays null if the flow ends before a
     * payment is requested.
     */
    private IapPlugin iapPlugin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pending payments are re-sent before the new purchase is parsed, so a receipt left from
        // an earlier run still reaches the server even when this purchase fails validation.
        restorePendingPayments();
        // A missing sdk_params extra ends the activity with status 50001 without contacting the
        // server.
        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        if (sdkParams != null) {
            parseParams(sdkParams);
        } else {
            finishWithParamError("pay params error");
        }
    }

    /**
     * Checks that pay_way, cp_order_id and product_id are non-empty, and onestore_app_id too when
     * pay_way is "onestore". The first empty one ends the activity with a param error, and
     * createOrder is never reached. Optional fields default to empty strings.
     */
    private void parseParams(SDKParams params) {
        payWay = params.get("pay_way", "");
        String cpOrderId = params.get("cp_order_id", "");
        String productId = params.get("product_id", "");

        if ("".equals(payWay)) {
            Logger.log("SDKParamKey.PAY_WAY can't be null");
            finishWithParamError("SDKParamKey.PAY_WAY can't be null");
            finish();
            return;
        }
        if ("".equals(cpOrderId)) {
            Logger.log("SDKParamKey.CP_ORDER_ID can't be null");
            finishWithParamError("SDKParamKey.CP_ORDER_ID can't be null");
            finish();
            return;
        }
        if ("".equals(productId)) {
            Logger.log("SDKParamKey.PRODUCT_ID can't be null");
            finishWithParamError("SDKParamKey.PRODUCT_ID can't be null");
            finish();
            return;
        }
        notifyUrl = params.get("notify_url", "");
        callbackInfo = params.get("callback_info", "");
        productName = params.get("product_name", "");
        roleId = params.get("role_id", "");
        roleName = params.get("role_name", "");
        zoneId = params.get("zone_id", "");
        zoneName = params.get("zone_name", "");

        cpOrderNum = cpOrderId;
        this.productId = productId;

        // For any other pay way the app id and debug flag are not read, so onestoreAppId stays
        // null and the debug flag stays false.
        if (payWay.equals("onestore")) {
            onestoreDebugEnabled = params.get("bool_onestore_debug_enable", false);
            onestoreAppId = params.get("onestore_app_id", "");

            if ("".equals(onestoreAppId)) {
                Logger.log("SDKParamKey.ONESTORE_APP_ID can't be null");
                finishWithParamError("SDKParamKey.ONESTORE_APP_ID can't be null");
                finish();
                return;
            }
        }
        createOrder();
    }

    /**
     * Shows the order-creating dialog and posts the order to the server. payCurrency and payMoney
     * are sent as empty strings; the dialog stays up until requestPayment or a finish method
     * dismisses it.
     */
    private void createOrder() {
        LoadingDialogManager.getInstance().show(OneStorePayActivity.this, getString(R.string.bbg_tips_order_creating));

        Map<String, String> params = new HashMap<String, String>();
        params.put("attach", callbackInfo);
        params.put("cpOrderNum", cpOrderNum);
        params.put("notifyUrl", notifyUrl);
        params.put("productId", productId);
        params.put("productType", "inapp");
        params.put("outCreateTime", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        params.put("payCurrency", "");
        params.put("payMoney", "");

        // Role fields from the params are used only when both roleId and zoneId are non-empty.
        // Otherwise all four fields come from the stored RoleInfo, or from an empty RoleInfo when
        // none is stored. This means a caller's roleName without a roleId is dropped.
        if (!"".equals(roleId) && !"".equals(zoneId)) {
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            params.put("serverId", zoneId);
            params.put("serverName", zoneName);
        } else {
            RoleInfo role = PaymentStore.getRoleInfo(this);
            if (role == null) role = new RoleInfo();
            params.put("roleId", role.getRoleId());
            params.put("roleName", role.getRoleName());
            params.put("serverId", role.getZoneId());
            params.put("serverName", role.getZoneName());
        }

        AccountApi.getInstance().createOrder(OneStorePayActivity.this, params, new OrderCallback() {
            @Override
            public void onSuccess(String orderNum) {
                OneStorePayActivity.this.orderNum = orderNum;
                // A null or empty order number counts as a failed order with code 510024, so the
                // plugin is never opened without an order number to pass to it.
                if (OneStorePayActivity.this.orderNum == null || "".equals(OneStorePayActivity.this.orderNum)) {
                    finishWithError(510024, "Create Order Exception");
                } else {
                    requestPayment();
                }
            }

            @Override
            public void onError(int code, String msg) {
                finishWithError(code, msg);
            }
        });
    }

    private void requestPayment() {
        LoadingDialogManager.getInstance().dismiss();
        // The loading dialog is dismissed just before this line so it does not stay over the
        // plugin's payment screen.
        iapPlugin = IapPlugin.getPlugin(this, (onestoreDebugEnabled || Logger.isDebug()) ? "development" : "release");

        // The callback below drives the rest of the flow; the returned Bundle only shows whether
        // the request was accepted.
        Bundle reqParams = iapPlugin.sendPaymentRequest(onestoreAppId, productId,
                productName, orderNum, "", new IapPlugin.RequestCallback() {
                    @Override
                    public void onResponse(IapResponse response) {
                        Logger.log("===== onResponse:" + response);
                        // A null or empty response body fails the purchase before any JSON parsing
                        // is tried.
                        if (response != null && response.getContentLength() > 0) {
                            Response result = ConverterFactory.getConverter().fromJson(response.getContentToString());
                            if (result == null) {
                                finishWithFailure("invalid response data");
                                return;
                            }
                            Logger.log(new StringBuffer("onResponse() ")
                                    .append("\n")
                                    .append("From:" + response.getContentToString())
                                    .append("\n")
                                    .append("To:" + result.toString()).toString());

                            String strFailure = null;

                            // Any result code other than "0000" is a failure. Code "9100" also
                            // logs a pay_cancel event first, but it still ends in
                            // finishWithFailure.
                            if (!result.result.code.equals("0000")) {
                                strFailure = "Failed to request to purchase a item";
                            }

                            //OneStore 付款取消计量
                            if (result.result.code.equals("9100")) {
                                // The cancellation event carries both order numbers and the
                                // product id.
                                Bundle payParams = new Bundle();
                                payParams.putString("payChannel", "oneStore");
                                payParams.putString("cpOrderNum", cpOrderNum);
                                payParams.putString("orderNum", orderNum);
                                payParams.putString("productId", productId);
                                AppEventsLogger.newLogger(OneStorePayActivity.this).logEvent("pay_cancel", payParams);
                            }

                            // verifyPayment and trackPurchase run back to back, so purchase
                            // analytics are sent before the server has answered the verification.
                            if (strFailure == null) {
                                verifyPayment(result);
                                trackPurchase(result);
                            } else {
                                finishWithFailure(strFailure);
                            }
                        } else {
                            finishWithFailure("response data is null");
                        }
                    }

                    @Override
                    public void onError(String identifier, String code, String msg) {
                        Logger.log("error, identifier:" + identifier +
                                " code:" + code +
                                " msg:" + msg);
                        // Plugin errors are reported as the message "code:msg" with ResultModel's
                        // generic fail code.
                        finishWithFailure(code + ":" + msg);
                    }
                });

        if (reqParams == null) {
            finishWithFailure("sendPaymentRequest request failure");
            return;
        }

        // A Bundle without a non-empty req.id is treated as a rejected request and fails the
        // purchase.
        String reqId = reqParams.getString("req.id");

        if (reqId == null || reqId.length() == 0) {
            finishWithFailure("sendPaymentRequest request failure");
        }
    }

    /**
     * Sends the transaction id and receipt to the server. It also builds a PaymentResult from the
     * same data, so the receipt can be stored and replayed if verification does not complete.
     */
    private void verifyPayment(Response response) {
        LoadingDialogManager.getInstance().show(OneStorePayActivity.this, getString(R.string.bbg_tips_order_verify));
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("orderNum", orderNum);
        dataMap.put("channelOrderNum", response.result.txid);
        dataMap.put("payResult", response.result.receipt);

        final PaymentResult paymentResult = new PaymentResult();
        paymentResult.setOrderNum(orderNum);
        paymentResult.setChannelOrderNum(response.result.txid);
        paymentResult.setPayResult(response.result.receipt);

        // Only the first product fills in the price details
        for (Response.Product product : (List<Response.Product>) response.result.product) {
            // The price text is "KRW" joined directly to the price's string form with no space.
            // payTime is parsed from response.identifier, and Long.parseLong throws
            // NumberFormatException when that is not a whole number.
            paymentResult.setPriceText("KRW" + product.price);
            paymentResult.setProductName(product.name);
            paymentResult.setPayTime(Long.parseLong(response.identifier));
            break;
        }

        AccountApi.getInstance().submitPayment(OneStorePayActivity.this, orderNum, dataMap, new VerifyCallback() {
            @Override
            public void onSuccess(String orderNum) {
                // The result is stored and forwarded only when the server returns an empty order
                // number. In both cases the caller receives the success event.
                if (orderNum == null || "".equals(orderNum)) {
                    PaymentStore.savePendingPayment(OneStorePayActivity.this, paymentResult);
                    forwardPaymentResult(paymentResult);
                }
                OneStorePayActivity.this.finishWithSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                // A verification error is not reported as a failure. The receipt is kept as
                // pending and handed to DraviZaService for another try, and the caller still gets
                // the success event.
                PaymentStore.savePendingPayment(OneStorePayActivity.this, paymentResult);
                forwardPaymentResult(paymentResult);
                OneStorePayActivity.this.finishWithSuccess();
            }
        });
    }

    /**
     * Reports each product in the response to the Facebook purchase log, AppsFlyer's af_purchase
     * event and event 82 of EventPublisher, all in KRW. One map is reused across the loop, so with
     * several products each send carries the current product's values written over the previous
     * ones.
     */
    private void trackPurchase(Response response) {
        Map<String, Object> eventParams = new HashMap<String, Object>();
        for (Response.Product product : response.result.product) {
            eventParams.put("price", product.price);
            eventParams.put("af_revenue", product.price);
            eventParams.put("af_currency", "KRW");
            eventParams.put("af_content_type", product.name);
            eventParams.put("af_content_id", product.id);
            Logger.log("price=" + product.price
                    + "\ntitle=" + product.name
                    + "\ndescription=" + response.identifier
                    + "\npriceCurrencyCode=" + "KRW"
                    + "\ntype=" + "inapp");
            AppEventsLogger.newLogger(this).logPurchase(
                    BigDecimal.valueOf(product.price.doubleValue()), Currency.getInstance("KRW"));
            eventParams.put("title", product.name);
            eventParams.put("description", response.identifier);
            eventParams.put("priceCurrencyCode", "KRW");
            // The tracked type comes from response.method, while the log line above always prints
            // "inapp".
            eventParams.put("type", response.method);
            eventParams.put("payChannel", "oneStore");
            eventParams.put("productId", product.id);
            eventParams.put("orderId", response.result.txid);
            eventParams.put("orderNum", orderNum);
            AppsFlyerLib.getInstance().trackEvent(
                    this, "af_purchase", eventParams);
            EventPublisher.instance().publish(82, getBaseContext(),
                    orderNum, product.id, product.name, product.price.doubleValue(), "KRW");
        }
    }

    /**
     * Forwards every stored pending payment to DraviZaService. Entries stay in the store until the
     * service removes them after the server confirms them.
     */
    private void restorePendingPayments() {
        ArrayList<PaymentResult> pendingPaymentList = PaymentStore.getPendingPayments(getApplicationContext());
        if (pendingPaymentList != null && pendingPaymentList.size() > 0) {
            for (int i = 0; i < pendingPaymentList.size(); ++i) {
                forwardPaymentResult(pendingPaymentList.get(i));
            }
        }
    }

    /**
     * Copies the PaymentResult into the Intent extras that DraviZaService reads back, one field at
     * a time. Price text, product name and pay time are not carried.
     */
    private void forwardPaymentResult(PaymentResult paymentResult) {
        Intent intent = new Intent(OneStorePayActivity.this, DraviZaService.class);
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
     * Reports an order or server error with the code supplied by the caller, using event 8 like
     * the other failure paths.
     */
    private void finishWithError(int code, String message) {
        LoadingDialogManager.getInstance().dismiss();
        Logger.log("app billing Error: " + message);

        ResultModel model = new ResultModel();
        model.setStatusCode(code);
        model.setMsg(message);
        EventPublisher.instance().publish(8, model);

        OneStorePayActivity.this.finish();
    }

    private void finishWithParamError(String message) {

        LoadingDialogManager.getInstance().dismiss();

        ResultModel model = new ResultModel();
        model.setStatusCode(50001);
        model.setMsg(message);
        EventPublisher.instance().publish(8, model);

        OneStorePayActivity.this.finish();
    }

    /**
     * Uses ResultModel's fail code instead of a numeric code chosen here.
     */
    private void finishWithFailure(String message) {

        LoadingDialogManager.getInstance().dismiss();

        ResultModel model = new ResultModel();
        model.setFailCode();
        model.setMsg(message);
        EventPublisher.instance().publish(8, model);

        OneStorePayActivity.this.finish();
    }

    /**
     * Success is published as event 7 with status 0, while every failure path uses event 8.
     */
    private void finishWithSuccess() {
        LoadingDialogManager.getInstance().dismiss();
        ResultModel model = new ResultModel();
        model.setStatusCode(0);
        model.setMsg("OneStore Pay success");
        EventPublisher.instance().publish(7, model);

        OneStorePayActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iapPlugin != null) {
            iapPlugin.exit();
        }
    }
}
