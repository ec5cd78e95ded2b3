/*
 * Opens the SDK's SQLite file through one process-wide helper whose table statements come from
 * RepoDataDao.
 */
package com.zalvilor.android.adsdk.ads.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database, which holds the report events waiting for upload.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "adsdk_report.db";
    private static final int DB_VERSION = 1;
    private static DBHelper sInstance;

    /**
     * The application context is kept so the singleton holds no activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RepoDataDao.DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change runs DROP and then DDL, so nothing is migrated; with DB_VERSION at 1
        // this runs only after the version is raised.
        db.execSQL(RepoDataDao.DROP);
        db.execSQL(RepoDataDao.DDL);
    }
}
