/*
 * Stores the LiveOps SDK's settings in one private SharedPreferences file: notification channel
 * and icon settings, push switches, registration ids, session counters and stacking texts. Reads
 * go straight to the cached SharedPreferences and return a fixed default when a key is missing.
 * Writes go through one cached Editor that every method shares. Some writes are committed on the
 * caller's thread. Others run on a new Thread or on the Bolts background executor, so a read made
 * right after those setters return may still see the old value.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igaworks.liveops.utils.LiveOpsLogger;
import bolts.Task;

/**
 * Every key name below is stored in PREFS_NAME; renaming a constant makes values saved under the
 * old string unreachable.
 */
public class LiveOpsPreferences {

    public static final String PREFS_NAME = "Igaworks_Liveops_Common_SharePrefs";
    public static final String O_CHANNEL_NAME_KEY = "android_o_channel_name";
    public static final String O_CHANNEL_DESCRIPTION_KEY = "android_o_channel_desription";
    public static final String O_CHANNEL_LIGHT_KEY = "android_o_channel_light";
    public static final String O_CHANNEL_VIBRATE_KEY = "android_o_channel_vibrate";

    public static final String NOTI_ICON_NAME_KEY = "noti_ic_name";
    public static final String ICON_BACKGROUND_COLOR_KEY = "IconBackgroundColor";
    public static final String LARGE_NOTI_ICON_NAME_KEY = "large_noti_ic_name";
    public static final String GCM_PUSH_TEMPORARY_KEY = "is_enable_gcm_push_temporory";
    public static final String LOCAL_PUSH_ENABLE_KEY = "local_push_enable_persistent";


    public static final String USER_ID_KEY = "User_ID";
    public static final String POPUP_INFO_REVISION_KEY = "PopupInfoRevision";
    public static final String POPUP_SPACES_KEY = "PopupSpaces";

    // Constants for registration key
    public static final String LIVEOPS_USER_KEY = "LiveOpsUser";
    public static final String GCM_REGISTRATION_ID_KEY = "GCM_RegistrationId";
    public static final String LATEST_REGISTRATION_ID_KEY = "latest_registartionID";
    public static final String APP_VERSION_KEY = "App_Version";
    public static final String REGISTERED_ON_LIVEOPS_KEY = "IsRegisteredOnLiveOps";
    public static final String REGISTERED_ON_LIVEOPS_EXPIRE_KEY = "IsRegisteredOnLiveOpsExpire";
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
     */
    public static final long ONE_WEEK_MILLIS = 604800000L;

    public static final String CUSTOM_NOTIFICATION_KEY = "customNotification";
    public static final String ADID_KEY = "adid";
    public static final String END_TIMER_KEY = "endTimer";
    public static final String SESSION_INDEX_KEY = "sessionIndex";
    public static final String START_SESSION_TIME_KEY = "Start_session_time";

    public static final String VISIBILITY_KEY = "visibility";
    public static final String PRIORITY_KEY = "priority";
    public static final String USE_STACKING_KEY = "use_Stacking";
    public static final String USE_TITLE_FOR_STACKING_KEY = "useTitleForStacking";
    public static final String CONTENT_TITLE_KEY = "ContentTitle";
    public static final String CONTENT_TEXT_KEY = "contentText";
    public static final String BIG_CONTENT_TITLE_KEY = "bigContentTitle";
    public static final String SUMMARY_TEXT_KEY = "SummaryText";

    /**
     * Cached from the first Context passed in; later Context arguments are ignored once this is
     * set.
     */
    private SharedPreferences prefs;
    /**
     * One Editor shared by every writer. Any commit or apply writes every change staged on it so
     * far, including puts staged by other methods or threads.
     */
    private SharedPreferences.Editor editor;
    private static LiveOpsPreferences instance;

    /**
     * Lazily creates the single instance on the first call and returns that same object
     * afterwards.
     */
    public static LiveOpsPreferences getInstance() {
        if (instance == null) {
            instance = new LiveOpsPreferences();
        }
        return instance;
    }

    private LiveOpsPreferences() {

    }

    private SharedPreferences getSharedPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * Only creation of the shared editor is synchronized; the puts and commits made through it are
     * not.
     */
    private synchronized SharedPreferences.Editor getEditor(Context context) {
        if (editor == null)
            editor = getSharedPreferences(context).edit();

        return editor;
    }

    /**
     * Stages four channel values and writes them with apply. The in-memory values change at once,
     * and the disk write happens asynchronously.
     */
    public void saveOChannelSettings(Context context, String channelName, String channelDescription, boolean channelLight, boolean channelVibrate){
        getEditor(context).putString(O_CHANNEL_NAME_KEY, channelName);
        getEditor(context).putString(O_CHANNEL_DESCRIPTION_KEY, channelDescription);
        getEditor(context).putBoolean(O_CHANNEL_LIGHT_KEY, channelLight);
        getEditor(context).putBoolean(O_CHANNEL_VIBRATE_KEY, channelVibrate);
        getEditor(context).apply();
    }

    /**
     * Writes the three icon values with a synchronous commit on the caller's thread, so call it
     * off the main thread when disk latency matters.
     */
    public void saveNotificationIcon(final Context context, String notiName, String largeNotiIconName, int iconBackgroundColor) {
        getEditor(context).putString(NOTI_ICON_NAME_KEY, notiName);
        getEditor(context).putString(LARGE_NOTI_ICON_NAME_KEY, largeNotiIconName);
        getEditor(context).putInt(ICON_BACKGROUND_COLOR_KEY, iconBackgroundColor);
        getEditor(context).commit();
    }

    /**
     * Returns an empty string when no icon name has been saved.
     */
    public String getNotiIconName(Context context) {
        return getSharedPreferences(context).getString(NOTI_ICON_NAME_KEY, "");
    }

    /**
     * Fire-and-forget: the commit runs on a new Thread, so getNotiIconName called right after may
     * still return the previous name.
     */
    public void setNotiIconName(final Context context, final String notiIconName) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putString(NOTI_ICON_NAME_KEY, notiIconName);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    /**
     * Returns -1 when no color has been stored, so callers can tell "unset" apart from a real
     * color value.
     */
    public int getIconBackgroundColor(Context context) {
        return getSharedPreferences(context).getInt(ICON_BACKGROUND_COLOR_KEY, -1);
    }

    public void setIconBackgroundColor(final Context context, final int iconBackgroundColor) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putInt(ICON_BACKGROUND_COLOR_KEY, iconBackgroundColor);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public String getLargeNotiIconName(Context context) {
        return getSharedPreferences(context).getString(LARGE_NOTI_ICON_NAME_KEY, "");
    }

    public void setLargeNotiIconName(final Context context, final String largeNotiIconName) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putString(LARGE_NOTI_ICON_NAME_KEY, largeNotiIconName);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public boolean isCustomNotification(Context context) {
        return getSharedPreferences(context).getBoolean(CUSTOM_NOTIFICATION_KEY, false);
    }

    public void setCustomNotification(final Context context, final boolean isCustom) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putBoolean(CUSTOM_NOTIFICATION_KEY, isCustom);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    /**
     * Reports only whether the key exists, not its stored value; clearGcmPushTemporary removes the
     * key so this turns false again.
     */
    public boolean hasGcmPushTemporary(Context context) {
        return getSharedPreferences(context).contains(GCM_PUSH_TEMPORARY_KEY);
    }

    /**
     * On the background executor, logs the stored flag and then removes the key. It does nothing
     * if the key is absent. Any exception is logged and swallowed.
     */
    public void clearGcmPushTemporary(final Context context) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    SharedPreferences preferences = getSharedPreferences(context);
                    if (preferences.contains(GCM_PUSH_TEMPORARY_KEY)) {
                        boolean enableTemporaryPush = preferences.getBoolean(GCM_PUSH_TEMPORARY_KEY, false);
                        LiveOpsLogger.logMessage(context, "LiveOps", "Successfull update enable gcm service = " + enableTemporaryPush, LiveOpsLogger.LEVEL_DEBUG, false);
                        // The local variable shadows the field but holds the same shared editor,
                        // so apply also flushes anything else staged on it.
                        SharedPreferences.Editor editor = getEditor(context);
                        editor.remove(GCM_PUSH_TEMPORARY_KEY);
                        editor.apply();
                    }
                } catch (Exception ex) {
                    Log.e("LiveOps", "clearTemportyGcmPushEnable Error: " + ex.getMessage());
                }

            }
        });
    }

    /**
     * The put and its commit happen inside the Runnable given to Task.BACKGROUND_EXECUTOR.execute, not in this
     * method's own body.
     */
    public void setGcmPushTemporary(final Context context, final boolean isEnable) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putBoolean(GCM_PUSH_TEMPORARY_KEY, isEnable);
                getEditor(context).commit();
            }
        });
    }

    /**
     * Lets callers tell "never set" apart from an explicit value, because isLocalPushEnable
     * returns true for both a missing key and a stored true.
     */
    public boolean hasLocalPushEnable(Context context) {
        return getSharedPreferences(context).contains(LOCAL_PUSH_ENABLE_KEY);
    }

    public boolean isLocalPushEnable(Context context) {
        // Defaults to true: local push counts as enabled until it is explicitly set to false.
        return getSharedPreferences(context).getBoolean(LOCAL_PUSH_ENABLE_KEY, true);
    }

    /**
     * Uses apply rather than commit, so the disk write is also asynchronous on top of running on
     * the background executor.
     */
    public void setLocalPushEnable(final Context context, final boolean isEnable) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putBoolean(LOCAL_PUSH_ENABLE_KEY, isEnable);
                getEditor(context).apply();
            }
        });

    }

    public int getPopupInfoRevision(Context context) {
        // Returns 0 when no revision has been stored.
        return getSharedPreferences(context).getInt(POPUP_INFO_REVISION_KEY, 0);
    }

    public void setPopupInfoRevision(final Context context, final int revision) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putInt(POPUP_INFO_REVISION_KEY, revision);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public String getPopupSpaces(Context context) {
        return getSharedPreferences(context).getString(POPUP_SPACES_KEY, "");
    }

    public void setPopupSpaces(final Context context, final String popupSpace) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putString(POPUP_SPACES_KEY, popupSpace);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public String getGcmRegistrationId(Context context) {
        return getSharedPreferences(context).getString(GCM_REGISTRATION_ID_KEY, "");
    }

    public void setGcmRegistrationId(final Context context, final String registrationId) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putString(GCM_REGISTRATION_ID_KEY, registrationId);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public String getLatestRegistrationId(Context context) {
        return getSharedPreferences(context).getString(LATEST_REGISTRATION_ID_KEY, "");
    }

    public void setLatestRegistrationId(final Context context, final String registrationId) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putString(LATEST_REGISTRATION_ID_KEY, registrationId);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public String getUserId(Context context) {
        return getSharedPreferences(context).getString(USER_ID_KEY, "");
    }

    /**
     * Runs on the Bolts background executor instead of a new Thread; the commit still blocks only
     * that executor thread.
     */
    public void setUserId(final Context context, final String userId) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putString(USER_ID_KEY, userId);
                getEditor(context).commit();
            }
        });
    }

    public int getAppVersion(Context context) {
        return getSharedPreferences(context).getInt(APP_VERSION_KEY, 0);
    }

    public void setAppVersion(final Context context, final int version) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putInt(APP_VERSION_KEY, version);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public boolean isRegisteredOnLiveOps(Context context) {
        return getSharedPreferences(context).getBoolean(REGISTERED_ON_LIVEOPS_KEY, false);
    }

    /**
     * Synchronous commit on the caller's thread, so the flag is readable as soon as this returns.
     */
    public void setRegisteredOnLiveOps(Context context, boolean registered) {
        getEditor(context).putBoolean(REGISTERED_ON_LIVEOPS_KEY, registered);
        getEditor(context).commit();
    }

    public long getRegisteredOnLiveOpsExpire(Context context) {
        // Returns 0 when no expiry has been stored.
        return getSharedPreferences(context).getLong(REGISTERED_ON_LIVEOPS_EXPIRE_KEY, 0);
    }

    public void setRegisteredOnLiveOpsExpire(final Context context, final long expire) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putLong(REGISTERED_ON_LIVEOPS_EXPIRE_KEY, expire);
                getEditor(context).commit();
            }
        });
        th.start();
    }

    public String getAdid(final Context context) {
        return getSharedPreferences(context).getString(ADID_KEY, "");
    }

    /**
     * This setter and the session setters below commit synchronously on the caller's thread,
     * unlike the thread-based setters above.
     */
    public void setAdid(Context context, String adid) {
        getEditor(context).putString(ADID_KEY, adid);
        getEditor(context).commit();
    }

    public long getEndTimer(final Context context) {
        return getSharedPreferences(context).getLong(END_TIMER_KEY, 0);
    }

    public void setEndTimer(Context context, final long endTimer) {
        getEditor(context).putLong(END_TIMER_KEY, endTimer);
        getEditor(context).commit();
    }

    public long getStartSessionTime(final Context context) {
        return getSharedPreferences(context).getLong(START_SESSION_TIME_KEY, 0);
    }

    public void setStartSessionTime(Context context, final long startSessionTime) {
        getEditor(context).putLong(START_SESSION_TIME_KEY, startSessionTime);
        getEditor(context).commit();
    }

    public int getSessionIndex(final Context context) {
        return getSharedPreferences(context).getInt(SESSION_INDEX_KEY, 0);
    }

    public void setSessionIndex(Context context, final int sessionIndex) {
        getEditor(context).putInt(SESSION_INDEX_KEY, sessionIndex);
        getEditor(context).commit();
    }

    /**
     * Writes the same three keys as setSessionIndex, setStartSessionTime and setEndTimer, but in
     * one commit, so the three values land on disk together.
     */
    public void saveSessionInfo(Context context, final int sessionIndex, final long sessionStartTime, final long sessionEndTime) {
        getEditor(context).putInt(SESSION_INDEX_KEY, sessionIndex);
        getEditor(context).putLong(START_SESSION_TIME_KEY, sessionStartTime);
        getEditor(context).putLong(END_TIMER_KEY, sessionEndTime);
        getEditor(context).commit();
    }

    // For notification
    public int getPriority(Context context) {
        return getSharedPreferences(context).getInt(PRIORITY_KEY, 0);
    }

    /**
     * The notification setters in this block use apply on the background executor; getPriority and
     * getVisibility default to 0 when unset.
     */
    public void setPriority(final Context context, final int priority) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putInt(PRIORITY_KEY, priority);
                getEditor(context).apply();
            }
        });
    }

    public int getVisibility(Context context) {
        return getSharedPreferences(context).getInt(VISIBILITY_KEY, 0);
    }

    public void setVisibility(final Context context, final int visibility) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getEditor(context).putInt(VISIBILITY_KEY, visibility);
                getEditor(context).apply();
            }
        });
    }

    public boolean isUseStacking(Context context) {
        return getSharedPreferences(context).getBoolean(USE_STACKING_KEY, false);
    }

    public boolean isUseTitleForStacking(Context context) {
        // Defaults to true, while isUseStacking defaults to false.
        return getSharedPreferences(context).getBoolean(USE_TITLE_FOR_STACKING_KEY, true);
    }

    public String getContentTitle(Context context) {
        return getSharedPreferences(context).getString(CONTENT_TITLE_KEY, "");
    }

    public String getContentText(Context context) {
        return getSharedPreferences(context).getString(CONTENT_TEXT_KEY, "");
    }

    public String getBigContentTitle(Context context) {
        return getSharedPreferences(context).getString(BIG_CONTENT_TITLE_KEY, "");
    }

    public String getSummaryText(Context context) {
        return getSharedPreferences(context).getString(SUMMARY_TEXT_KEY, "");
    }

    /**
     * Stages all six stacking values on the shared editor and writes them in a single apply, so
     * readers see either all or none of the new values in memory.
     */
    public void saveStackingSettings(final Context context, final boolean isUseStacking, final boolean isUseTitleForStacking, final String contentTitle, final String contentText, final String bigContentTitle, final String summaryText) {
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = getEditor(context);
                editor.putBoolean(USE_STACKING_KEY, isUseStacking);
                editor.putBoolean(USE_TITLE_FOR_STACKING_KEY, isUseTitleForStacking);
                editor.putString(CONTENT_TITLE_KEY, contentTitle);
                editor.putString(CONTENT_TEXT_KEY, contentText);
                editor.putString(BIG_CONTENT_TITLE_KEY, bigContentTitle);
                editor.putString(SUMMARY_TEXT_KEY, summaryText);
                editor.apply();
            }
        });
    }
}
