package com.briteria.wink.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.briteria.wink.annotations.ModelTable;
import com.briteria.wink.request.DownloadInfoDao;
import com.briteria.wink.util.WLog;

/**
 * The engine's database "wink.db": the models registry, the downloads table and every table a
 * registered ResourceModelFactory keeps. One instance serves the process; open() points it at the
 * database of the given context.
 */
public class WinkSQLiteHelper {

    private static final String TAG = "WinkSQLiteHelper";
    static final String DATABASE_NAME = "wink.db";
    private static final int DATABASE_VERSION = 1;

    private static final WinkSQLiteHelper instance = new WinkSQLiteHelper();

    private OpenHelper openHelper;

    private WinkSQLiteHelper() {
    }

    public static WinkSQLiteHelper getInstance() {
        return instance;
    }

    /**
     * Opens (creating when missing) the database of this context; a helper open on another context
     * is closed first.
     */
    public synchronized void open(Context context, SQLiteInterceptor interceptor) {
        Context appContext = context.getApplicationContext();
        if (openHelper != null) {
            if (openHelper.context == appContext) {
                return;
            }
            openHelper.close();
        }
        openHelper = new OpenHelper(appContext, interceptor);
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * A failed statement may leave the connection unusable: close it, the next call reopens it.
     */
    public synchronized void onSQLiteException(SQLiteException e) {
        WLog.printStackTrace(e);
        if (openHelper != null) {
            openHelper.close();
        }
    }

    /**
     * Creates or upgrades the table of each registered factory as its @ModelTable version asks,
     * keeping the versions in the models table, then lets each factory see the open database.
     */
    public void syncModels(GenericModelFactory factories) {
        SQLiteDatabase db = getWritableDatabase();
        Model.Dao modelDao = Model.getDao();
        for (ResourceModelFactory<?, ?> factory : factories.getFactories()) {
            ModelTable table = factory.getClass().getAnnotation(ModelTable.class);
            if (table != null) {
                Model model = Model.fromAnnotation(table);
                Model stored = modelDao.findByTableName(model.tableName);
                if (stored == null) {
                    WLog.debug(TAG, "create table %s", model.tableName);
                    factory.onCreate(db);
                    modelDao.save(model);
                } else if (stored.version < model.version) {
                    WLog.debug(TAG, "upgrade table %s %d -> %d", model.tableName, stored.version, model.version);
                    factory.onUpgrade(db, stored.version, model.version);
                    model.rowId = stored.rowId;
                    modelDao.save(model);
                }
            }
            factory.onOpen(db);
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        final Context context;
        final SQLiteInterceptor interceptor;

        OpenHelper(Context context, SQLiteInterceptor interceptor) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
            this.interceptor = interceptor;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS models (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "version INTEGER, name TEXT, tableName TEXT UNIQUE, modelClass TEXT)");
            db.execSQL(DownloadInfoDao.CREATE_SQL);
            if (interceptor != null) interceptor.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (interceptor != null) interceptor.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (interceptor != null) interceptor.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (interceptor != null) interceptor.onOpen(db);
        }
    }
}
