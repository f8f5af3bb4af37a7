/*
 * Stores popup display history per campaign in the PopupCpHistory table, one row for each pair of
 * space key and campaign id. The first getInstance builds the database helper and hands it to
 * DatabaseManager, so it has to run before any other method here. Each method takes a database
 * reference from DatabaseManager and releases it on every exit path once the reference is held.
 * getPopupHistory and clearSessionImpressions run on the caller's thread and are done when they
 * return. The insert and update methods each start a new thread and return at once, so their
 * writes are not ordered against one another or visible right away.
 */
package com.igaworks.liveops.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.igaworks.core.CoreLogger;
import com.igaworks.liveops.model.ItemDetail;
import com.igaworks.liveops.pushservice.PushServiceImpl;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.tracking.AppContextProvider;

public class PopupHistoryDao {
    private static PopupHistoryDao instance = null;

    /**
     * These values are stored as integers in the flag columns show_today_only, isDoConversionTrue
     * and is_first_time_impresssion.
     */
    public static final int FLAG_TRUE = 1;
    public static final int FLAG_FALSE = 0;

    /**
     * The Context builds the helper only on the first call. Each call also installs it as the
     * shared app context when none is set yet; logging and updateShowTodayOnly depend on that
     * context.
     */
    public static PopupHistoryDao getInstance(Context context){
        if(instance == null){
            instance = new PopupHistoryDao(context);
        }

        if (AppContextProvider.getContext() == null) {
            AppContextProvider.setContext(context);
        }

        return instance;
    }

    private PopupHistoryDao(Context context){
        // Any failure while building the helper is printed and swallowed. DatabaseManager then
        // stays uninitialized, and its getInstance throws on the next database call here.
        try{
            PopupHistoryDbHelper popupHistoryDbHelper = new PopupHistoryDbHelper(context, PopupHistoryDbHelper.DATABASE_NAME, null, PopupHistoryDbHelper.DATABASE_VERSION);
            DatabaseManager.init(popupHistoryDbHelper);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the row for the pair as an ItemDetail. It returns null when no row matches or when
     * the query or a column read throws, and only the first row is used. An uninitialized
     * DatabaseManager throws before the try and reaches the caller.
     */
    public ItemDetail getPopupHistory(String spaceKey, String cpKey){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor historyCursor = null;

        try {
            // The getters below read by column index, so adding or moving a column in this
            // projection means renumbering them. For example, index 3 is notice_count, which is
            // read into setNoticeCount.
            historyCursor = db.query(true, "PopupCpHistory",
                    new String[] {
                            "_id",
                            "space_key",
                            "campaign_id",
                            "notice_count",
                            "last_time_shown",
                            "today_notice_history",
                            "show_today_only",
                            "isDoConversionTrue",
                            "is_first_time_impresssion",
                            "noticeSessionCount",
                            "previous_sessionIndex",
                            "previous_start_session_time"},
                    "space_key=? AND campaign_id=?", new String[] {spaceKey, cpKey}, null, null, null, null);

            // Either check catches an empty result. The cursor is closed and the reference
            // released before returning null, because the caller never holds either of them.
            if(historyCursor.getCount() ==0 || !historyCursor.moveToFirst()){
                if (historyCursor != null && !historyCursor.isClosed())
                    historyCursor.close();

                DatabaseManager.getInstance().releaseDatabase();
                CoreLogger.logMessage(AppContextProvider.getContext(), "LiveOps", "Result is NULL when Getting campaign history at spaceKey = " + spaceKey + " and campaginKey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);
                return null;
            }else {

                if (historyCursor != null)
                    historyCursor.moveToFirst();

                ItemDetail selectedItemDetail = new ItemDetail();
                // _id is read as text and then parsed, so a non-numeric value throws and falls to
                // the catch, which returns null.
                selectedItemDetail.setId(Integer.parseInt(historyCursor.getString(0)));
                selectedItemDetail.setSpaceKey(historyCursor.getString(1));
                selectedItemDetail.setCampaignId(historyCursor.getString(2));
                selectedItemDetail.setNoticeCount(historyCursor.getInt(3));
                selectedItemDetail.setLastTimeShown(historyCursor.getString(4));
                selectedItemDetail.setTodayNoticeHistory(historyCursor.getString(5));
                selectedItemDetail.setShowTodayOnly(historyCursor.getInt(6));
                selectedItemDetail.setDoConversionTrue(historyCursor.getInt(7));
                selectedItemDetail.setFirstTimeImpression(historyCursor.getInt(8));
                selectedItemDetail.setNoticeSessionCount(historyCursor.getInt(9));
                selectedItemDetail.setPreviousSessionIndex(historyCursor.getInt(10));
                // Column 11 is the only one read with getLong; the other numeric columns use
                // getInt.
                selectedItemDetail.setPreviousStartSessionTime(historyCursor.getLong(11));

                if (historyCursor != null && !historyCursor.isClosed())
                    historyCursor.close();

                DatabaseManager.getInstance().releaseDatabase();
                CoreLogger.logMessage(AppContextProvider.getContext(), "LiveOps", "Get campaign history at spaceKey = " + spaceKey + " and campaginKey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);

                return selectedItemDetail;
            }


        } catch (Exception e) {
            // Also reached when the query itself throws. The reference is released here too, so
            // the use count stays balanced.
            if (historyCursor != null && !historyCursor.isClosed())
                historyCursor.close();

            e.printStackTrace();
            Log.e("LiveOps", "Error: " + e.getMessage());
            DatabaseManager.getInstance().releaseDatabase();

            return null;
        }
    }

    /**
     * Creates the first history row for a pair, already counted as shown once. notice_count and
     * noticeSessionCount start at 1, show_today_only and is_first_time_impresssion at FLAG_TRUE,
     * and isDoConversionTrue at FLAG_FALSE. The method returns before the insert happens.
     */
    public void insertPopupHistory(final String spaceKey, final String cpKey, final String lastTimeShown, final String todayHistory){

        Thread addThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

                try{
                    ContentValues values = new ContentValues();
                    values.put("space_key", spaceKey);
                    values.put("campaign_id", cpKey);
                    values.put("notice_count", 1);
                    values.put("last_time_shown", lastTimeShown);
                    values.put("today_notice_history", todayHistory);
                    values.put("show_today_only", FLAG_TRUE);
                    values.put("isDoConversionTrue", FLAG_FALSE);
                    values.put("is_first_time_impresssion", FLAG_TRUE);
                    values.put("noticeSessionCount", 1);
                    // Both session fields are read when the thread runs, not when the method is
                    // called, so they hold PushServiceImpl's values at that later moment.
                    values.put("previous_sessionIndex", PushServiceImpl.sessionIndex);
                    values.put("previous_start_session_time", PushServiceImpl.sessionStartTime);

                    long rowId = db.insert("PopupCpHistory",null, values);
                    // insert returns -1 on failure, which is logged as an error. A successful
                    // insert returns a positive row id.
                    if(rowId > 0){
                        LiveOpsLogger.logMessage(AppContextProvider.getContext(), "LiveOps" ,"Successful added campaign history at spaceKey = " + spaceKey + ", campaignkey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);
                    }else{
                        Log.e("LiveOps","Fail to add campaign history at spaceKey = " + spaceKey + ", campaignkey = " + cpKey);
                    }
                    // The reference is released on both the success path and the exception path.
                    // An exception is only logged and is not rethrown.
                    DatabaseManager.getInstance().releaseDatabase();
                }catch(Exception e){
                    Log.e("LiveOps","Error: " + e.getMessage());
                    DatabaseManager.getInstance().releaseDatabase();

                }
            }
        });
        addThread.start();
    }

    /**
     * Overwrites the counts, the times and the session fields of an existing row. The caller
     * passes the new counts already computed, and this method does no arithmetic on them.
     */
    public void updatePopupHistory(final String spaceKey, final String cpKey, final int newNoticeCount, final String lastTimeShown, final String todayNoticeHistory, final int noticeSessionCount){
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

                try{
                    ContentValues values = new ContentValues();
                    values.put("notice_count", newNoticeCount);
                    values.put("last_time_shown", lastTimeShown);
                    values.put("today_notice_history", todayNoticeHistory);
                    values.put("noticeSessionCount", noticeSessionCount);
                    values.put("previous_sessionIndex", PushServiceImpl.sessionIndex);
                    values.put("previous_start_session_time", PushServiceImpl.sessionStartTime);

                    // Success is logged only when exactly one row changed. A count of 0 means no
                    // row exists for the pair, and no row is inserted in that case.
                    long effectedRowCount = db.update("PopupCpHistory",values, "space_key=? AND campaign_id=?", new String[] {spaceKey, cpKey});

                    if(effectedRowCount == 1){
                        LiveOpsLogger.logMessage(AppContextProvider.getContext(), "LiveOps" ,"Successfully Updated campaign history at spaceKey = " + spaceKey + ", campaignkey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);

                    }else{
                        Log.e("LiveOps","Error when Updating campaign history at spaceKey = " + spaceKey + ", campaignkey = " + cpKey);

                    }
                    DatabaseManager.getInstance().releaseDatabase();
                }catch(Exception e){
                    Log.e("LiveOps","Error: " + e.getMessage());
                    DatabaseManager.getInstance().releaseDatabase();

                }
            }
        });
        updateThread.start();
    }

    /**
     * Changes show_today_only only when a row already exists. Without the shared app context it
     * logs a warning and writes nothing.
     */
    public void updateShowTodayOnly(final String spaceKey, final String cpKey, final int todayOnly){
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (AppContextProvider.getContext() == null) {
                    Log.w("LiveOps", "Context is null. Pls check your IgawCommon SDK integration code");
                    return;
                }

                // getPopupHistory takes and releases its own reference before this method takes
                // another. If no other user holds the database, it closes in between, and the next
                // acquire reopens it.
                ItemDetail popup = PopupHistoryDao.getInstance(AppContextProvider.getContext()).getPopupHistory(spaceKey, cpKey);

                if(popup != null){

                    SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

                    try{
                        ContentValues values = new ContentValues();
                        values.put("show_today_only", todayOnly);

                        long effectedRowCount = db.update("PopupCpHistory",values, "space_key=? AND campaign_id=?", new String[] {spaceKey, cpKey});

                        if(effectedRowCount == 1){
                            String optionStr = todayOnly==FLAG_TRUE?"True":"False";
                            LiveOpsLogger.logMessage(AppContextProvider.getContext(), "LiveOps" ,"Successfully Updated shownOnlyToday Option to "+optionStr+"  at spaceKey = " + spaceKey + ", campaignkey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);
                        }else{
                            String optionStr = todayOnly==FLAG_TRUE?"True":"False";
                            Log.w("LiveOps","Error when Updating shownOnlyToday Option to "+optionStr+" at spaceKey = " + spaceKey + ", campaignkey = " + cpKey);

                        }
                        DatabaseManager.getInstance().releaseDatabase();
                    }catch(Exception e){
                        Log.e("LiveOps","Error: " + e.getMessage());
                        DatabaseManager.getInstance().releaseDatabase();

                    }
                }

            }
        });
        updateThread.start();
    }

    /**
     * Sets isDoConversionTrue to FLAG_TRUE for the pair. In this class, FLAG_FALSE is written to
     * that column only when a new row is inserted.
     */
    public void updateDoConversionTrue(final String spaceKey, final String cpKey){
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

                try{
                    ContentValues values = new ContentValues();
                    values.put("isDoConversionTrue", FLAG_TRUE);

                    long effectedRowCount = db.update("PopupCpHistory",values, "space_key=? AND campaign_id=?", new String[] {spaceKey, cpKey});

                    if(effectedRowCount == 1){
                        LiveOpsLogger.logMessage(AppContextProvider.getContext(), "LiveOps" ,"Successfully Updated DO_CONVERSION_TRUE at spaceKey = " + spaceKey + ", campaignkey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);
                    }else{
                        Log.e("LiveOps","Error when Updating DO_CONVERSION_TRUE Option at spaceKey = " + spaceKey + ", campaignkey = " + cpKey);
                    }
                    DatabaseManager.getInstance().releaseDatabase();
                }catch(Exception e){
                    Log.e("LiveOps","Error: " + e.getMessage());
                    DatabaseManager.getInstance().releaseDatabase();

                }
            }
        });
        updateThread.start();
    }

    /**
     * Resets the per-session impression count to 0 for one pair and leaves the other columns
     * alone. It runs synchronously on the caller's thread, so the reset is done when the method
     * returns.
     */
    public void clearSessionImpressions(String spaceKey, String cpKey){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        try{
            ContentValues values = new ContentValues();
            values.put("noticeSessionCount", 0);

            long effectedRowCount = db.update("PopupCpHistory",values, "space_key=? AND campaign_id=?", new String[] {spaceKey, cpKey});

            if(effectedRowCount == 1){
                LiveOpsLogger.logMessage(AppContextProvider.getContext(), "LiveOps" ,"Successfully clearPopupImpressionPerSession at spaceKey = " + spaceKey + ", campaignkey = " + cpKey, LiveOpsLogger.LEVEL_INFO, true);
            }else{
                Log.e("LiveOps","Error on clearPopupImpressionPerSession() at spaceKey = " + spaceKey + ", campaignkey = " + cpKey);

            }
            DatabaseManager.getInstance().releaseDatabase();
        }catch(Exception e){
            Log.e("LiveOps","Error: " + e.getMessage());
            DatabaseManager.getInstance().releaseDatabase();

        }
    }
}
