/*
 * Shares one writable SQLite database among callers through a process-wide singleton and a use
 * count. Each acquireDatabase or getDatabase must be matched by one releaseDatabase, and the
 * database closes when the count returns to zero. init must run before getInstance, or getInstance
 * throws.
 */
package com.igaworks.liveops.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;

    private static SQLiteOpenHelper helper;

    private SQLiteDatabase database;

    private AtomicInteger referenceCount = new AtomicInteger();

    /**
     * Only the first call stores its helper. Later calls, even with a different helper, are
     * ignored.
     */
    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()+ " is not initialized, " + "call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Same as acquireDatabase, so it also raises the count and needs a matching release.
     */
    public synchronized SQLiteDatabase getDatabase(){
        return acquireDatabase();
    }

    // The database is opened by the first user and closed when the last user releases it.
    public synchronized SQLiteDatabase acquireDatabase(){
        if (referenceCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }

        return database;
    }

    /**
     * Two acquires then one release leave the count at 1 and the database open. The second release
     * brings the count to 0 and closes the database.
     */
    public synchronized void releaseDatabase(){
        if (referenceCount.decrementAndGet() == 0) {
            database.close();
        }
    }

}
