/*
 * Shows the dialogs and the system prompt for one runtime permission, then reports the answer to
 * PermissionHelper. navigate packs the permission, its necessary flag and three tip texts into the
 * intent. restoreArguments reads them back from that intent or from the saved state, under the
 * same keys that onSaveInstanceState writes. Each onResume rechecks the permission and, while
 * promptOnResume is set, opens the next dialog or the system prompt; onRequestPermissionsResult
 * and the dialog buttons move it on from there. finishRequest ends each path: a refused necessary
 * permission exits the app, and any other answer goes to PermissionHelper and closes this screen.
 */
package com.lorneren.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.lorneren.core.SdkPrefs;
import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.ui.activity.BaseActivity;
import com.lorneren.util.AppUtils;
import com.lorneren.util.LogUtils;

public class PermissionActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag("PermissionActivity");

    /**
     * Extra keys, shared by the launch intent and the saved-state bundle.
     */
    private static final String KEY_PERMISSION = "Permission";
    private static final String KEY_NECESSARY = "Necessary";
    private static final String KEY_BEFORE_REQUEST_TIPS = "BeforeRequestTips";
    private static final String KEY_RATIONALE_TIPS = "RationaleTips";
    private static final String KEY_MISSING_TIPS = "MissingTips";

    /**
     * Passed to the system prompt; onRequestPermissionsResult treats a result with any other code
     * as a refusal.
     */
    private static final int REQUEST_CODE = 24;

    private String permission;
    private boolean necessary;
    /**
     * When true, the next onResume may open a dialog or the system prompt; it is cleared after a
     * refusal so that resuming doesn't stack a second prompt over the refusal dialog.
     */
    private boolean promptOnResume;
    private String beforeRequestTips;
    private String rationaleTips;
    private String missingTips;

    /**
     * Starts the activity through SdkPrefs.startActivity, with each argument stored as an extra
     * under the keys above.
     */
    public static void navigate(Context context, @NonNull String permission, boolean necessary,
                                @NonNull String beforeRequestTips, @NonNull String rationaleTips, @NonNull String missingTips){
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSION, permission);
        intent.putExtra(KEY_NECESSARY, necessary);
        intent.putExtra(KEY_BEFORE_REQUEST_TIPS, beforeRequestTips);
        intent.putExtra(KEY_RATIONALE_TIPS, rationaleTips);
        intent.putExtra(KEY_MISSING_TIPS, missingTips);
        SdkPrefs.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only content is an empty, transparent, full-size view; the dialogs carry all of the
        // UI.
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view);
        // Arguments are read here so that onResume, which follows onCreate, already has them.
        restoreArguments(savedInstanceState);
    }

    /**
     * 恢复参数
     * @param savedInstanceState
     */
    private void restoreArguments(Bundle savedInstanceState){
        // After recreation the saved bundle is used instead of the intent; both use the same keys.
        if(savedInstanceState != null){
            permission = savedInstanceState.getString(KEY_PERMISSION);
            beforeRequestTips = savedInstanceState.getString(KEY_BEFORE_REQUEST_TIPS);
            rationaleTips = savedInstanceState.getString(KEY_RATIONALE_TIPS);
            missingTips = savedInstanceState.getString(KEY_MISSING_TIPS);
            necessary = savedInstanceState.getBoolean(KEY_NECESSARY);
        }else{
            permission = getIntent().getStringExtra(KEY_PERMISSION);
            beforeRequestTips = getIntent().getStringExtra(KEY_BEFORE_REQUEST_TIPS);
            rationaleTips = getIntent().getStringExtra(KEY_RATIONALE_TIPS);
            missingTips = getIntent().getStringExtra(KEY_MISSING_TIPS);
            necessary = getIntent().getBooleanExtra(KEY_NECESSARY, false);
        }
        // promptOnResume is not saved, so a recreated activity prompts again on its next resume.
        promptOnResume = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PERMISSION, permission);
        outState.putString(KEY_BEFORE_REQUEST_TIPS, beforeRequestTips);
        outState.putString(KEY_RATIONALE_TIPS, rationaleTips);
        outState.putString(KEY_MISSING_TIPS, missingTips);
        outState.putBoolean(KEY_NECESSARY, necessary);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from app settings and from the system prompt.
        checkPermissionState();
    }

    /**
     * 检查权限现在的状态，来确定该发起申请还是弹框进入setting
     */
    private void checkPermissionState() {
        //已同意
        if(isPermissionGranted(permission)){
            // A grant found here, for example one made in app settings, finishes at once without
            // any dialog.
            finishRequest(permission, true);
            return;
        }

        //是否申请过该权限
        boolean isPermissionRequested = wasPermissionRequested(permission);

        // Worked cases: a necessary permission that was asked on an earlier pass, with no
        // rationale offered now, goes straight to the settings dialog; the same permission on its
        // first pass shows the before-request tips; an optional permission skips the dialogs and
        // asks the system directly.
        if(promptOnResume){
            //申请过该权限、不需要解释并且是必要权限
            if(isPermissionRequested && !shouldShowRationale(permission)  && necessary){
                showMissingDialog();
            }else{

                //提示即将申请该权限
                if(necessary) {
                    showBeforeRequestDialog();
                }else{
                    //非必要权限，直接申请
                    launchPermissionRequest(permission);
                }
            }
        }

        //只有必要权限的时候，才记录被请求过
        if(!isPermissionRequested && necessary){
            // Written after the prompt is chosen, so this first pass still sees the permission as
            // never requested, while a later pass, for example after a restart, sees it as
            // requested.
            recordPermissionRequest(permission);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //申请权限返回
        if(requestCode == REQUEST_CODE && isPermissionGranted(permission)){//已同意
            promptOnResume = true;
            finishRequest(permission, true);
        }else{//用户拒绝
            // Keeps the following onResume from prompting while the refusal dialog is up.
            promptOnResume = false;
            //如果权限被拒绝时设置了不再提示，则弹出提示框弹导航至设置页面
            if(shouldShowRationale(permission)){
                // While a rationale is still offered, the user can ask again from this dialog;
                // otherwise only app settings are left.
                showRationaleDialog();
            }else{
                showMissingDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //disable back key
    }

    /**
     * 请求权限弹框提示
     */
    private void showBeforeRequestDialog(){

        if(isPermissionGranted(permission)){
            finishRequest(permission, true);
            return;
        }

        // The single button asks the system, so the user cannot decline before the prompt appears.
        showTipDialog(getString(StringIds.PERMISSION_DIALOG_TITLE),
           beforeRequestTips,
           getString(StringIds.SURE),
           new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                launchPermissionRequest(permission);
            }
        });
    }

    /**
     * 权限被拒绝时弹框提示用户应用的功能需要此权限
     */
    private void showRationaleDialog(){
        // The negative label reads EXIT for a necessary permission because finishRequest with
        // false exits the app in that case; otherwise it reads CANCEL and reports a refusal.
        showChoiceDialog(getString(StringIds.PERMISSION_DIALOG_TITLE),
           rationaleTips,
           getString(necessary ? StringIds.EXIT : StringIds.CANCEL),
           new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishRequest(permission, false);
            }
        }, getString(StringIds.PERMISSION_DIALOG_REQUEST),
           new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Asks again; the result comes back to onRequestPermissionsResult.
                launchPermissionRequest(permission);
            }
        });
    }

    /**
     * 权限被拒绝时弹框提示用户导航至设置页面
     */
    private void showMissingDialog(){

        // Has the same negative button as the rationale dialog, but the positive button leaves for
        // app settings instead of asking again.
        showChoiceDialog(getString(StringIds.PERMISSION_DIALOG_TITLE),
           missingTips,
           getString(necessary ? StringIds.EXIT : StringIds.CANCEL),
           new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishRequest(permission, false);
            }
        },getString(StringIds.PERMISSION_DIALOG_SETTING),
           new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Set before leaving so that the onResume on return rechecks the permission and,
                // if it is still missing, prompts again.
                promptOnResume = true;
                AppUtils.openAppSettings(PermissionActivity.this);
            }
        });
    }

    private void launchPermissionRequest(String permission){
        // REQUEST_CODE lets onRequestPermissionsResult tell this result apart from others.
        PermissionHelper.requestPermission(PermissionActivity.this, permission, REQUEST_CODE);
    }

    private boolean isPermissionGranted(String permission){
        return PermissionHelper.isPermissionGranted(this, permission);
    }

    private boolean shouldShowRationale(String permission){
        return PermissionHelper.shouldShowRequestPermissionRationale(this, permission);
    }

    private boolean wasPermissionRequested(String permission){
        // The record lives in SdkPrefs, so it outlasts this activity.
        return SdkPrefs.isPermissionRequested(this, permission);
    }

    private void recordPermissionRequest(String permission){
        SdkPrefs.markPermissionRequested(this, permission);
    }

    /**
     * 将权限选择的结果通知请求方并关闭activity
     * @param permission
     * @param granted
     */
    private void finishRequest(String permission, boolean granted){
        // A refused necessary permission exits without reporting to PermissionHelper, so the
        // callback waiting for it is never called.
        if(!granted && necessary){
            AppUtils.exitApp(this);
        }else{
            // The helper hands the answer to the callback of the request that it answers.
            PermissionHelper.getInstance().onPermissionRequestFinished(permission, granted);
            closeActivity();
        }
    }
}
