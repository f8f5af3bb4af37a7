/*
 * Forwards each JavaScript bridge call's method name and message unchanged to H5SdkCore's
 * handleWebMessage.
 */
package com.lorneren.h5.jsbridge;

import android.webkit.JavascriptInterface;

import com.lorneren.h5.H5SdkCore;

public class JS2AndroidClient {
    @JavascriptInterface
    public void Web2AND(String method, String msg) {
        H5SdkCore.getInstance().handleWebMessage(method, msg);
    }
}
