/*
 * Receives a batch request's results; the list is null when nothing was asked.
 */
package com.lorneren.permission;

import java.util.List;

public interface IMultiplePermissionsRequestCallback {

    /**
     * 请求多个权限的回调
     * @param resultList 用户选择后的结果
     */
    void onFinished(List<PermissionResult> resultList);
}
