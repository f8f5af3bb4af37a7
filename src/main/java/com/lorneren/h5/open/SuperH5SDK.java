/*
 * Public facade for the web-page flavor of the SDK: apart from getInstance, every method passes
 * its arguments unchanged to the H5SdkCore singleton and adds no logic of its own. initSDK sets up
 * the core with the activity, config and both listeners, getJS2AndroidClient hands out the bridge
 * object for a WebView, and the lifecycle methods relay the host's matching callbacks. The class
 * keeps no state besides its own instance.
 */
package com.lorneren.h5.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lorneren.h5.H5SdkCore;
import com.lorneren.open.InitConfig;
import com.lorneren.open.InitListener;

public class SuperH5SDK {
  public static final String JAVASCRIPT_INTERFACE = "H5SdkListener";
  /**
   * Created lazily on the first getInstance call and reused afterwards.
   */
  private static SuperH5SDK instance;

  public static SuperH5SDK getInstance() {
    if (instance == null) {
      instance = new SuperH5SDK();
    }
    return instance;
  }

  public void initSDK(Activity activity, InitConfig config, final InitListener initListener, final SuperH5WebViewCallback superH5WebViewCallback) {
    H5SdkCore.getInstance().initSDK(activity, config, initListener, superH5WebViewCallback);
  }

  /**
   * Typed as Object, so callers can pass it on without knowing its class.
   */
  public Object getJS2AndroidClient() {
    return H5SdkCore.getInstance().getJS2AndroidClient();
  }

  public void exitGame() {
    H5SdkCore.getInstance().exitGame();
  }

  //=============回调生命周期=================

  public void onAppCreate(Context context) {
    H5SdkCore.getInstance().onAppCreate(context);
  }

  public void onCreate(Context context) {
    H5SdkCore.getInstance().onCreate(context);
  }

  public void onResume(Context context) {
    H5SdkCore.getInstance().onResume(context);
  }

  public void onStart(Context context) {
    H5SdkCore.getInstance().onStart(context);
  }

  public void onRestart(Context context) {
    H5SdkCore.getInstance().onRestart(context);
  }

  public void onPause(Context context) {
    H5SdkCore.getInstance().onPause(context);
  }

  public void onStop(Context context) {
    H5SdkCore.getInstance().onStop(context);
  }

  public void onDestroy(Context context) {
    H5SdkCore.getInstance().onDestroy(context);
  }

  public void onNewIntent(Context context, Intent intent) {
    H5SdkCore.getInstance().onNewIntent(context, intent);
  }

  public void onBackPressed(Context context) {
    H5SdkCore.getInstance().onBackPressed(context);
  }

  public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    H5SdkCore.getInstance().onActivityResult(context, requestCode, resultCode, data);
  }

  /**
   * The arrays are handed on as received from the permission callback, not copied.
   */
  public void onRequestPermissionsResult(
      Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    H5SdkCore.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
  }
}
