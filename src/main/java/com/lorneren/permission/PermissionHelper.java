/*
 * Checks, asks for and reports runtime permissions. Static helpers wrap the platform and
 * support-library calls. requestPermission answers at once when the permission is already granted;
 * otherwise it queues the caller's callback under that permission and starts PermissionActivity on
 * the UI thread. PermissionActivity later calls onPermissionRequestFinished on the singleton,
 * which hands the answer to the oldest queued callback for that permission. requestPermissions
 * splits a list into granted and missing entries, then asks for the missing ones one at a time
 * through requestNext, collecting a PermissionResult for each permission.
 */
package com.lorneren.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorneren.core.SdkPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton entry point for runtime permissions. It holds the callback of each single-permission
 * request until PermissionActivity reports that request's answer.
 */
public class PermissionHelper {

    /**
     * 单例
     */
    private static PermissionHelper instance;

    /** The callbacks of the requests not answered yet, by permission, oldest first. */
    private final Map<String, List<IPermissionRequestCallback>> singleCallbacks = new HashMap<>();
    private IMultiplePermissionsRequestCallback multiCallback;

    /**
     * 私有化构造
     */
    private PermissionHelper() {}

    /**
     * 获取单例
     */
    public static PermissionHelper getInstance(){

        // Created on first use; the second check inside the lock stops two threads that both saw
        // null from each creating an instance.
        if(instance == null){
            synchronized(PermissionHelper.class){
                if(instance == null){
                    instance = new PermissionHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 申请权限
     * @param activity
     * @param permission
     * @param requestCode
     */
    public static void requestPermission(Activity activity, String permission, int requestCode){
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 验证所传入的permission是否被拒绝
     * @param context
     * @param permission
     */
    public static boolean isPermissionDenied(Context context, String permission){
        // Below Android M, permissions are granted at install, so none is denied.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }else{
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * 验证所传入的permission是否拥有权限
     * @param context
     * @param permission
     */
    public static boolean isPermissionGranted(Context context, String permission){
        // Below Android M every permission counts as granted, the mirror of isPermissionDenied.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }else{
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 判断是否应该向用户解释此权限
     * @param activity
     * @param permission
     * @return
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission){
        // PermissionActivity reads this both before prompting and after a refusal.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 请求某个权限
     * @param context
     * @param permission
     * @param necessary 是否是必要权限
     * @param beforeRequestTips 请求权限之前提示的tips
     * @param missingTips 缺失权限时提示用户的tips
     * @param rationaleTips 上次请求已拒绝，向用户解释的tips
     * @param callback 请求权限后，结果通知的回调
     */
    public void requestPermission(final Context context, @NonNull final String permission, final boolean necessary,
                                  @NonNull final String beforeRequestTips, @NonNull final String rationaleTips, @NonNull final String missingTips,
                                  IPermissionRequestCallback callback){
        // A granted permission is answered on the caller's thread without opening the activity; a
        // null callback is then simply skipped.
        if(isPermissionGranted(context, permission)){
            if(callback != null){
                callback.onFinished(permission, true);
            }
        }else{
            // Kept beside any earlier request's callback, so each answer reaches its own request.
            synchronized (singleCallbacks) {
                if (!singleCallbacks.containsKey(permission)) singleCallbacks.put(permission, new ArrayList<IPermissionRequestCallback>());
                // A null callback is queued too, so it still takes its turn and the next answer
                // goes to the next request.
                singleCallbacks.get(permission).add(callback);
            }

            // The callback is queued before navigate is posted to the UI thread, so it is waiting
            // before the activity can answer.
            SdkPrefs.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionActivity.navigate(context, permission, necessary,
                                                beforeRequestTips, rationaleTips, missingTips);
                }
            });
        }
    }

    /**
     * 同时请求多个权限
     * @param context
     * @param permissionList
     * @param callback
     */
    public void requestPermissions(final Context context, List<PermissionInfo> permissionList, final IMultiplePermissionsRequestCallback callback){

        // Null or empty input is answered with a null list, not an empty one.
        if(permissionList == null || permissionList.isEmpty()){
            if(callback != null){
                callback.onFinished(null);
            }
            return;
        }

        multiCallback = callback;

        final List<PermissionInfo> requiredList = new ArrayList<>();
        final List<PermissionResult> resultList = new ArrayList<>();

        // Example: with A granted and B and C missing, the results start with A and the prompts go
        // to B, then C.
        for(PermissionInfo info : permissionList){
            if(isPermissionGranted(context, info.getPermission())){
                PermissionResult result = new PermissionResult();
                result.setPermission(info.getPermission());
                result.setGranted(true);
                // Duplicates are skipped only as far as PermissionResult.equals treats them as
                // equal.
                if(!resultList.contains(result)){
                    resultList.add(result);
                }
            }else{
                // PermissionInfo does not override equals, so only the same object listed twice is
                // dropped; two separate objects for one permission are both asked.
                if(!requiredList.contains(info)){
                    requiredList.add(info);
                }
            }
        }

        // With nothing missing, the callback runs now, on the caller's thread, with only granted
        // results.
        if(requiredList.isEmpty()){
            if(callback != null){
                callback.onFinished(resultList);
            }
            return;
        }

        SdkPrefs.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Missing permissions are asked one after another; each answer starts the next.
                requestNext(context, requiredList, 0, resultList, callback);
            }
        });
    }

    private void requestNext(final Context context, final List<PermissionInfo> requiredList, final int index,
                             final List<PermissionResult> resultList, final IMultiplePermissionsRequestCallback callback){
        // Reached after the last answer; the callback gets all results, granted ones first and
        // then the asked ones in request order.
        if(index == requiredList.size()){
            if(callback != null){
                callback.onFinished(resultList);
            }
            return;
        }
        PermissionInfo info = requiredList.get(index);
        // Each step goes through requestPermission, so a permission granted in the meantime is
        // answered at once and the chain moves straight on.
        requestPermission(context, info.getPermission(), info.isNecessary(),
                          info.getBeforeRequestTips(), info.getRationaleTips(), info.getMissingTips(),
                          new IPermissionRequestCallback() {
                              @Override
                              public void onFinished(String permission, boolean granted) {
                                  PermissionResult result = new PermissionResult();
                                  result.setPermission(permission);
                                  result.setGranted(granted);
                                  if(!resultList.contains(result)){
                                      resultList.add(result);
                                  }
                                  // Advances only when this answer arrives, so only one permission
                                  // of the list is being asked at any time.
                                  requestNext(context, requiredList, index + 1, resultList, callback);
                              }
                          });
    }

    /**
     * 权限申请结束，通知回调
     * @param granted
     */
    public void onPermissionRequestFinished(String permission, boolean granted){
        // The oldest request of this permission gets the answer; with none waiting, it is dropped.
        IPermissionRequestCallback singleCallback = null;
        synchronized (singleCallbacks) {
            List<IPermissionRequestCallback> waiting = singleCallbacks.get(permission);
            // remove(0) takes the oldest entry; the emptied list stays in the map.
            if (waiting != null && !waiting.isEmpty()) singleCallback = waiting.remove(0);
        }
        // The callback runs after the lock is released, so its own work, such as requestNext
        // starting the next request, runs unlocked.
        if(singleCallback != null){
            singleCallback.onFinished(permission, granted);
        }
    }
}
