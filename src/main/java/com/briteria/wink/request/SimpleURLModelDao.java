/*
 * Stores SimpleURLResource records in the SQLite table "simples" and maps each record to and from
 * its key, title, url, mime and ext columns. fromCursor and toContentValues are the two halves of
 * that mapping, and the read and write methods build on them. An insert writes the new row id back
 * into the resource. An update matches by id when one is set and by key otherwise. getAll reads
 * every row and validates each one, then deletes the failing rows once its cursor is closed. The
 * nested Factory builds the DAO, and its ModelTable annotation names the model class and the
 * table.
 */
package com.briteria.wink.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.annotations.ModelTable;
import com.briteria.wink.model.AbstractResourceModelDao;
import com.briteria.wink.model.GenericModelFactory;
import com.briteria.wink.model.ModelDao;
import com.briteria.wink.model.ResourceModelFactory;
import com.briteria.wink.util.WLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.briteria.framework.util.CollectionUtils;
import com.mp3.freedownload.musicdownloader.util.Utils;

public class SimpleURLModelDao extends AbstractResourceModelDao<String, SimpleURLResource> {

    /**
     * The constructor is private, so instances come only from Factory.createDao.
     */
    private SimpleURLModelDao(Context context) {
        super(context);
    }

    @Override
    public SimpleURLResource fromCursor(Cursor c) {
        SimpleURLResource resource = new SimpleURLResource();
        // The id is read from column 0 while the other columns are found by name, so any cursor
        // passed in must put the row id first.
        resource.setId(c.getInt(0));
        resource.mKey = c.getString(c.getColumnIndex("key"));
        resource.mTitle = c.getString(c.getColumnIndex("title"));
        resource.mURL = c.getString(c.getColumnIndex("url"));
        resource.mMimeType = c.getString(c.getColumnIndex("mime"));
        resource.mExt = c.getString(c.getColumnIndex("ext"));
        return resource;
    }

    /**
     * No _id column is put here, so an insert lets SQLite assign the id and an update never
     * changes it.
     */
    public ContentValues toContentValues(SimpleURLResource value) {
        ContentValues cv = new ContentValues();
        cv.put("key", value.mKey);
        cv.put("title", value.mTitle);
        cv.put("url", value.mURL);
        cv.put("mime", value.mMimeType);
        cv.put("ext", value.mExt);
        return cv;
    }

    @Override
    public boolean insertResource(SQLiteDatabase db, SimpleURLResource resource) {
        // SQLiteDatabase.insert returns -1 on failure; only a real row id is copied into the
        // resource.
        long rowid = db.insert("simples", null, toContentValues(resource));
        if (rowid != -1) {
            resource.setId((int) rowid);
        }
        return rowid != -1;
    }


    @Override
    public boolean updateResource(SQLiteDatabase db, SimpleURLResource resource) {
        String where;
        String[] wherArgs;
        // Only an id above zero counts as stored. For example, id 7 updates where "_id=?" is "7",
        // while id 0 falls back to matching the key.
        if (resource.getId() > 0) {
            where = "_id=?";
            wherArgs = new String[]{String.valueOf(resource.getId())};
        } else {
            where = "key=?";
            wherArgs = new String[]{resource.getKey()};
        }
        ContentValues values = toContentValues(resource);
        // The key is left out of the values, so an update never rewrites the column that exists,
        // findByKey and the delete methods look rows up by.
        values.remove("key");
        int effectedCount = db.update("simples", values, where, wherArgs);
        return effectedCount > 0;
    }

    @Override
    public  boolean exists(SQLiteDatabase db, String key) {
        Cursor cr = db.query("simples", null, "key=?", new String[]{key}, null, null, null);
        try {
            // Any row matching the key answers true. The finally block closes the cursor on the
            // early return as well.
            if (cr != null
                    && cr.moveToNext()
                    && cr.getCount() > 0) {
                return true;
            }
        } finally {
            Utils.closeQuietly(cr);
        }
        return false;
    }

    @Override
    public Set<String> getKeys() {
        // Stays null, not empty, when the query finds no rows, so callers must handle a null set.
        Set<String> keys = null;
        Cursor c = getReadableDatabase().query("simples",
                new String[]{"key"}, null, null, null, null, null);
        try {
            if (c != null && c.getCount() > 0) {
                keys = new HashSet<String>(c.getCount());
                while (c.moveToNext()) {
                    keys.add(c.getString(0));
                }
            }
        } finally {
            Utils.closeQuietly(c);
        }
        return keys;
    }

    @Override
    public Collection<SimpleURLResource> getAll() {
        // As with getKeys, an empty table yields null rather than an empty list.
        List<SimpleURLResource> resources = null;
        List<SimpleURLResource> invalidResources = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM simples", null);
        try {
            // moveToNext here positions on the first row before the do-while, so each row is read
            // exactly once.
            if (cursor != null && cursor.moveToNext()) {
                resources = new ArrayList<SimpleURLResource>(cursor.getCount());
                do {
                    SimpleURLResource model = fromCursor(cursor);
                    try {
                        // Any exception from validate marks the row invalid; it is logged and kept
                        // aside instead of being returned.
                        validate(model);
                        resources.add(model);
                    } catch (Exception e) {
                        WLog.printStackTrace(e);
                        if (invalidResources == null)
                            invalidResources = new ArrayList<SimpleURLResource>();
                        invalidResources.add(model);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeQuietly(cursor);
        }
        // Invalid rows are deleted only after the finally block has closed the read cursor, so the
        // deletes never run while that cursor is open.
        if (invalidResources != null) {
            deleteAll(invalidResources);
        }
        return resources;
    }

    public SimpleURLResource findByKey(String theKey) {
        SimpleURLResource resource = null;
        // If several rows share the key, only the first one returned is used; no match gives null.
        Cursor cr = getReadableDatabase().rawQuery("SELECT * FROM simples where key=?", new String[]{theKey});
        if (cr != null) {
            try {
                if (cr.moveToNext()) {
                    resource = fromCursor(cr);
                }
            } finally {
                Utils.closeQuietly(cr);
            }
        }
        return resource;
    }

    public void deleteResource(SimpleURLResource resource) {
        // Matches by key and not by id, so every row with that key is removed.
        getWritableDatabase().delete("simples", "key=?", new String[]{resource.getKey()});
    }

    public void deleteAll(List<SimpleURLResource> resources) {
        // An empty list returns at once, without opening the writable database.
        if (CollectionUtils.isEmpty(resources)) return;

        // A single resource is deleted directly, without a transaction.
        if (resources.size() == 1) {
            deleteResource(resources.get(0));
            return;
        }

        // The one-element argument array is reused for each delete, with the key swapped in each
        // time.
        String[] args = new String[1];
        SQLiteDatabase db = getWritableDatabase();
        // The deletes commit together. setTransactionSuccessful is reached only if no delete
        // throws; otherwise endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            for (SimpleURLResource resource : resources) {
                args[0] = resource.getKey();
                db.delete("simples", "key=?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each createDao call returns a new DAO, and the master factory is not used. None of the
     * lifecycle hooks creates or alters the table.
     */
    @ModelTable(model = SimpleURLResource.class, name = "Simple URL Resource", table = "simples")
    public static class Factory implements ResourceModelFactory<String, SimpleURLResource> {

        @Override
        public ModelDao<String, SimpleURLResource> createDao(Context context, GenericModelFactory master) {
            return new SimpleURLModelDao(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //do nothing.
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //do nothing.
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            //do nothing.
        }

        @Override
        public void reset() {
            //do nothing.
        }
    }

}
