/*
 * Creates the SQLite table that records popup campaign display history. There is one row per space
 * key and campaign id pair, holding notice counts, last shown time, today's history, flags and the
 * previous session index and start time. Any schema version change drops and rebuilds the table.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;

public class PopupHistoryDbHelper extends SQLiteOpenHelper {
    public static final String KEY = "_id";
    public static final String TABLE_NAME = "PopupCpHistory";
    public static final String COLUMN_SPACE_KEY = "space_key";
    public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
    public static final String COLUMN_NOTICE_COUNT = "notice_count";
    public static final String COLUMN_LAST_TIME_SHOWN = "last_time_shown";
    public static final String COLUMN_TODAY_NOTICE_HISTORY = "today_notice_history";
    public static final String COLUMN_SHOW_TODAY_ONLY = "show_today_only";
    public static final String COLUMN_DO_CONVERSION = "isDoConversionTrue";
    public static final String COLUMN_FIRST_TIME_IMPRESSION = "is_first_time_impresssion";
    public static final String COLUMN_NOTICE_SESSION_COUNT = "noticeSessionCount";
    public static final String COLUMN_PREVIOUS_SESSION_INDEX = "previous_sessionIndex";
    public static final String COLUMN_PREVIOUS_START_SESSION_TIME = "previous_start_session_time";

    public static final String DATABASE_NAME = "livepopup.db";
    public static final int DATABASE_VERSION = 4;
    /**
     * Pattern for timestamps as year-month-day followed by 24-hour time to the second.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Fourteen %s slots: twelve column names followed by space_key and campaign_id again for the
     * UNIQUE constraint. ON CONFLICT REPLACE makes an insert with an existing pair delete the old
     * row and write the new one, which also gives it a new _id.
     */
    private static String CREATE_TABLE_SQL = "create table PopupCpHistory (%s integer primary key autoincrement, %s text not null, %s text not null, %s integer not null, %s text not null, %s text not null,%s integer not null, %s integer not null, %s integer not null, %s integer not null, %s integer not null, %s integer not null,UNIQUE(%s, %s) ON CONFLICT REPLACE)";

    /**
     * The database name and version come from the caller; DATABASE_NAME and DATABASE_VERSION are
     * not applied here.
     */
    public PopupHistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Argument order must match the column order in CREATE_TABLE_SQL, with the last two
        // filling the UNIQUE(...) pair.
        db.execSQL(String.format(CREATE_TABLE_SQL, KEY, COLUMN_SPACE_KEY, COLUMN_CAMPAIGN_ID, COLUMN_NOTICE_COUNT, COLUMN_LAST_TIME_SHOWN, COLUMN_TODAY_NOTICE_HISTORY, COLUMN_SHOW_TODAY_ONLY, COLUMN_DO_CONVERSION, COLUMN_FIRST_TIME_IMPRESSION, COLUMN_NOTICE_SESSION_COUNT, COLUMN_PREVIOUS_SESSION_INDEX, COLUMN_PREVIOUS_START_SESSION_TIME, COLUMN_SPACE_KEY, COLUMN_CAMPAIGN_ID));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all stored history, whatever the old and new version numbers are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
