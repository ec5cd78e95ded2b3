/*
 * Reads and writes DownloadInfo rows through the process-wide WinkSQLiteHelper. loadAll() returns
 * each row as a Row that pairs the restored info with the stored resource class name; the caller
 * fetches the resource itself from that class's DAO. save() upserts by key and delete() removes by
 * key. Both are synchronized on this DAO, so two saves of the same key cannot both find no row and
 * both insert.
 */
package com.briteria.wink.request;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.model.WinkSQLiteHelper;
import com.mp3.freedownload.musicdownloader.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "downloads" table: one row per DownloadInfo, keyed by its key. The resource itself is kept by
 * the DAO of its own class; a row names that class so it can be found again.
 */
public class DownloadInfoDao {

    public static final String TABLE = "downloads";

    /**
     * key is UNIQUE and NOT NULL, so save() relies on it to find a row. _size holds the total size
     * and _data the local file path.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS downloads ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE, title TEXT, url TEXT, "
            + "resourceClass TEXT, state INTEGER, mode INTEGER, progress INTEGER, downloadedSize INTEGER, "
            + "_size INTEGER, _data TEXT, error INTEGER, createTime INTEGER, finishTime INTEGER)";

    /**
     * A stored row: the info without its resource, and the class of that resource.
     */
    public static class Row {
        public final DownloadInfo info;
        public final String resourceClass;

        Row(DownloadInfo info, String resourceClass) {
            this.info = info;
            this.resourceClass = resourceClass;
        }
    }

    private SQLiteDatabase db() {
        return WinkSQLiteHelper.getInstance().getWritableDatabase();
    }

    public List<Row> loadAll() {
        List<Row> rows = new ArrayList<Row>();
        // Ordered by _id, so infos come back in insertion order.
        Cursor c = db().rawQuery("SELECT * FROM downloads ORDER BY _id", null);
        try {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                // Each column is looked up by name, so the column order of SELECT * does not
                // matter.
                info.setId(c.getLong(c.getColumnIndex("_id")));
                info.setKey(c.getString(c.getColumnIndex("key")));
                info.setTitle(c.getString(c.getColumnIndex("title")));
                info.setUrl(c.getString(c.getColumnIndex("url")));
                info.setDownloadState(c.getInt(c.getColumnIndex("state")));
                info.setDownloadMode(c.getInt(c.getColumnIndex("mode")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("progress")));
                info.setDownloadedSizeInBytes(c.getLong(c.getColumnIndex("downloadedSize")));
                info.setTotalSizeInBytes(c.getLong(c.getColumnIndex("_size")));
                info.setLocalFilePath(c.getString(c.getColumnIndex("_data")));
                info.setErrorCode(c.getInt(c.getColumnIndex("error")));
                // The createTime and finishTime columns map onto the tracer's createTime and
                // endTime.
                info.getTracer().createTime = c.getLong(c.getColumnIndex("createTime"));
                info.getTracer().endTime = c.getLong(c.getColumnIndex("finishTime"));
                rows.add(new Row(info, c.getString(c.getColumnIndex("resourceClass"))));
            }
        } finally {
            // Closes the cursor even when a column read throws.
            Utils.closeQuietly(c);
        }
        return rows;
    }

    public synchronized void save(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("url", info.getUrl());
        // Left out when there is no resource, so an update keeps the class name already stored.
        if (info.getResource() != null) {
            cv.put("resourceClass", info.getResource().getClass().getName());
        }
        cv.put("state", info.getDownloadState());
        cv.put("mode", info.getDownloadMode());
        cv.put("progress", info.getDownloadProgress());
        cv.put("downloadedSize", info.getDownloadedSizeInBytes());
        cv.put("_size", info.getTotalSizeInBytes());
        cv.put("_data", info.getLocalFilePath());
        cv.put("error", info.getErrorCode());
        cv.put("createTime", info.getTracer().createTime);
        cv.put("finishTime", info.getTracer().endTime);
        SQLiteDatabase db = db();
        // Tries an update first. Zero rows changed means no row has this key yet, so it inserts
        // one, and only then adds key; an update never rewrites the key.
        if (db.update(TABLE, cv, "key=?", new String[]{info.getKey()}) == 0) {
            cv.put("key", info.getKey());
            long id = db.insert(TABLE, null, cv);
            // insert() returns -1 on failure, in which case the info keeps its old id.
            if (id != -1) {
                info.setId(id);
            }
        }
    }

    public synchronized void delete(String key) {
        // Deleting an absent key changes no rows and raises nothing.
        db().delete(TABLE, "key=?", new String[]{key});
    }
}
