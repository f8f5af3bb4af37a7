/*
 * At startup, requests in one batch every permission named in the stored SDK config, then reports
 * completion through the callback whatever the user chose. Each PermissionInfo uses the same tip
 * text for all three prompts and false for its last flag.
 */
package com.lorneren.core;

import android.content.Context;

import com.lorneren.interfaces.SimpleCallback;
import com.lorneren.permission.IMultiplePermissionsRequestCallback;
import com.lorneren.permission.PermissionHelper;
import com.lorneren.permission.PermissionInfo;
import com.lorneren.permission.PermissionResult;
import com.lorneren.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时依次申请配置中的权限（非必要权限，拒绝也继续）
 */
public class StartupInitializer {

    private static final StartupInitializer INSTANCE = new StartupInitializer();

    public static StartupInitializer getInstance() {
        return INSTANCE;
    }

    public void start(Context context, final SimpleCallback<Void> callback) {
        String tips = ResourceUtils.getString(context, "super_permission_startup_tip");
        List<PermissionInfo> infos = new ArrayList<>();
        for (String permission : SdkPrefs.getConfig(context).getPermissions()) {
            infos.add(new PermissionInfo(permission, tips, tips, tips, false));
        }
        PermissionHelper.getInstance().requestPermissions(context, infos, new IMultiplePermissionsRequestCallback() {
            @Override
            public void onFinished(List<PermissionResult> resultList) {
                // resultList is ignored, so a refusal never stops startup, and the callback always
                // receives null.
                callback.callback(null);
            }
        });
    }
}
