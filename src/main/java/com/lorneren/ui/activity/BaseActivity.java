/*
 * An Activity base whose subclasses look up strings by resource name and open SDKDialog prompts
 * without a generated R class. A tip dialog passes null as the right button's text, so SDKDialog
 * hides that button and only the left one shows.
 */
package com.lorneren.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorneren.ui.view.SDKDialog;
import com.lorneren.util.ResourceUtils;

/**
 * sdk界面基类
 */
public class BaseActivity extends Activity {

    /** 按资源名取字符串 */
    public String getString(String resName) {
        return ResourceUtils.getString(this, resName);
    }

    public void showTipDialog(String title, String msg, String btn, DialogInterface.OnClickListener listener) {
        SDKDialog.show(this, title, msg, btn, listener, null, null);
    }

    public void showChoiceDialog(String title, String msg, String leftBtn, DialogInterface.OnClickListener leftListener,
                                 String rightBtn, DialogInterface.OnClickListener rightListener) {
        SDKDialog.show(this, title, msg, leftBtn, leftListener, rightBtn, rightListener);
    }

    /** 无动画关闭 */
    public void closeActivity() {
        // overridePendingTransition(0, 0) directly after finish replaces the closing animation
        // with none.
        finish();
        overridePendingTransition(0, 0);
    }
}
