/*
 * Lists every call the SDK makes into a channel: setup (init, agreement, doInit), account (login,
 * switching, user center), products and payment, role reporting, support links, review, share and
 * exit. It also forwards Activity lifecycle events and activity and permission results.
 * Asynchronous results come back through the listener arguments.
 */
package com.lorneren.channel.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorneren.open.AgreementListener;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.GameInfo;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.ShareConfig;

import java.util.List;

/**
 * 渠道sdk接入接口，实现类为 com.lorneren.channel.Channel，由SdkCore按类名加载
 */
public interface IChannel {

    int getChannelId();

    /**
     * Receives a Context, not an Activity; Channel does nothing here.
     */
    void init(Context application);

    /**
     * Channel calls onAgree at once without showing anything.
     */
    void showFirstEnterGameAgreement(Activity activity, AgreementListener listener);

    void doInit(Activity activity, ChannelInitConfig config, ChannelInitListener listener);

    void doLogin(Activity activity, ChannelLoginListener listener);

    void doQueryProductList(Activity activity, List<String> productList, ProductQueringListener listener);

    /**
     * Channel reports the result later through event subscribers, not when this method returns.
     */
    void doPay(Activity activity, ChannelPayConfig config, ChannelPayListener listener);

    void doCollectInfo(Activity activity, CollectInfo info);

    void doEnterUserCenter(Activity activity, GameInfo gameInfo);

    void doGetCustomService(Activity activity, GameInfo gameInfo);

    void gotoReview(Activity activity, ReviewListener listener);

    void openCommunity(Activity activity, CommunityInfo info);

    void doSwitchAccount(Activity activity);

    void doExit(Activity activity, ChannelExitListener listener);

    void doShare(Activity activity, ShareConfig config, ChannelShareListener listener);

    /**
     * Channel returns false for this method and for hasUserCenter.
     */
    boolean hasSwitchAccount(Context context);

    boolean hasUserCenter(Context context);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Channel returns false for every result.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
