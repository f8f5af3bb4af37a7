/*
 * Static entry point of the native SDK: every method forwards its arguments unchanged to the
 * SdkCore singleton, returns its result where there is one, and holds no state itself. The methods
 * fall into three groups: setup (privacy mode, first-run agreement, doInit), feature calls such as
 * login, product query, pay, share, permissions and exit, and lifecycle hooks relayed from the
 * host Activity. Feature calls that return void can report only through the listener passed in;
 * only the has-, change- and isFirstOpen checks and onActivityResult return a value.
 */
package com.lorneren.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lorneren.core.SdkCore;
import com.lorneren.permission.PermissionInfo;

import java.util.List;

public class SuperSDK {

  public static void setPrivacyMode(boolean isOpen) {
    SdkCore.getInstance().setPrivacyMode(isOpen);
  }

  public static void showFirstEnterGameAgreement(Activity activity, AgreementListener listener) {
    SdkCore.getInstance().showFirstEnterGameAgreement(activity, listener);
  }

  public static void doInit(Activity activity, InitConfig config, InitListener initListener) {
    SdkCore.getInstance().initSdk(activity, config, initListener);
  }

  public static void doLogin(Activity activity, LoginListener loginListener) {
    SdkCore.getInstance().login(activity, loginListener);
  }

  /**
   * Returns void, so productQueringListener is the only way this call reports anything.
   */
  public static void doQueryProductList(
      Activity activity, List<String> productIdList, ProductQueringListener productQueringListener) {
    SdkCore.getInstance().doQueryProductList(activity, productIdList, productQueringListener);
  }

  /**
   * PayConfig carries price and order as text; this method adds no checks before SdkCore.
   */
  public static void doPay(Activity activity, PayConfig payConfig, PayListener payListener) {
    SdkCore.getInstance().pay(activity, payConfig, payListener);
  }

  public static void doCollectInfo(Activity activity, CollectInfo collectInfo) {
    SdkCore.getInstance().doCollectInfo(activity, collectInfo);
  }

  public static void doEnterUserCenter(Activity activity, GameInfo gameInfo) {
    SdkCore.getInstance().doEnterUserCenter(activity, gameInfo);
  }

  public static void doGetCustomService(Activity activity, GameInfo gameInfo) {
    SdkCore.getInstance().doGetCustomService(activity, gameInfo);
  }

  public static void openCommunity(Activity activity, CommunityInfo communityInfo) {
    SdkCore.getInstance().openCommunity(activity, communityInfo);
  }

  public static void gotoReview(Activity activity, ReviewListener reviewListener) {
    SdkCore.getInstance().gotoReview(activity, reviewListener);
  }

  public static void doSwitchAccount(Activity activity) {
    SdkCore.getInstance().doSwitchAccount(activity);
  }

  public static void doShare(Activity activity, ShareConfig config, ShareListener shareListener) {
    SdkCore.getInstance().doShare(activity, config, shareListener);
  }

  /**
   * hasSwitchAccount and hasUserCenter return SdkCore's answer directly, with no caching here.
   */
  public static boolean hasSwitchAccount(Context context) {
    return SdkCore.getInstance().hasSwitchAccount(context);
  }

  public static boolean hasUserCenter(Context context) {
    return SdkCore.getInstance().hasUserCenter(context);
  }

  /**
   * The arguments reach SdkCore in the same order, so swapping two of the three tip strings at a
   * call site is not caught by their types.
   */
  public static void requestPermission(
      Context context,
      @NonNull final String permission,
      final boolean necessary,
      @NonNull final String beforeRequestTips,
      @NonNull final String rationaleTips,
      @NonNull final String missingTips,
      final PermissionListener permissionListener) {
    SdkCore.getInstance().requestPermission(context, permission, necessary, beforeRequestTips,
            rationaleTips, missingTips, permissionListener);
  }

  /**
   * Batch form; the results come back together as one list in
   * MultiplePermissionsListener.onFinished.
   */
  public static void requestPermissions(
          Context context,
          final List<PermissionInfo> permissionInfoList,
          final MultiplePermissionsListener multiplePermissionsListener) {
    SdkCore.getInstance().requestPermissions(context, permissionInfoList, multiplePermissionsListener);
  }

  /**
   * languageType is a plain int with no range check here; the boolean comes straight from SdkCore.
   */
  public static boolean changeLanguage(Context context, int languageType) {
    return SdkCore.getInstance().changeLanguage(context, languageType);
  }

  public static boolean isFirstOpen(Context context) {
    return SdkCore.getInstance().isFirstOpen(context);
  }

  public static void doExit(Activity activity, ExitListener exitListener) {
    SdkCore.getInstance().doExit(activity, exitListener);
  }

  //=============回调生命周期=================
  public static void onAppCreate(Context context) {
    SdkCore.getInstance().onAppCreate(context);
  }

  public static void onCreate(Activity activity) {
    SdkCore.getInstance().onCreate(activity);
  }

  public static void onResume(Activity activity) {
    SdkCore.getInstance().onResume(activity);
  }

  public static void onStart(Activity activity) {
    SdkCore.getInstance().onStart(activity);
  }

  public static void onRestart(Activity activity) {
    SdkCore.getInstance().onRestart(activity);
  }

  public static void onPause(Activity activity) {
    SdkCore.getInstance().onPause(activity);
  }

  public static void onStop(Activity activity) {
    SdkCore.getInstance().onStop(activity);
  }

  public static void onDestroy(Activity activity) {
    SdkCore.getInstance().onDestroy(activity);
  }

  /**
   * Returns SdkCore's boolean, unlike the void hooks around it.
   */
  public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    return SdkCore.getInstance().onActivityResult(activity, requestCode, resultCode, data);
  }

  public static void onRequestPermissionsResult(
      Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The arrays are handed on as received, not copied.
    SdkCore.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }
}
