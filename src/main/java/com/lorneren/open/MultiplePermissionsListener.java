/*
 * Callback type passed to SuperSDK.requestPermissions; it receives the list of results when the
 * request ends.
 */
package com.lorneren.open;

import com.lorneren.permission.PermissionResult;

import java.util.List;

public interface MultiplePermissionsListener {
  /**
   * 请求权限结束
   *
   * @param permissionResults 权限结果，包含了每个权限比对系统权限判断是否成功
   */
  void onFinished(final List<PermissionResult> permissionResults);
}
