/*
 * Keeps one pending conversion, its sub-conversion and a retry counter in a private
 * SharedPreferences file, so that a failed conversion send can be retried later. Reads go straight
 * to the preferences. saveConversionRetry and clearConversionCache instead queue their writes on
 * one background thread, so a read made right after a save may still see the old values. The
 * singleton caches both the preferences object and one shared Editor on first use, and both
 * writing methods go through that Editor.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.liveops.utils.LiveOpsLogger;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversionRetryStore {
    public static final String PREFS_NAME = "LiveOps_Restore_Conversion";
    public static final String KEY_CONVERSION = "conversion_key";
    public static final String KEY_SUB_CONVERSION = "sub_conversion_key";
    public static final String KEY_RETRY_TIME = "retry_time_key";

    /**
     * Created lazily on the first getInstance call, without any lock.
     */
    private static ConversionRetryStore instance = null;
    /**
     * Filled by the first call that passes a Context. Later calls reuse it and ignore the Context
     * they are given.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Runs the saves and clears one at a time, in the order they were called.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    private ConversionRetryStore() {}

    public static ConversionRetryStore getInstance() {
        if (instance == null) {
            instance = new ConversionRetryStore();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getSharedPreferences(context).edit();
        }
        return editor;
    }

    /**
     * True when the file holds any key at all, even if the retry counter is the only one. Once a
     * queued clearConversionCache has run, it is false.
     */
    public boolean hasCachedConversions(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        Map<String, ?> conversions = preferences.getAll();
        return (conversions.values().size() > 0);
    }

    /**
     * Number of saves since the last clear, or 0 when none is stored.
     */
    public int getRetryTime(Context context) {
        return getSharedPreferences(context).getInt(KEY_RETRY_TIME, 0);
    }

    /**
     * Returns -101 when no conversion is stored, for example after a clear has run.
     */
    public long getConversion(Context context) {
        return getSharedPreferences(context).getLong(KEY_CONVERSION, -101);
    }

    public long getSubConversion(Context context) {
        return getSharedPreferences(context).getLong(KEY_SUB_CONVERSION, -101);
    }

    public void saveConversionRetry(final Context context, final long conversion, final long subConversion) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // The read and the increment can't interleave with other queued writes, because
                // only the single writer thread runs them. Two saves in a row store 1 and then 2.
                int retry_time = getRetryTime(context) + 1;
                getEditor(context).putInt(KEY_RETRY_TIME, retry_time);
                getEditor(context).putLong(KEY_CONVERSION, conversion);
                getEditor(context).putLong(KEY_SUB_CONVERSION, subConversion);
                getEditor(context).commit();

                LiveOpsLogger.logMessage(context, "LiveOps", "Retry send conversion >> retry time: " + retry_time, LiveOpsLogger.LEVEL_DEBUG, true);
            } //run
        });
    }

    public void clearConversionCache(final Context context) {

        writer.execute(new Runnable() {
            @Override
            public void run() {
                // clear removes every key in the file, the retry counter included, so the next
                // save writes a retry time of 1.
                getEditor(context).clear();
                getEditor(context).commit();

                LiveOpsLogger.logMessage(context, "LiveOps", "Clear conversion cached", LiveOpsLogger.LEVEL_DEBUG, true);
            } //run
        });
    }
}
