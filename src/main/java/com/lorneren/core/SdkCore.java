/*
 * Provides the single entry point through which a game drives a channel SDK. It loads the channel
 * implementation by reflection, runs initialization as a chain of asynchronous steps, and gates
 * login, product queries, payment, sharing and other channel features on the initialized flag kept
 * in SdkPrefs. Initialization starts on a background thread and runs global data setup, the config
 * and init-data requests, the agreement check, startup permissions and finally the channel's own
 * doInit, each step started from the previous step's callback. Most results reach listeners on the
 * UI thread through the notify helpers, but payment outcomes are shown in a dialog whose close
 * button calls the listener.
 */
package com.lorneren.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorneren.bean.ConfigData;
import com.lorneren.bean.GlobalData;
import com.lorneren.bean.InitData;
import com.lorneren.bean.PayOrder;
import com.lorneren.bean.ShareData;
import com.lorneren.bean.UserData;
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
import com.lorneren.data.GameDataManager;
import com.lorneren.interfaces.SimpleCallback;
import com.lorneren.net.ResultCallback;
import com.lorneren.open.AgreementListener;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.ExitListener;
import com.lorneren.open.GameInfo;
import com.lorneren.open.InitConfig;
import com.lorneren.open.InitListener;
import com.lorneren.open.InitResult;
import com.lorneren.open.LoginListener;
import com.lorneren.open.MultiplePermissionsListener;
import com.lorneren.open.PayConfig;
import com.lorneren.open.PayListener;
import com.lorneren.open.PayResult;
import com.lorneren.open.PermissionListener;
import com.lorneren.open.ProductInfo;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.ShareConfig;
import com.lorneren.open.ShareListener;
import com.lorneren.open.UserInfo;
import com.lorneren.permission.IMultiplePermissionsRequestCallback;
import com.lorneren.permission.IPermissionRequestCallback;
import com.lorneren.permission.PermissionHelper;
import com.lorneren.permission.PermissionInfo;
import com.lorneren.permission.PermissionResult;
import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.ui.view.LoadingDialog;
import com.lorneren.ui.view.SDKDialog;
import com.lorneren.util.LanguageUtils;
import com.lorneren.util.LogUtils;
import com.lorneren.util.ResourceUtils;
import com.lorneren.util.SdkUtils;
import com.lorneren.util.StringUtils;
import com.lorneren.util.ThreadPools;
import com.lorneren.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk核心
 */
public class SdkCore {

    private static final String TAG = LogUtils.makeLogTag("Core");

    private static SdkCore instance;

    /**
     * Set to true in pay just before the order request. It is cleared on an order error or on any
     * channel pay outcome: success, cancel or fail. While it is true, further pay calls return
     * without showing a dialog or calling a listener. It is volatile so that a write made on a
     * callback thread is seen by a later pay call.
     */
    private volatile boolean payInProgress = false;// 支付状态锁

    /**
     * Application context captured in setupGlobalData and returned by getContext. It is null until
     * initSdk has reached that step, so requestStartupPermissions depends on setupGlobalData
     * having run first.
     */
    private Context appContext;

    public static SdkCore getInstance() {
        // The first null check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    private SdkCore() {
    }

    /**
     * Channel implementation, created on first use by getChannel and reused after that.
     */
    private IChannel channel;

    /**
     * 反射获取渠道sdk入口
     */
    private IChannel getChannel() {
        // The class name is fixed, so whichever channel build is on the classpath decides the
        // IChannel used. If loading or instantiation throws, the stack trace is printed, channel
        // stays null, null is returned, and the lookup is tried again on the next call.
        if (channel == null) {
            try {
                Class<?> cls = Class.forName("com.lorneren.channel.Channel");
                channel = (IChannel) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    public int getChannelId() {
        return getChannel().getChannelId();
    }

    /**
     * 首次进入游戏的相关条款提示
     */
    public void showFirstEnterGameAgreement(Activity activity, AgreementListener listener) {
        getChannel().showFirstEnterGameAgreement(activity, listener);
    }

    /**
     * 初始化sdk基础数据
     */
    public void initSdk(final Activity activity, final InitConfig initConfig, final InitListener listener) {
        // Runs the whole initialization chain on the ThreadPools executor, so initSdk returns at
        // once and the listener hears the result later on the UI thread.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkAndInit(activity, initConfig, listener);
            }
        });
    }

    private void checkAndInit(final Activity activity, InitConfig initConfig, final InitListener listener) {
        // A missing config fails at once with the parameter-error string; nothing is stored and no
        // request is made.
        if (initConfig == null) {
            notifyInitFailed(listener, ResourceUtils.getString(activity, StringIds.ERROR_PARAM_WRONG));
            return;
        }

        // This must run first. It sets appContext, which requestStartupPermissions reads through
        // getContext, and stores the packet id and debug flag that initChannel later reads back
        // from GlobalData.
        setupGlobalData(activity, initConfig.getAppId(), initConfig.getSignKey(), initConfig.getPacketId(), initConfig.isDebug());
        // Config is requested with a null callback, so its result is not awaited and init-data
        // loading begins right away alongside it.
        prepareSdkData(activity);
        loadInitData(activity, listener);
    }

    private void prepareSdkData(Activity activity) {
        //加载配置信息
        DataLoader.loadConfig(activity, null);
    }

    /**
     * 加载渠道初始化数据
     */
    private void loadInitData(final Activity activity, final InitListener listener) {
        // The loading dialog is hidden in both the success and the error branch below before the
        // chain moves on.
        if (SdkPrefs.shouldShowLoading()) {
            LoadingDialog.getInstance().show(activity);
        }
        DataLoader.loadInitData(activity, new ResultCallback<InitData>() {

            @Override
            public void onSuccess(InitData data) {
                handleInitData(data);
            }

            public void handleInitData(InitData data) {
                LoadingDialog.getInstance().hide();
                // Success here does not yet mean init succeeded. The listener hears success only
                // after the agreement, permission and channel doInit steps complete.
                runAfterAgreement(activity, data, listener);
            }

            @Override
            public void onError(int code, String msg) {
                LoadingDialog.getInstance().hide();
                notifyInitFailed(listener, msg);
            }
        });
    }

    /**
     * 判断隐私协议是否显示
     */
    private void runAfterAgreement(final Activity activity, final InitData initData, final InitListener listener) {
        // AgreementGate decides when to call back, and the chain continues only from that
        // callback. The Void result carries nothing.
        AgreementGate.getInstance().checkAgreement(activity, new SimpleCallback<Void>() {
            @Override
            public void callback(Void result) {
                onAgreementDone(result);
            }

            public void onAgreementDone(Void result) {
                requestStartupPermissions(activity, initData, listener);
            }
        });
    }

    /**
     * 初始化所需权限
     */
    private void requestStartupPermissions(final Activity activity, final InitData initData, final InitListener listener) {
        // Uses the application context from getContext, which setupGlobalData stored earlier in
        // the same chain.
        StartupInitializer.getInstance().start(getContext(), new SimpleCallback<Void>() {
            @Override
            public void callback(Void result) {
                onPermissionsDone(result);
            }

            public void onPermissionsDone(Void result) {
                initChannel(activity, initData, listener);
            }
        });
    }

    /**
     * 初始化渠道sdk
     */
    private void initChannel(final Activity activity, final InitData initData, final InitListener listener) {
        // Channel credentials come from the server's InitData. The packet id and debug flag come
        // from GlobalData, so the packet id may be a previously saved one chosen by
        // resolvePacketId rather than the value in InitConfig.
        ChannelInitConfig config = new ChannelInitConfig();
        config.setAppId(initData.getChannelAppId());
        config.setAppKey(initData.getChannelAppKey());
        config.setMerId(initData.getMerId());
        config.setPacketId(GameDataManager.getInstance().getGlobalData(activity).getPacketId());
        config.setExtra(initData.getChannelExtra());
        config.setDebug(GameDataManager.getInstance().getGlobalData(activity).isDebug());

        getChannel().doInit(activity, config, new ChannelInitListener() {
            @Override
            public void onSuccess(ChannelInitResult result) {
                // The initialized flag is set only here, on channel success. Login, pay, share and
                // the other gated calls check it through SdkPrefs.isInitialized.
                SdkPrefs.setInitialized(true);
                // The init result exposes only the H5 URL taken from the init data.
                InitResult initResult = new InitResult(initData.getH5Url());
                notifyInitSuccess(listener, initResult);
            }

            @Override
            public void onFailed(String message) {
                notifyInitFailed(listener, message);
            }
        });
    }

    /**
     * 登录
     */
    public void login(final Activity activity, final LoginListener listener) {
        // Before init has finished, login fails with the not-initialized string and the channel is
        // never asked to log in.
        if (!SdkPrefs.isInitialized(activity)) {
            notifyLoginFailed(listener, ResourceUtils.getString(activity, StringIds.ERROR_NOT_INIT));
            return;
        }
        getChannel().doLogin(activity, new ChannelLoginListener() {
            @Override
            public void onSuccess(ChannelUserInfo userInfo) {
                // Channel login alone is not reported as success; the channel user is first
                // verified by the server in loginWithServer.
                loginWithServer(activity, userInfo, listener);
            }

            @Override
            public void onCancel() {
                notifyLoginCancel(listener);
            }

            @Override
            public void onFailed(String message) {
                notifyLoginFailed(listener, message);
            }

            @Override
            public void onSwitchAccount() {
                notifySwitchAccount(listener);
            }
        });
    }

    /**
     * 向server验证用户信息
     */
    private void loginWithServer(Context activity, final ChannelUserInfo userInfo, final LoginListener listener) {
        UserAuthenticator.verifyLogin(activity, userInfo, new ResultCallback<UserData>() {

            @Override
            public void onSuccess(UserData userData) {
                handleUserData(userData);
            }

            public void handleUserData(UserData data) {
                // Combines server fields with the age and first-open flag taken from the channel
                // user captured by the enclosing call.
                UserInfo info = new UserInfo(data.getOpenId(), data.getToken(), data.getSign(), data.getExtra(), data.getAreaId(), userInfo.getAge(), data.getTimestamp(),
                        userInfo.isFirstOpen());
                notifyLoginSuccess(listener, info);
            }

            @Override
            public void onError(int errno, String msg) {
                notifyLoginFailed(listener, msg);
            }
        });
    }

    /**
     * 查询商品列表
     */
    public void doQueryProductList(Activity activity, List<String> productList, final ProductQueringListener listener) {
        // When not initialized, the listener receives a null list rather than an empty one.
        if (!SdkPrefs.isInitialized(activity)) {
            notifyProductList(listener, null);
            return;
        }
        // A null product list is replaced with an empty list, so the channel always receives a
        // list object.
        if (productList == null) {
            productList = new ArrayList<>();
        }
        getChannel().doQueryProductList(activity, productList, new ProductQueringListener() {
            @Override
            public void onQueryFinished(List<ProductInfo> list) {
                notifyProductList(listener, list);
            }
        });
    }

    /**
     * 支付
     */
    public synchronized void pay(final Activity activity, final PayConfig payConfig, final PayListener payListener) {
        // The initialized check comes before the in-progress check, so an uninitialized call
        // always shows the error dialog. A call made while a payment is running returns silently.
        if (!SdkPrefs.isInitialized(activity)) {
            showPayFailed(activity, payListener, ResourceUtils.getString(activity, StringIds.ERROR_NOT_INIT));
            return;
        }
        if (payInProgress) {
            return;
        }

        if (payConfig == null) {
            showPayFailed(activity, payListener, ResourceUtils.getString(activity, StringIds.ERROR_PARAM_WRONG));
            return;
        }
        // Mutates the caller's PayConfig: an empty price becomes "0" before the order request is
        // made.
        if (TextUtils.isEmpty(payConfig.getPrice())) {
            payConfig.setPrice("0");
        }

        // Set under the method's lock before the asynchronous order call. Two concurrent pay calls
        // therefore cannot both pass the check above.
        payInProgress = true;
        PayOrderCreator.createOrder(activity, payConfig, new ResultCallback<PayOrder>() {
            @Override
            public void onSuccess(PayOrder payOrder) {
                handlePayOrder(payOrder);
            }

            public void handlePayOrder(PayOrder data) {
                // Price, order, channel product id and currency come from the server order.
                // Product name, extra, mark and game info are copied from the caller's PayConfig.
                ChannelPayConfig channelPayConfig = new ChannelPayConfig();
                channelPayConfig.setPrice(data.getPrice());
                channelPayConfig.setOrder(data.getOrder());
                channelPayConfig.setProductId(data.getChannelProductId());
                channelPayConfig.setCurrency(data.getCurrency());
                channelPayConfig.setProductName(payConfig.getProductName());
                channelPayConfig.setExtra(payConfig.getExtra());
                channelPayConfig.setMark(payConfig.getMark());
                channelPayConfig.setGameInfo(payConfig.getGameInfo());
                payWithChannel(activity, channelPayConfig, payListener);
            }

            @Override
            public void onError(int errno, String msg) {
                // Cleared before the failure dialog is shown, so a new pay call is accepted even
                // while that dialog is open.
                payInProgress = false;
                showPayFailed(activity, payListener, msg);
            }
        });
    }

    private void payWithChannel(final Activity activity, final ChannelPayConfig channelPayConfig, final PayListener payListener) {
        getChannel().doPay(activity, channelPayConfig, new ChannelPayListener() {
            @Override
            public void onSuccess(ChannelPayResult result) {
                // The result reuses the price, order, product id and mark that were sent to the
                // channel; only the currency is taken from the channel's own result.
                payInProgress = false;
                PayResult payResult = new PayResult();
                payResult.setPrice(channelPayConfig.getPrice());
                payResult.setCpOrder(channelPayConfig.getOrder());
                payResult.setProductId(channelPayConfig.getProductId());
                payResult.setCurrency(result.getCurrency());
                payResult.setMark(channelPayConfig.getMark());
                showPaySuccess(activity, payListener, payResult);
            }

            @Override
            public void onCancel() {
                payInProgress = false;
                showPayCanceled(activity, payListener);
            }

            @Override
            public void onFail(String message) {
                payInProgress = false;
                // A channel message "timeout" yields the pay-failed string followed by ":
                // timeout". An empty message yields the pay-failed string alone.
                String msg = ResourceUtils.getString(activity, StringIds.PAY_FAILED) + (TextUtils.isEmpty(message) ? "" : ": " + message);
                showPayFailed(activity, payListener, msg);
            }
        });
    }

    /**
     * 收集信息
     */
    public void doCollectInfo(Activity activity, CollectInfo info) {
        // Does nothing unless the SDK is initialized and info is non-null. Otherwise the info is
        // sent to the server with no callback and also passed to the channel.
        if (!SdkPrefs.isInitialized(activity)) {
            return;
        }
        if (info == null) {
            return;
        }

        UserAuthenticator.submitCollectInfo(activity, info, null);

        getChannel().doCollectInfo(activity, info);
    }

    /**
     * 进入用户中心
     */
    public void doEnterUserCenter(Activity activity, GameInfo gameInfo) {
        // Like the other feature calls below, this silently does nothing before init has finished.
        if (!SdkPrefs.isInitialized(activity)) {
            return;
        }
        getChannel().doEnterUserCenter(activity, gameInfo);
    }

    public void doGetCustomService(Activity activity, GameInfo gameInfo) {
        if (!SdkPrefs.isInitialized(activity)) {
            return;
        }
        getChannel().doGetCustomService(activity, gameInfo);
    }

    /**
     * 去评论
     */
    public void gotoReview(Activity activity, ReviewListener reviewListener) {
        if (!SdkPrefs.isInitialized(activity)) {
            // Before init, the review is treated as if the user chose "next time", so a non-null
            // listener still gets an answer.
            if (reviewListener != null) {
                reviewListener.onClickNextTime();
            }
            return;
        }
        getChannel().gotoReview(activity, reviewListener);
    }

    /**
     * 打开社区
     */
    public void openCommunity(Activity activity, CommunityInfo communityInfo) {
        if (!SdkPrefs.isInitialized(activity)) {
            return;
        }
        getChannel().openCommunity(activity, communityInfo);
    }

    /**
     * 切换账号
     */
    public void doSwitchAccount(Activity activity) {
        if (!SdkPrefs.isInitialized(activity)) {
            return;
        }
        getChannel().doSwitchAccount(activity);
    }

    /**
     * 退出游戏
     */
    public void doExit(Activity activity, final ExitListener exitListener) {
        // Exit is not gated on initialization. The channel decides when onExit fires, and the
        // game's listener is then notified on the UI thread.
        getChannel().doExit(activity, new ChannelExitListener() {
            @Override
            public void onExit() {
                notifyExit(exitListener);
            }
        });
    }

    /**
     * 分享
     */
    public void doShare(Activity activity, ShareConfig shareConfig, final ShareListener shareListener) {
        // Before init, sharing fails through the listener with the not-initialized string, and the
        // share data is not processed.
        if (!SdkPrefs.isInitialized(activity)) {
            notifyShareFailed(shareListener, ResourceUtils.getString(activity, StringIds.ERROR_NOT_INIT));
            return;
        }
        ShareProcessor.process(activity, shareConfig, new ResultCallback<ShareData>() {
            @Override
            public void onSuccess(ShareData shareData) {
                handleShareData(shareData);
            }

            public void handleShareData(ShareData data) {
                // The processed share data is turned back into a ShareConfig. A null result fails
                // with the parameter-error string, and the channel is not called.
                final ShareConfig config = ShareConfig.create(data);
                if (config == null) {
                    notifyShareFailed(shareListener, ResourceUtils.getString(activity, StringIds.ERROR_PARAM_WRONG));
                    return;
                }
                getChannel().doShare(activity, config, new ChannelShareListener() {
                    @Override
                    public void onSuccess() {
                        notifyShareSuccess(shareListener);
                    }

                    @Override
                    public void onCancel() {
                        notifyShareCancel(shareListener);
                    }

                    @Override
                    public void onFail(String message) {
                        notifyShareFailed(shareListener, message);
                    }
                });
            }

            @Override
            public void onError(int errno, String msg) {
                // An empty error message from share processing is replaced with the
                // parameter-error string, so the listener always gets some text.
                String error = (TextUtils.isEmpty(msg)) ? ResourceUtils.getString(activity, StringIds.ERROR_PARAM_WRONG) : msg;
                notifyShareFailed(shareListener, error);
            }
        });
    }

    /**
     * 设置隐私模式
     */
    public void setPrivacyMode(boolean privacyMode) {
    }

    /**
     * 渠道是否支持切换用户接口
     */
    public boolean hasSwitchAccount(Context context) {
        // The answer depends on the loaded channel; the channel is created here if no earlier call
        // created it.
        return getChannel().hasSwitchAccount(context);

    }

    /**
     * 渠道是否支持个人中心接口
     */
    public boolean hasUserCenter(Context context) {
        return getChannel().hasUserCenter(context);

    }

    // 权限
    public void requestPermission(Context context, @NonNull String permission, boolean necessary, @NonNull String beforeRequestTips, @NonNull String rationaleTips, @NonNull String missingTips, final PermissionListener permissionListener) {

        // The callback forwards the result directly rather than posting to the UI thread, and a
        // null listener means the result is dropped.
        PermissionHelper.getInstance().requestPermission(context, permission, necessary, beforeRequestTips, rationaleTips, missingTips, new IPermissionRequestCallback() {
            @Override
            public void onFinished(String permission, boolean granted) {
                if (permissionListener != null) {
                    permissionListener.onFinished(permission, granted);
                }
            }
        });
    }

    public void requestPermissions(Context context, List<PermissionInfo> infos, final MultiplePermissionsListener multiListener) {
        // Same forwarding as the single-permission call: results go to multiListener unchanged,
        // and a null listener drops them.
        PermissionHelper.getInstance().requestPermissions(context, infos, new IMultiplePermissionsRequestCallback() {
            @Override
            public void onFinished(List<PermissionResult> results) {
                if (multiListener != null) {
                    multiListener.onFinished(results);
                }
            }
        });

    }

    /**
     * 切换语言
     */
    public boolean changeLanguage(Context context, int language) {
        int oldLanguage = SdkPrefs.getLanguage(context);
        // Returns false with no change when the requested language equals the stored one.
        // Otherwise it saves the new language first, then applies it, and returns true.
        if (language == oldLanguage) {
            return false;
        }

        SdkPrefs.saveLanguage(context, language);
        LanguageUtils.changeLanguage(context, language);
        return true;
    }

    /**
     * 是否首次打开
     */
    public boolean isFirstOpen(Context context) {
        return SdkPrefs.isFirstOpen(context);
    }

    private void setupGlobalData(Activity activity, String appId, String signKey, String packetId, boolean isDebug) {
        appContext = activity.getApplicationContext();

        // Stores the SDK info gathered from the activity in SdkPrefs as part of this init step.
        SdkPrefs.saveSdkInfo(activity, SdkUtils.getSdkInfo(activity));

        // GameDataManager is initialized before getGlobalData is read. The returned object is then
        // filled in and persisted with saveGlobalData.
        GameDataManager.getInstance().init(activity);
        GlobalData globalData = GameDataManager.getInstance().getGlobalData(activity);

        globalData.setAppId(appId);
        globalData.setSignKey(signKey);
        // Uses the saved packet id when there is one, otherwise the one from InitConfig.
        globalData.setPacketId(resolvePacketId(activity, packetId));
        globalData.setDebug(isDebug);
        // The uuid and current language are copied from SdkPrefs rather than from InitConfig.
        globalData.setUuid(SdkPrefs.getUuid(activity));
        globalData.setCurrentLanguage(SdkPrefs.getLanguage(activity));
        GameDataManager.getInstance().saveGlobalData(activity);

        if (isDebug) {
            // Debug mode is announced with a toast on every init that has the debug flag set.
            ToastUtils.show(activity, "EwWarning: Debug Mode!");
        }
    }

    /**
     * 调用渠道sdk Application Create
     */
    public void onAppCreate(Context context) {
        // SdkPrefs初始化
        SdkPrefs.init(context.getApplicationContext());

        // CrashHandler (崩溃捕获)
        CrashHandler.getInstance().init(context);

        // 渠道sdk初始化
        getChannel().init(context.getApplicationContext());

        // Runs after SdkPrefs.init and the channel's init. The language saved in SdkPrefs is then
        // re-applied on each app create.
        SdkPrefs.onAppCreate(context);
        LanguageUtils.changeLanguage(context, SdkPrefs.getLanguage(context));

    }

    /**
     * 调用渠道sdk Activity生命周期
     */
    public void onCreate(Activity activity) {
        // This and the following lifecycle methods forward to the channel unchanged, with no
        // initialized check.
        getChannel().onCreate(activity);
    }

    public void onResume(Activity activity) {
        getChannel().onResume(activity);
    }

    public void onStart(Activity activity) {
        getChannel().onStart(activity);
    }

    public void onRestart(Activity activity) {
        getChannel().onRestart(activity);
    }

    public void onPause(Activity activity) {
        getChannel().onPause(activity);
    }

    public void onStop(Activity activity) {
        getChannel().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        getChannel().onDestroy(activity);
    }

    /**
     * 调用渠道sdk Activity结果回调
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns whatever the channel returns for this result.
        return getChannel().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 调用渠道sdk 权限结果回调
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        getChannel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 优先使用已保存的packetId
     */
    private String resolvePacketId(Context context, String defaultPacketId) {
        // A saved packet id wins. With saved "p2" and InitConfig "p1" the result is "p2"; with an
        // empty saved value it is "p1".
        String saved = SdkPrefs.getSavedPacketId(context);
        return StringUtils.isEmpty(saved) ? defaultPacketId : saved;

    }

    public Context getContext() {
        return appContext;
    }

    /***
     * 初始化成功回调接口
     */
    private void notifyInitSuccess(final InitListener initListener, final InitResult initResult) {
        // Each notify helper skips a null listener and posts the call to the UI thread, so
        // listeners never run on the init executor or on a network thread.
        if (initListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initListener.onSuccess(initResult);
            }
        });
    }

    /***
     * 初始化失败回调接口
     */
    private void notifyInitFailed(final InitListener initListener, final String message) {
        if (initListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initListener.onFailed(message);
            }
        });
    }

    /***
     * 登录成功回调
     */
    private void notifyLoginSuccess(final LoginListener loginListener, final UserInfo userInfo) {
        if (loginListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginListener.onSuccess(userInfo);
            }
        });
    }

    /***
     * 登录失败回调
     */
    private void notifyLoginFailed(final LoginListener loginListener, final String message) {
        if (loginListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginListener.onFailed(message);
            }
        });
    }

    /***
     * 取消登录回调
     */
    private void notifyLoginCancel(final LoginListener loginListener) {
        if (loginListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginListener.onCancel();
            }
        });
    }

    /***
     * 切换账号回调
     */
    private void notifySwitchAccount(final LoginListener loginListener) {
        if (loginListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginListener.onSwitchAccount();
            }
        });
    }

    /***
     * 查询商品回调
     */
    private void notifyProductList(final ProductQueringListener listener, final List<ProductInfo> list) {
        if (listener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onQueryFinished(list);
            }
        });
    }

    /***
     * 支付成功回调
     */
    private void showPaySuccess(final Activity activity, final PayListener payListener, final PayResult payResult) {
        // A payment outcome is shown as a dialog. The listener is called only when the user
        // presses the close button, after the dialog has been dismissed.
        SDKDialog.show(activity, ResourceUtils.getString(activity, StringIds.PAY_FINISHED), ResourceUtils.getString(activity, StringIds.CLOSE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (payListener != null) {
                    payListener.onSuccess(payResult);
                }
            }
        });
    }

    /***
     * 支付失败回调
     */
    private void showPayFailed(final Activity activity, final PayListener payListener, final String message) {
        // The text shown in the dialog is the same message later passed to onFail.
        SDKDialog.show(activity, message, ResourceUtils.getString(activity, StringIds.CLOSE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (payListener != null) {
                    payListener.onFail(message);
                }
            }
        });
    }

    /***
     * 取消支付回调
     */
    private void showPayCanceled(final Activity activity, final PayListener payListener) {
        // A cancel is also confirmed in a dialog before the listener's onCancel runs.
        SDKDialog.show(activity, ResourceUtils.getString(activity, StringIds.PAY_CANCELED), ResourceUtils.getString(activity, StringIds.CLOSE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (payListener != null) {
                    payListener.onCancel();
                }
            }
        });
    }

    /***
     * 退出游戏接口
     */
    private void notifyExit(final ExitListener exitListener) {
        if (exitListener == null) {
            return;
        }
        // Posted to the UI thread like the other notify helpers, even when the channel calls
        // onExit from another thread.
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitListener.onExit();
            }
        });
    }

    /***
     * 分享接口
     */
    private void notifyShareSuccess(final ShareListener shareListener) {
        if (shareListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareListener.onSuccess();
            }
        });
    }

    private void notifyShareCancel(final ShareListener shareListener) {
        if (shareListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareListener.onCancel();
            }
        });
    }

    /**
     * Used for the not-initialized case, for bad share data and for channel failures alike, so the
     * listener sees a single failure path.
     */
    private void notifyShareFailed(final ShareListener shareListener, final String message) {
        if (shareListener == null) {
            return;
        }
        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareListener.onFail(message);
            }
        });
    }

}
