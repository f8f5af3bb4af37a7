/*
 * Builds the texts of a crash-submission prompt: the title, the message and three button labels.
 * Each getter passes a fixed resource name and the context to CommonUtils.bP and uses the result.
 * When that result is null or empty, it falls back to the matching field of the settings object
 * given to the constructor.
 */
package com.crashlytics.android.core;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.settings.p;

class x {
    private static final String xK = "com.crashlytics.CrashSubmissionPromptTitle";
    private static final String xL = "com.crashlytics.CrashSubmissionPromptMessage";
    private static final String xM = "com.crashlytics.CrashSubmissionSendTitle";
    private static final String xN = "com.crashlytics.CrashSubmissionAlwaysSendTitle";
    private static final String xO = "com.crashlytics.CrashSubmissionCancelTitle";
    private final Context context;
    private final p wM;

    public x(Context context, p settings) {
        this.context = context;
        this.wM = settings;
    }

    public String getTitle() {
        return x(xK, wM.title);
    }

    public String getMessage() {
        return x(xL, wM.message);
    }

    public String eF() {
        return x(xM, wM.blt);
    }

    public String eG() {
        return x(xN, wM.blx);
    }

    public String eH() {
        return x(xO, wM.blv);
    }

    /**
     * For example, when the title name gives "" or null, getTitle returns wM.title instead.
     */
    private String x(String stringResName, String fallback) {
        return y(CommonUtils.bP(this.context, stringResName), fallback);
    }

    private String y(String value, String defaultValue) {
        return aX(value) ? defaultValue : value;
    }

    /**
     * Only null and zero length count as empty, so a string of spaces is kept and shown as it is.
     */
    private boolean aX(String s) {
        return s == null || s.length() == 0;
    }
}
