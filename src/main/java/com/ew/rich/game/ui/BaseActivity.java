/*
 * Gives the game's activities shared window handling, dialogs, toasts and a loading overlay. The
 * notchScreen flag is reset to false in onCreate, and both setWindowFeature and
 * applySystemUiVisibility branch on it; onWindowFocusChanged reapplies the immersive flags
 * whenever focus returns. The view, dialog and loading helpers post their work with runOnUiThread,
 * so they may be called from any thread. One GameLoading is kept in loadingDialog:
 * showLoadingMessage creates or reuses it, hideLoading dismisses and drops it, and onDestroy
 * dismisses one that is still showing.
 */
package com.ew.rich.game.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bbgamekr.srm.google.R;
import com.ew.rich.game.util.ActivityUtils;
import com.ew.rich.game.util.LogUtils;
import com.ew.rich.game.util.StringUtils;
import com.ew.rich.game.util.ToastUtils;

/**
 * Act基类
 */
public abstract class BaseActivity extends Activity {

    /** 日志TAG */
    private static final String TAG = LogUtils.makeLogTag("BaseActivity");


    /** 加载框 */
    private GameLoading loadingDialog;


    /** 是否刘海屏 */
    protected boolean notchScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that set notchScreen must do so after super.onCreate, since this line resets
        // it.
        notchScreen = false;
    }

    protected void setWindowFeature() {
        LogUtils.w(TAG, "setWindowFeature: isNotchScreen = " + notchScreen);
        // With a notch, FLAG_FULLSCREEN is cleared and fitsSystemWindows pads the content clear of
        // the system bars; otherwise content draws edge to edge under them.
        if (notchScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applySystemUiVisibility();
            getWindow().getDecorView().setFitsSystemWindows(true);
        } else {
            getWindow().getDecorView().setFitsSystemWindows(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still shown would leak its window with this activity
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returns after a dialog closes or after another app was in front, and the
            // system may have reset the flags meanwhile, so they are set again each time.
            applySystemUiVisibility();
        }
    }

    protected void applySystemUiVisibility() {
        // For the main activity; make it a "full screen" activity, hiding status bar at the top of the window
        int uiVisibility = notchScreen
                ? View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // 沉浸式样式有系统版本区分
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //for kitkat (4.4) and later only
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, and then they hide again by
            // themselves; before KitKat the immersive flags do not exist, so LOW_PROFILE is added
            // to dim the bars instead.
            uiVisibility = uiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // 兼容API版本号 < 19：低调模式
            uiVisibility = uiVisibility | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // The notch case keeps the status bar (no FULLSCREEN or LAYOUT_FULLSCREEN) but hides
        // navigation; the other case hides both bars.
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }


    /**
     * 退出程序
     */
    protected void exit() {

        // 返回到Home
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The launcher is brought to the front before the process is killed, so the user lands on
        // the home screen.
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);

        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * ### 显示提示.
     *
     * @param content
     */
    protected void showToast(String content) {
        ToastUtils.showShort(this, content);
    }


    /**
     * 显示提示
     *
     * @param content
     * @param longTime
     */
    protected void showToastDuration(String content, boolean longTime) {
        ToastUtils.show(this, content, longTime);
    }

    /**
     * 使View可见
     * @param view
     */
    protected void showView(final View view) {
        // Null views are ignored, and the visibility change is posted to the UI thread because
        // views may only be touched there.
        if (null == view) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 使View消失
     * @param view
     * @param invisible
     */
    protected void hideView(final View view, final boolean invisible) {
        if (null == view) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(invisible ? View.GONE : View.INVISIBLE);
            }
        });
    }


    /**
     * 显示回调提示按钮
     * @param msg
     * @param btnStr
     * @param listener
     */
    protected void showSingleButtonDialog(String msg, String btnStr, DialogInterface.OnClickListener listener){
        // Passing null for the negative text and listener makes showAlertDialog add only the
        // positive button.
        showAlertDialog(getString(R.string.app_dialog_title), msg, null, null, btnStr, listener);
    }

    /**
     * 显示两个按钮的对话框
     *
     * @param msg
     * @param positiveStr
     * @param positiveListener
     */
    protected void showDialogWithCancel(String msg, final String positiveStr, final DialogInterface.OnClickListener positiveListener) {

        // The cancel button only closes the dialog; positiveListener alone carries the action.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        showAlertDialog(getString(R.string.app_dialog_title), msg, getString(R.string.app_btn_cancel), cancelListener, positiveStr, positiveListener);
    }

    /**
     * 显示带两个按钮的对话框
     * @param content
     * @param negativeStr
     * @param negativeListener
     * @param positiveStr
     * @param positiveListener
     */
    protected void showDialogWithButtons(String content, String negativeStr
            , DialogInterface.OnClickListener negativeListener, String positiveStr
            , DialogInterface.OnClickListener positiveListener) {
        showAlertDialog(getString(R.string.app_dialog_title), content, negativeStr, negativeListener, positiveStr, positiveListener);
    }

    /**
     * 对话框
     * @param title  标题
     * @param msg    内容
     * @param negativeStr 按钮1
     * @param negativeListener
     * @param positiveStr 按钮2
     * @param positiveListener
     */
    protected void showAlertDialog(final String title, final String msg
            , final String negativeStr, final DialogInterface.OnClickListener negativeListener
            , final String positiveStr, final DialogInterface.OnClickListener positiveListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setTitle(title);
                builder.setMessage(msg);
                // A negative button is added only when it has both text and a listener. The
                // positive button is always set, and with a null listener it still closes the
                // dialog on click.
                if (!StringUtils.isEmpty(negativeStr) && negativeListener != null)
                    builder.setNegativeButton(negativeStr, negativeListener);
                builder.setPositiveButton(positiveStr, positiveListener);
                // The dialog is not cancelable, so back cannot close it; the user must press a
                // button.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }


    /**
     * 显示加载框
     */
    protected void showLoading() {
        showLoadingMessage(null);
    }

    /**
     * Loading按钮
     */
    protected void showLoadingMessage(final String content) {
        // Does nothing unless ActivityUtils.isActivityValid accepts this activity.
        if (!ActivityUtils.isActivityValid(this)) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At most one loading dialog exists. The first call builds it, and later calls
                // only swap its text and show it again, so repeated calls never stack overlays.
                if (loadingDialog == null) {
                    loadingDialog = new GameLoading.Builder(BaseActivity.this).setContent(content).create();
                } else { // a loading dialog already there takes the new text
                    loadingDialog.setContent(content);
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        if (!ActivityUtils.isActivityValid(this)) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field after dismiss makes the next showLoadingMessage build a fresh
                // dialog; if none is showing, nothing changes.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

            }
        });
    }

    /**
     * 隐藏系统键盘
     */
    protected void hideSoftInput() {
        // The keyboard is tied to the focused view's window token, so with no focused view there
        // is nothing to hide.
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 输入法挡住界面
     */
    protected void setSoftInputModeAdjust(boolean adjust) {
        // true pans the window so the focused field stays above the keyboard; false keeps the
        // keyboard hidden on entry and leaves the layout unchanged when it opens.
        getWindow().setSoftInputMode(adjust ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }


}
