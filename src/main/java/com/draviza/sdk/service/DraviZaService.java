/*
 * Handles, in the background, the payment results forwarded by the pay activity. It rebuilds a
 * PaymentResult from the Intent extras and posts it to the order's payments endpoint with the
 * stored user's token. The entry is removed from the pending store only once the server returns
 * code 0 and a non-empty order number. Each forwarded intent also logs a loseOrder analytics event
 * with device details. Intents with any other action are ignored, and, as an IntentService, it
 * handles intents one at a time off the main thread.
 */
package com.draviza.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.util.InitUtils;
import com.draviza.sdk.util.PaymentStore;
import com.draviza.sdk.lib.network.HttpClient;
import com.draviza.sdk.lib.network.callback.JsonCallback;
import com.draviza.sdk.pay.PaymentResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class DraviZaService extends IntentService {

    public DraviZaService() {
        super("DraviZaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This action string must match the one set in OneStorePayActivity.forwardPaymentResult.
        if ("handle_payment_result_action".equals(intent.getAction())) {
            PaymentResult paymentResult = new PaymentResult();
            paymentResult.setPurchaseDate(intent.getStringExtra("purchaseDate"));
            paymentResult.setProtocolVersion(intent.getStringExtra("protocolVersion"));
            paymentResult.setSignature(intent.getStringExtra("signature"));
            paymentResult.setPayToken(intent.getStringExtra("payToken"));
            paymentResult.setPayResult(intent.getStringExtra("payResult"));
            paymentResult.setChannelOrderNum(intent.getStringExtra("channelOrderNum"));
            paymentResult.setOrderNum(intent.getStringExtra("orderNum"));

            // The loseOrder event below is logged for every forwarded result, whatever the
            // server's answer.
            sendPaymentResult(paymentResult);

            try {
                Bundle log = new Bundle();
                log.putString("PackageName", getPackageName());
                log.putString("DeviceId", ApiUrls.getInstance().getGameInfo().getDeviceId());
                log.putString("Version", "Android " + Build.VERSION.RELEASE);
                log.putString("Model", "Android " + Build.MODEL);
                log.putString("Brand", Build.BRAND);
                log.putString("NetWork", InitUtils.getNetworkType(this));
                log.putString("Language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(this).logEvent("loseOrder", log);
            } catch (Exception e) {
                // analytics failures are ignored
            }

        }
    }

    /**
     * Without a stored user there is no token, so the result is neither sent nor removed and stays
     * pending for the next attempt.
     */
    private void sendPaymentResult(final PaymentResult paymentResult) {

        MAPIUser user = PaymentStore.getUser(this);
        if (user == null) {
            return;
        }

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("orderNum", paymentResult.getOrderNum());
        dataMap.put("payResult", paymentResult.getPayResult());
        dataMap.put("payToken", paymentResult.getPayToken());
        dataMap.put("signature", paymentResult.getSignature());
        dataMap.put("channelOrderNum", paymentResult.getChannelOrderNum());
        dataMap.put("purchaseDate", paymentResult.getPurchaseDate());
        dataMap.put("protocolVersion", paymentResult.getProtocolVersion());

        // The URL is the order-detail base URL with the order number and "/payments" appended.
        String url = ApiUrls.getInstance().getOrderDetailUrl() + paymentResult.getOrderNum() + "/payments";
        HttpClient.getInstance().postWithToken(url, dataMap, user.getToken(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                // A missing code defaults to 1 and counts as a failure.
                int errCode = json.optInt("code", 1);
                String orderId = null;
                Logger.log("handlePaymentResult=" + json.toString());
                if (errCode == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        orderId = data.optString("orderNum");
                    }

                    if (orderId == null || "".equals(orderId)) {
                        return;
                    }

                    PaymentStore.removePendingPayment(getApplicationContext(), paymentResult);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });
    }

    @Override
    public void onCreate() {
        Logger.log("DraviZa Service onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.log("DraviZa Service onDestroy");
        super.onDestroy();
    }
}
