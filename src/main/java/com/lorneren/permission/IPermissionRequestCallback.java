package com.lorneren.permission;

/**
 * Receives the grant state for one permission. It is called at once when the permission is already
 * granted.
 */
public interface IPermissionRequestCallback {

    /**
     * 请求某个权限的回调
     * @param permission 请求的权限
     * @param granted 用户选择后的结果
     */
    void onFinished(String permission, boolean granted);
}
