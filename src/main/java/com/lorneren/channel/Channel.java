/*
 * Connects the SDK to the DraviZa account and payment SDK through IChannel. Login first tries the
 * user that PaymentStore has saved; otherwise it logs in as a guest keyed by the device uuid from
 * SdkPrefs, and both paths end in loggedIn. Product prices come from Google Play through
 * IabHelper. Payment launches GooglePayActivity and learns the result through EventPublisher
 * events 7 and 8. Review, FAQ, community and share open system intents, while switching account,
 * the user center and the lifecycle hooks do nothing.
 */
package com.lorneren.channel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.common.callback.AccountLoginCallback;
import com.draviza.sdk.common.callback.CredentialLoginCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.google.GooglePayActivity;
import com.draviza.sdk.pay.google.IabException;
import com.draviza.sdk.pay.google.IabHelper;
import com.draviza.sdk.pay.google.IabResult;
import com.draviza.sdk.pay.google.Inventory;
import com.draviza.sdk.pay.google.SkuDetails;
import com.draviza.sdk.util.PaymentStore;
import com.lorneren.channel.open.ChannelExitListener;
import com.lorneren.channel.open.ChannelInitConfig;
import com.lorneren.channel.open.ChannelInitListener;
import com.lorneren.channel.open.ChannelInitResult;
import com.lorneren.channel.open.ChannelLoginListener;
import com.lorneren.channel.open.ChannelPayConfig;
import com.lorneren.channel.open.ChannelPayListener;
import com.lorneren.channel.open.ChannelPayResult;
import com.lorneren.channel.open.ChannelShareListener;
import com.lorneren.channel.open.ChannelUserInfo;
import com.lorneren.channel.open.IChannel;
import com.lorneren.core.SdkPrefs;
import com.lorneren.open.AgreementListener;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.GameInfo;
import com.lorneren.open.ProductInfo;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.ShareConfig;
import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.util.ResourceUtils;
import com.lorneren.util.StringUtils;
import com.lorneren.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 渠道：DraviZa账号与支付sdk。账号由AccountApi登录（没有登录界面，用设备的游客账号，之后用保存的用户自动登录），
 * 支付打开Google支付界面，结果来自事件7（成功）与8（失败或取消）。
 */
public class Channel implements IChannel {

    private static final int CHANNEL_ID = 1;
    /**
     * Event ids that doPay subscribes to; one subscriber handles both and tells them apart by the
     * event argument.
     */
    private static final int EVENT_PAY_SUCCESS = 7;
    private static final int EVENT_PAY_FAILURE = 8;
    /** 游客账号的登录方式 */
    private static final String OPEN_TYPE_GUEST = "guest";
    /** Google支付界面用户取消 */
    private static final int CANCEL_CODE = -1005;

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public void init(Context application) {
        // BBGApplicition has already set the account SDK up
    }

    /**
     * Reports agreement at once, so the caller goes on without any dialog.
     */
    @Override
    public void showFirstEnterGameAgreement(Activity activity, AgreementListener listener) {
        listener.onAgree();
    }

    @Override
    public void doInit(Activity activity, ChannelInitConfig config, ChannelInitListener listener) {
        // Success is reported right after loadClientConfig is called, without waiting for it, and
        // config is not read.
        AccountApi.getInstance().loadClientConfig(activity);
        listener.onSuccess(new ChannelInitResult());
    }

    @Override
    public void doLogin(final Activity activity, final ChannelLoginListener listener) {
        // A user saved in PaymentStore takes priority; the return below keeps the guest login from
        // also running.
        MAPIUser saved = PaymentStore.getUser(activity);
        if (saved != null) {
            AccountApi.getInstance().loginWithUser(activity, saved, new AccountLoginCallback() {
                @Override
                public void onSuccess(MAPIUser user) {
                    loggedIn(user, listener);
                }

                @Override
                public void onError(int code, String msg) {
                    // A failed saved-user login is reported as it is, with no retry through guest
                    // login.
                    listener.onFailed(msg);
                }
            });
            return;
        }
        // Guest credentials: SdkPrefs.getUuid creates and stores a random UUID on its first call,
        // so later guest logins send the same account as long as the prefs survive.
        Map<String, String> params = new HashMap<>();
        params.put("openType", OPEN_TYPE_GUEST);
        params.put("account", SdkPrefs.getUuid(activity));
        AccountApi.getInstance().loginWithCredentials(activity, params, new CredentialLoginCallback() {
            @Override
            public void onSuccess(MAPIUser user) {
                loggedIn(user, listener);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailed(msg);
            }
        });
    }

    /** AccountApi已保存该用户，下单与角色上报都要用它 */
    private void loggedIn(MAPIUser user, ChannelLoginListener listener) {
        // Age is always 0 here, and firstOpen is true only when getIsCreate() returns 1.
        listener.onSuccess(new ChannelUserInfo(user.getId(), user.getToken(), 0, user.getIsCreate() == 1));
    }

    /** 商品价格来自Google Play；无法连接时为空列表 */
    @Override
    public void doQueryProductList(Activity activity, final List<String> productList, final ProductQueringListener listener) {
        final IabHelper helper = new IabHelper(activity, null);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Starts empty each time; after a failed setup or an IabException the listener
                // gets an empty or partly filled list.
                List<ProductInfo> products = new ArrayList<>();
                try {
                    // The inventory is queried only after a successful setup; otherwise it stays
                    // null.
                    Inventory inventory = result.isSuccess() ? helper.queryInventory(true, productList, null) : null;
                    // With no inventory the loop runs over an empty list, so getSkuDetails is
                    // never called on null.
                    for (String productId : inventory == null ? new ArrayList<String>() : productList) {
                        SkuDetails details = inventory.getSkuDetails(productId);
                        // Products that Google Play returns no details for are left out.
                        if (details != null) {
                            ProductInfo product = new ProductInfo();
                            product.setProductId(productId);
                            // Converts micros to units: 4990000 / 1000000 gives 4.99, which is
                            // then narrowed to float.
                            product.setPrice((float) (details.getPriceAmountMicros() / 1000000d));
                            product.setDisplayPrice(details.getPrice());
                            product.setCurrency(details.getPriceCurrencyCode());
                            product.setDescription(details.getTitle());
                            products.add(product);
                        }
                    }
                } catch (IabException e) {
                    e.printStackTrace();
                }
                // Called from the setup callback once setup has finished, whether or not it
                // succeeded.
                listener.onQueryFinished(products);
            }
        });
    }

    @Override
    public void doPay(Activity activity, final ChannelPayConfig config, final ChannelPayListener listener) {
        // A missing GameInfo is replaced by an empty one, so the role and zone getters below have
        // an object to read.
        GameInfo gameInfo = config.getGameInfo() == null ? new GameInfo() : config.getGameInfo();
        // These parameters go to GooglePayActivity under "sdk_params"; the config's order, product
        // name and extra map to cp_order_id, product_name and callback_info.
        SDKParams params = new SDKParams()
                .put("pay_way", "google")
                .put("cp_order_id", config.getOrder())
                .put("product_id", config.getProductId())
                .put("product_name", config.getProductName())
                .put("callback_info", config.getExtra())
                .put("notify_url", "")
                .put("role_id", gameInfo.getRoleId())
                .put("role_name", gameInfo.getRoleName())
                .put("zone_id", gameInfo.getServerId())
                .put("zone_name", gameInfo.getServerName());
        // 一次支付只取第一个结果事件
        EventPublisher.Subscriber subscriber = new EventPublisher.Subscriber() {
            @Override
            public void onEvent(int event, Object... args) {
                // Removing the subscriber from both events first means only the first result of
                // this purchase reaches the listener, whichever event it is.
                EventPublisher.instance().unsubscribe(EVENT_PAY_SUCCESS, this);
                EventPublisher.instance().unsubscribe(EVENT_PAY_FAILURE, this);
                // The first argument is taken as a ResultModel; only the failure branches read it.
                ResultModel result = (ResultModel) args[0];
                if (event == EVENT_PAY_SUCCESS) {
                    // The reported currency is the one from the pay config.
                    listener.onSuccess(new ChannelPayResult(config.getCurrency()));
                } else if (result.getStatusCode() == CANCEL_CODE) {
                    listener.onCancel();
                } else {
                    listener.onFail(result.getMsg());
                }
            }
        };
        // Subscribing before the activity starts means no result event can arrive while nothing is
        // listening.
        EventPublisher.instance().subscribe(EVENT_PAY_SUCCESS, subscriber);
        EventPublisher.instance().subscribe(EVENT_PAY_FAILURE, subscriber);
        Intent intent = new Intent(activity, GooglePayActivity.class);
        intent.putExtra("sdk_params", params);
        activity.startActivity(intent);
    }

    @Override
    public void doCollectInfo(Activity activity, CollectInfo info) {
        // Without GameInfo no role data is submitted.
        GameInfo gameInfo = info.getGameInfo();
        if (gameInfo != null) {
            AccountApi.getInstance().submitRoleInfo(activity, gameInfo.getRoleId(), gameInfo.getRoleName(),
                    gameInfo.getServerId(), gameInfo.getServerName(), gameInfo.getRoleLevel());
        }
    }

    @Override
    public void doEnterUserCenter(Activity activity, GameInfo gameInfo) {
    }

    @Override
    public void doGetCustomService(Activity activity, GameInfo gameInfo) {
        // The FAQ address comes from PaymentStore; openUrl skips it when it is empty.
        openUrl(activity, PaymentStore.getFaqUrl(activity));
    }

    /** 打开应用在Google Play的页面；没有能打开它的应用时提示 */
    @Override
    public void gotoReview(Activity activity, ReviewListener listener) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, ResourceUtils.getString(activity, StringIds.ERROR_JUMP_2_GOOGLE_PLAY_FAIL));
            if (listener != null) {
                listener.onClickNextTime();
            }
            return;
        }
        // onGoToReview means the store page was launched, not that a review was written; the
        // listener may be null.
        if (listener != null) {
            listener.onGoToReview();
        }
    }

    @Override
    public void openCommunity(Activity activity, CommunityInfo info) {
        if (info != null) {
            openUrl(activity, info.getUrl());
        }
    }

    private void openUrl(Activity activity, String url) {
        // URLs that StringUtils.isEmpty rejects are ignored.
        if (!StringUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void doSwitchAccount(Activity activity) {
    }

    @Override
    public void doExit(Activity activity, ChannelExitListener listener) {
        listener.onExit();
    }

    @Override
    public void doShare(Activity activity, ShareConfig config, ChannelShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The text and the share URL are joined by a space and trimmed, so an empty text gives
        // just the URL: "" and "u" give "u".
        send.putExtra(Intent.EXTRA_TEXT, (config.getText() + " " + config.getShareUrl()).trim());
        activity.startActivity(Intent.createChooser(send, config.getTitle()));
        // Success is reported as soon as the chooser opens, not after anything is shared.
        listener.onSuccess();
    }

    @Override
    public boolean hasSwitchAccount(Context context) {
        // Both return false, which matches the empty doSwitchAccount and doEnterUserCenter.
        return false;
    }

    @Override
    public boolean hasUserCenter(Context context) {
        return false;
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Never claims an activity result.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
