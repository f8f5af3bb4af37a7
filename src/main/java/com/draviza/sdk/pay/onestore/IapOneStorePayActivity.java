/*
 * Runs one in-app purchase through the ONE store PurchaseClient and reports the outcome as a
 * ResultModel through EventPublisher. onCreate validates the SDKParams, then each step is started
 * from the previous step's listener: connect, billing check, query of unconsumed purchases,
 * product query, server order creation, purchase flow, server verification and consume. Unconsumed
 * purchases found at the start are verified and consumed first, counted down in leftovers, before
 * a new order is made. orderNum stays null until the server returns one, which tells the consume
 * listener which of the two cases it is in. The finish helpers each dismiss the loading dialog,
 * publish a result and finish the activity.
 */
package com.draviza.sdk.pay.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.common.callback.OrderCallback;
import com.draviza.sdk.common.callback.VerifyCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.DateUtil;
import com.draviza.sdk.util.LoadingDialogManager;
import com.draviza.sdk.util.PaymentStore;
import com.facebook.appevents.AppEventsLogger;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapOneStorePayActivity extends Activity {
    private static final String TAG = "IapOneStorePayActivity";
    /**
     * Request codes passed to the login and purchase flows; onActivityResult switches on them, and
     * a cancel reports the code itself as the status code.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;
    private static final int REQUEST_CODE_PURCHASE = 2001;
    private PurchaseClient purchaseClient;
    private String price = "";

    /**
     * Product type used for the purchase query, the product query and the purchase flow; only
     * in-app products are handled.
     */
    String productType = IapEnum.ProductType.IN_APP.getType();
    /**
     * API version passed to every PurchaseClient call in this class.
     */
    int apiVersion = 5;

    private String oneStoreAppId;
    /**
     * Null until createOrder gets a non-empty order number from the server; consumeListener treats
     * null as a purchase left over from an earlier order.
     */
    private String orderNum;
    /** Purchases left from earlier orders that are not consumed yet. */
    private int leftovers;
    /**
     * Set only after all required params pass validation in parsePayParams; the local variables of
     * the same name hold the values until then.
     */
    private String cpOrderNum;
    private String productId;

    private String payWay;
    private String notifyUrl;
    private String callbackInfo;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the purchase client is never created, and onDestroy sees a
        // null client.
        SDKParams params = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        if (params != null)
            parsePayParams(params);
        else
            finishWithInternalError("pay params error");
    }

    private void parsePayParams(SDKParams params) {
        // Empty pay_way, cp_order_id, product_id or onestore_app_id ends the activity with an
        // internal error before any store call is made; the other params may stay empty.
        payWay = params.get("pay_way", "");
        String cpOrderNum = params.get("cp_order_id", "");
        String productId = params.get("product_id", "");
        if ("".equals(payWay)) {
            Logger.debug("SDKParamKey.PAY_WAY can't be null");
            finishWithInternalError("SDKParamKey.PAY_WAY can't be null");
            finish();
            return;
        }
        if ("".equals(cpOrderNum)) {
            Logger.debug("SDKParamKey.CP_ORDER_ID can't be null");
            finishWithInternalError("SDKParamKey.CP_ORDER_ID can't be null");
            finish();
            return;
        }
        if ("".equals(productId)) {
            Logger.debug("SDKParamKey.PRODUCT_ID can't be null");
            finishWithInternalError("SDKParamKey.PRODUCT_ID can't be null");
            finish();
            return;
        }
        notifyUrl = params.get("notify_url", "");
        callbackInfo = params.get("callback_info", "");
        roleId = params.get("role_id", "");
        roleName = params.get("role_name", "");
        zoneId = params.get("zone_id", "");
        zoneName = params.get("zone_name", "");
        oneStoreAppId = params.get("onestore_app_id", "");
        if ("".equals(oneStoreAppId)) {
            Logger.debug("SDKParamKey.ONESTORE_APP_ID can't be null");
            finishWithInternalError("SDKParamKey.ONESTORE_APP_ID can't be null");
            return;
        }
        // The app id must be set before initPurchaseClient, which takes the public key from
        // PurchaseSecurity, and before any signature check in mPurchaseFlowListener.
        PurchaseSecurity.setAppId(this.oneStoreAppId);
        this.cpOrderNum = cpOrderNum;
        this.productId = productId;
        initPurchaseClient();
    }
    /**
     * Setup PurchaseClient for IAP.
     */
    private void initPurchaseClient() {
        purchaseClient = new PurchaseClient(this, PurchaseSecurity.getPublicKey());
        // Connecting starts the whole chain; the listener fields are initialized with the object,
        // so they exist before onCreate reaches this call.
        purchaseClient.connect(serviceConnectionListener);
    }

    /**
     * Service connection listener.
     */
    PurchaseClient.ServiceConnectionListener serviceConnectionListener =
            new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    // First step after connecting: nothing is queried until billing support for
                    // apiVersion is confirmed.
                    purchaseClient.isBillingSupportedAsync(apiVersion, billingSupportedListener);
                }

                //구매 라이브러리에서 onDisconnected 를 보내 준 경우 실행됩니다.
                @Override
                public void onDisconnected() {
                    Log.e(TAG, "Service disconnected");
                    // Losing the service at any point ends the activity with the internal error
                    // code.
                    finishWithInternalError("Service disconnected");
                }

                @Override
                public void onErrorNeedUpdateException(){
                    Log.e(TAG, "connect onError, 需要更新ONE store客户端 ");
                    // Starts the store's update or install flow, then still ends this activity
                    // with an error, so the purchase has to be started again after updating.
                    PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
                    finishWithInternalError("connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");

                }
            };


    /**
     * Response listener for isBillingSupportedAsync API.
     */
    PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {

            // Unconsumed purchases are checked before any new order, so earlier paid orders are
            // settled first.
            purchaseClient.queryPurchasesAsync(apiVersion, productType, queryPurchaseListener);
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "isBillingSupportedAsync onError, " + result.toString());

            // A login requirement is the only billing error that does not end the activity; after
            // a successful login mLoginFlowListener resumes at the purchase query.
            if(IapResult.RESULT_NEED_LOGIN == result){
                loadLoginFlow();
            }
            else{
                // Connection and billing-check errors report the internal error code, while later
                // stages use finishWithFailure.
                finishWithInternalError(result.toString());
            }
        }

        @Override
        public void onErrorRemoteException(){
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            finishWithInternalError("isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException(){
            Log.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            finishWithInternalError("isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException(){
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
            finishWithInternalError("isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }
    };

    /**
     * Response listener for queryProductsAsync API.
     */
    PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {
        @Override
        public void onSuccess(List<ProductDetail> productDetails) {
            Log.d(TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
            // With more than one detail, createOrder runs for each one and price keeps the last
            // detail's price.
            if (productDetails.size() > 0) {
                for(ProductDetail productDetail : productDetails) {
                    price = productDetail.getPrice();
                    createOrder(productDetail);
                }
            } else {
                // An empty list means the requested productId was not found, so no order is
                // created.
                finishWithFailure("queryProductsAsync onError:ProductDetail is null");
            }
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryProductsAsync onError, " + result.toString());
            // Library errors from here on end with the result description through
            // finishWithFailure.
            finishWithFailure(result.getDescription());
        }

        @Override
        public void onErrorRemoteException(){
            Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            finishWithFailure("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException(){
            Log.e(TAG, "queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            finishWithFailure("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException(){
            Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
            finishWithFailure("원스토어 서비스앱의 업데이트가 필요합니다");
        }
    };

    /**
     * Response listener for queryPurchasesAsync API.
     */
    PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            // The productType parameter of this callback shadows the field, so the type check
            // below uses the type the library reports.
            Log.d(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
            if(purchaseDataList.size() > 0) {
                // leftovers is set to the full count before any verification starts; each consume
                // success in consumeListener lowers it by one.
                leftovers = purchaseDataList.size();
                for (PurchaseData purchaseData : purchaseDataList) {
                    // Only in-app purchases are verified here; other product types are skipped.
                    if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                        verifyPurchase(purchaseData);
                    } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                        // subscription case
                    }
                }
            }else{
                // No pending purchase: ask for the details of the one requested productId, which
                // leads to createOrder.
                Log.d(TAG, "isBillingSupportedAsync onSuccess");
                ArrayList<String> productIds = new ArrayList<>();
                productIds.add(productId);
                purchaseClient.queryProductsAsync(apiVersion, productIds, productType, queryProductsListener);
            }
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryPurchasesAsync onError, " + result.toString());
            finishWithFailure(result.getDescription());
        }

        @Override
        public void onErrorRemoteException(){
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            finishWithFailure("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException(){
            Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            finishWithFailure("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException(){
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
            finishWithFailure("원스토어 서비스앱의 업데이트가 필요합니다");
        }
    };

    /**
     * Response listener for launchPurchaseFlowAsync API.
     */
    PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString() );

            // Checks the purchase data against its signature with the public key derived from the
            // app id set in parsePayParams.
            boolean isValidSignature = PurchaseSecurity.verifySignature(purchaseData.getPurchaseData(), purchaseData.getSignature());
            Log.d(TAG,"onSuccess() :: verifyPurchase " + isValidSignature);

            // verifyPurchase is asynchronous, so trackPurchaseEvent runs right away, before the
            // server has answered.
            if(isValidSignature){
                verifyPurchase(purchaseData);
                trackPurchaseEvent(purchaseData);
            } else {
                // With an invalid signature the purchase is neither sent to the server nor
                // consumed.
                finishWithFailure("Signature 정보가 유효하지 않습니다.\n\nSignature information is invalid.");
            }
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
            finishWithFailure(result.getDescription());
        }

        @Override
        public void onErrorRemoteException(){
            Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            finishWithFailure("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException(){
            Log.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            finishWithFailure("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException(){
            Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
            finishWithFailure("원스토어 서비스앱의 업데이트가 필요합니다");
        }
    };


    /**
     * Response listener for consumeAsync API.
     */
    PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "consumeAsync onSuccess, " + purchaseData.toString());
            // A purchase left from an earlier order (this one is not created yet) completes only that order;
            // once all are consumed, the purchase of this order goes on
            if (orderNum == null) {
                // Example: two leftover purchases set leftovers to 2; the first consume brings it
                // to 1, the second to 0 and starts a new purchase query, which goes on to the
                // product query when the list comes back empty.
                if (--leftovers == 0) purchaseClient.queryPurchasesAsync(apiVersion, productType, queryPurchaseListener);
            } else {
                // A consumed purchase of this order completes the payment.
                finishWithSuccess();
            }
        }

        @Override
        public void onError(IapResult result) {
            // The toast runs through runOnUiThread, so it can be shown from this callback.
            showToast(getString(R.string.bbg_tips_order_exception)+":"+result.toString());
            Log.e(TAG, "consumeAsync onError, " + result.toString());
            finishWithFailure(result.getDescription());
        }

        @Override
        public void onErrorRemoteException(){
            showToast(getString(R.string.bbg_tips_order_exception)+":원스토어 서비스와 연결을 할 수 없습니다");
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            finishWithFailure("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException(){
            showToast(getString(R.string.bbg_tips_order_exception)+":비정상 앱에서 결제가 요청되었습니다");
            Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            finishWithFailure("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException(){
            showToast(getString(R.string.bbg_tips_order_exception)+":원스토어 서비스앱의 업데이트가 필요합니다");
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
            finishWithFailure("원스토어 서비스앱의 업데이트가 필요합니다");
        }
    };

    /**
     * Response listener for launchLoginFlowAsync API.
     */
    PurchaseClient.LoginFlowListener mLoginFlowListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "launchLoginFlowAsync onSuccess");
            // After login the chain restarts at the purchase query, the same step that follows a
            // successful billing check.
            purchaseClient.queryPurchasesAsync(apiVersion, productType, queryPurchaseListener);
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "launchLoginFlowAsync onError, " + result.toString());
            finishWithFailure(result.getDescription());
        }

        @Override
        public void onErrorRemoteException(){
            Log.e(TAG, "launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            finishWithFailure("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException(){
            Log.e(TAG, "launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            finishWithFailure("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException(){
            Log.e(TAG, "launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            PurchaseClient.launchUpdateOrInstallFlow(IapOneStorePayActivity.this);
            finishWithFailure("원스토어 서비스앱의 업데이트가 필요합니다");
        }
    };


    /**
     * Creates the order on the server, then opens the store purchase flow with the returned order
     * number.
     */
    private void createOrder(final ProductDetail productDetail) {

        // The dialog is dismissed in launchPurchaseFlow or in a finish helper.
        LoadingDialogManager.getInstance().show(this, getString(R.string.bbg_tips_order_creating));
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("attach", callbackInfo);
        paramsMap.put("cpOrderNum", cpOrderNum);
        paramsMap.put("notifyUrl", notifyUrl);

        paramsMap.put("productId", productDetail.getProductId());

        paramsMap.put("productType", productDetail.getType());
        // Creation time is sent as a local time string in the given date format.
        paramsMap.put("outCreateTime", DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        // Currency and amount go to the server as empty strings.
        paramsMap.put("payCurrency", "");
        paramsMap.put("payMoney", "");

        // Role info from the pay params, otherwise the stored role
        if (!("".equals(roleId) || "".equals(zoneId))) {
            paramsMap.put("roleId", roleId);
            paramsMap.put("roleName", roleName);
            paramsMap.put("serverId", zoneId);
            paramsMap.put("serverName", zoneName);
        }else {
            RoleInfo roleInfo = PaymentStore.getRoleInfo(this);
            // An empty RoleInfo keeps the getters from being called on null when no role is
            // stored.
            if (roleInfo == null) roleInfo = new RoleInfo();
            paramsMap.put("roleId", roleInfo.getRoleId());
            paramsMap.put("roleName", roleInfo.getRoleName());
            paramsMap.put("serverId", roleInfo.getZoneId());
            paramsMap.put("serverName", roleInfo.getZoneName());
        }

        AccountApi.getInstance().createOrder(IapOneStorePayActivity.this, paramsMap, new OrderCallback() {
            @Override
            public void onSuccess(String returnOrderNum) {

                orderNum = returnOrderNum;
                // A null or empty order number is treated as a failed order and reported with code
                // 510024.
                if(orderNum != null && !"".equals(orderNum)) {
                    launchPurchaseFlow(productDetail.getTitle());
                }
                else {
                    finishWithError(510024, "Create Order Exception");
                }
            }

            @Override
            public void onError(int errCode, String error) {
                 // Server errors are passed on with their own code and message.
                 finishWithError(errCode, error);
            }
        });
    }



    /**
     * Present purchase flow
     */
    private void launchPurchaseFlow(String productName) {

        // The order dialog is closed before the store's purchase screen opens.
        LoadingDialogManager.getInstance().dismiss();
        // orderNum is passed as the developer payload; verifyPurchase later reads the server order
        // number back from getDeveloperPayload, and the purchase comes back through
        // mPurchaseFlowListener.
        purchaseClient.launchPurchaseFlowAsync(apiVersion,
                this,
                REQUEST_CODE_PURCHASE,
                productId,
                productName,
                productType,
                orderNum,
                roleId,
                false,
                mPurchaseFlowListener);
    }
    /**
     * Consumes a purchase; the result arrives in consumeListener, which decides between the
     * leftover count and finishing with success.
     */
    private void consumeItem2(PurchaseData purchaseData){

        Log.e(TAG, "consumeItem() :: getProductId - "+purchaseData.getProductId()+" getPurchaseId -" + purchaseData.getPurchaseId());
        // With no client this only returns, so the activity stays open without a result.
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.consumeAsync(apiVersion,
                purchaseData,
                consumeListener);
    }

    /**
     * Opens the store login screen; its result comes to onActivityResult with REQUEST_CODE_LOGIN,
     * then to mLoginFlowListener.
     */
    private void loadLoginFlow() {
        Log.d(TAG, "loadLoginFlow()");
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.launchLoginFlowAsync(apiVersion,
                this,
                REQUEST_CODE_LOGIN,
                mLoginFlowListener);
    }
    /**
     * Sends the purchase to the server for verification and consumes it once confirmed.
     */
    private void verifyPurchase(final PurchaseData purchaseData) {
        // Serves both leftover purchases and the purchase of this order; in both cases the server
        // order number is taken from the developer payload.
        LoadingDialogManager.getInstance().show(this, getString(R.string.bbg_tips_order_verify));
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("orderNum", purchaseData.getDeveloperPayload());
        paramsMap.put("channelOrderNum", purchaseData.getOrderId());
        paramsMap.put("purchaseId", purchaseData.getPurchaseId());
        paramsMap.put("payResult", purchaseData.getPurchaseData());
        // Fixed value sent with every verification request.
        paramsMap.put("oneStoreVersion","17" );

        AccountApi.getInstance().submitPayment(IapOneStorePayActivity.this, purchaseData.getDeveloperPayload(), paramsMap, new VerifyCallback() {
            @Override
            public void onSuccess(String returnOrderNum) {

                // The server confirmed the order, so the purchase is consumed.
                if(returnOrderNum != null) {
                    consumeItem2(purchaseData);
                } else {
                    // Without a server order number, the purchase is consumed only if PaymentStore
                    // already holds that order number; otherwise it stays unconsumed and the
                    // activity ends with failure.
                    if (PaymentStore.containsOrder(IapOneStorePayActivity.this, purchaseData.getDeveloperPayload())){
                        consumeItem2(purchaseData);
                    } else {
                        showToast(getString(R.string.bbg_tips_order_exception)+":returnOrderNum is null");
                        finishWithFailure("Error while consuming: returnOrderNum is null");
                    }
                }
            }

            @Override
            public void onError(int errCode, String msg) {

                // A failed server call follows the same rule: consume only when PaymentStore
                // already holds the order number, otherwise show the error code and end with
                // failure.
                if (PaymentStore.containsOrder(IapOneStorePayActivity.this, purchaseData.getDeveloperPayload())){
                    consumeItem2(purchaseData);
                } else {
                    showToast(getString(R.string.bbg_tips_order_exception)+":"+errCode);
                    finishWithFailure("Error while consuming: returnOrderNum is null");
                }
            }
        });
    }

    /**
     * Reports the purchase to the analytics libraries and to EventPublisher, using the price saved
     * from the product query and the fixed currency KRW.
     */
    private void trackPurchaseEvent(PurchaseData purchaseData) {
        Map<String, Object> eventMap = new HashMap<>();
        // price holds the product query's price string; new BigDecimal and Double.parseDouble
        // below throw NumberFormatException unless it is a plain decimal number.
        eventMap.put("price", price);

        //Appflyer
        eventMap.put("af_revenue", price);
        eventMap.put("af_currency", "KRW");
        eventMap.put("af_content_type", purchaseData.getPackageName());
        eventMap.put("af_content_id", purchaseData.getProductId());
        Logger.debug("price=" + price +
                "\ntitle="+purchaseData.getProductId()+
                "\ndescription="+purchaseData.getPackageName()+
                "\npriceCurrencyCode="+"KRW"+
                "\ntype="+"inapp");

        //FaceBook
        AppEventsLogger.newLogger(this).logPurchase(new BigDecimal(price), Currency.getInstance("KRW"));
        // Title and description both hold the package name, and type holds the purchase state.
        eventMap.put("title", purchaseData.getPackageName());
        eventMap.put("description", purchaseData.getPackageName());
        eventMap.put("priceCurrencyCode", "KRW");
        eventMap.put("type", purchaseData.getPurchaseState());
        eventMap.put("payChannel","iapOneStore");
        eventMap.put("productId", purchaseData.getProductId());
        eventMap.put("orderId", purchaseData.getOrderId());
        eventMap.put("orderNum", purchaseData.getDeveloperPayload());
        // Sends the AppsFlyer purchase event with the whole map built above.
        AppsFlyerLib.getInstance().trackEvent(this, "af_purchase", eventMap);

        // Publishes event 82 with the order number, product id, package name, parsed price and
        // currency.
        EventPublisher.instance().publish(82, getBaseContext(), purchaseData.getDeveloperPayload(), purchaseData.getProductId(),purchaseData.getPackageName(), Double.parseDouble(price), "KRW");
    }

    private void showToast(String message) {
    // Posts to the UI thread so the toast can be shown from any listener callback.
    runOnUiThread(new Runnable() {
        public void run() {
            Toast.makeText(IapOneStorePayActivity.this, message, Toast.LENGTH_LONG).show();
        }
    });
    }
    /**
     * Reports the given code and message with event 8; used for server order errors.
     */
    private void finishWithError(int errCode, String error) {
        LoadingDialogManager.getInstance().dismiss();
        Logger.debug("app billing Error: " + error);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(errCode);
        resultModel.setMsg(error);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }
    private void finishWithInternalError(String msg) {
        LoadingDialogManager.getInstance().dismiss();
        ResultModel resultModel = new ResultModel();
        // Internal errors all use status code 50001, with the message telling them apart.
        resultModel.setStatusCode(50001);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }
    private void finishWithFailure(String msg) {
        LoadingDialogManager.getInstance().dismiss();
        ResultModel resultModel = new ResultModel();
        // Failures take their status code from ResultModel.setFailCode instead of an explicit
        // number.
        resultModel.setFailCode();
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }
    /**
     * Reports a cancel with the caller's code, which is the request code of the cancelled flow.
     */
    private void finishWithCancel(int errCode, String error) {
        LoadingDialogManager.getInstance().dismiss();
        Logger.debug("app billing cancel: " + error);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(errCode);
        resultModel.setMsg(error);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }
    /**
     * The only helper that publishes event 7 and status code 0.
     */
    private void finishWithSuccess() {
        LoadingDialogManager.getInstance().dismiss();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(0);
        resultModel.setMsg("OneStore Pay success");
        EventPublisher.instance().publish(7, resultModel);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when onCreate ended before initPurchaseClient, so there is nothing to
        // terminate.
        if (purchaseClient == null) {
            Logger.error("PurchaseClient is not initialized");
            return;
        }
        purchaseClient.terminate();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult resultCode " + resultCode);
        // Hands the result of the login or purchase screen to the PurchaseClient, which then calls
        // mLoginFlowListener or mPurchaseFlowListener; other request codes are ignored.
        switch(requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // When the library accepts the login data, nothing more happens here and the
                    // listener continues the chain.
                    if (!purchaseClient.handleLoginData(data)) {
                        Log.e(TAG, "onActivityResult handleLoginData false ");
                        finishWithFailure("onActivityResult handleLoginData false ");
                    }
                } else {
                    Log.e(TAG, "onActivityResult user canceled");
                    // Any result other than RESULT_OK counts as a user cancel, reported with
                    // status code 1001.
                    finishWithCancel(REQUEST_CODE_LOGIN, "onActivityResult user canceled");
                }
                break;
            case REQUEST_CODE_PURCHASE:
                if (resultCode == Activity.RESULT_OK) {
                    // When the library accepts the purchase data, the result arrives in
                    // mPurchaseFlowListener.
                    if (!purchaseClient.handlePurchaseData(data)) {
                        Log.e(TAG, "onActivityResult handlePurchaseData false ");
                        finishWithFailure("onActivityResult handlePurchaseData false ");
                    }
                } else {
                    Log.e(TAG, "onActivityResult user canceled");
                    // A cancelled purchase is reported with status code 2001; the server order
                    // created earlier stays as it is.
                    finishWithCancel(REQUEST_CODE_PURCHASE, "onActivityResult user canceled");
                }
                break;
        }
    }
}
