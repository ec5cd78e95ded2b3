/*
 * Gives resource DAOs a shared in-memory cache over the process-wide WinkSQLiteHelper. Until
 * load() runs, getAll(), get() and getKeys() go to loadAllResources() on every call. After load(),
 * they answer from the loaded map, which saveResource() and deleteAll() keep in step. Writes go
 * through saveResource(): it validates the key, then exists() picks update() or insert() inside a
 * transaction. The typed insertResource/updateResource hooks throw unless a subclass overrides
 * them. The map is swapped as a whole through a volatile field, so a reader sees either the old
 * map or the new one.
 */
package com.briteria.wink.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briteria.wink.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the resource DAOs over the engine's database. Subclasses read rows (fromCursor,
 * loadAllResources), tell whether a key is stored (exists) and write rows (insert/update, or
 * insertResource/updateResource). load() reads every stored resource into memory; getAll() and
 * get() answer from there once loaded.
 */
public abstract class AbstractResourceModelDao<K, E> implements ModelDao<K, E> {

    private final Context context;
    /**
     * Null until load() completes. Keyed by Resource.getKey(), in the order getAll() returned the
     * resources.
     */
    private volatile Map<String, E> loaded;

    protected AbstractResourceModelDao(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public SQLiteDatabase getReadableDatabase() {
        return WinkSQLiteHelper.getInstance().getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return WinkSQLiteHelper.getInstance().getWritableDatabase();
    }

    public abstract E fromCursor(Cursor cursor);

    public abstract boolean exists(SQLiteDatabase db, String key);

    /**
     * The cast to E is unchecked, so a resource of the wrong class is caught only where the
     * subclass's insertResource uses it as its concrete type.
     */
    public boolean insert(SQLiteDatabase db, Resource resource) {
        return insertResource(db, (E) resource);
    }

    public boolean update(SQLiteDatabase db, Resource resource) {
        return updateResource(db, (E) resource);
    }

    /**
     * The default refuses to write. A DAO that stores rows overrides this and updateResource,
     * which saveResource reaches through insert/update.
     */
    public boolean insertResource(SQLiteDatabase db, E resource) {
        throw new UnsupportedOperationException(getClass().getName() + " cannot insert");
    }

    public boolean updateResource(SQLiteDatabase db, E resource) {
        throw new UnsupportedOperationException(getClass().getName() + " cannot update");
    }

    public ContentValues buildContentValues(Resource resource) {
        throw new UnsupportedOperationException(getClass().getName() + " has no content values");
    }

    public Collection<E> loadAllResources() {
        throw new UnsupportedOperationException(getClass().getName() + " cannot read");
    }

    /**
     * Built from getAll(), so before load() this reads every row. A null collection gives an empty
     * set, and duplicate keys collapse into one.
     */
    public Set<String> getKeys() {
        Set<String> keys = new HashSet<String>();
        Collection<E> all = getAll();
        if (all != null) {
            for (E e : all) {
                keys.add(((Resource) e).getKey());
            }
        }
        return keys;
    }

    public Set<String> keySet() {
        return getKeys();
    }

    /**
     * A resource without a key cannot be stored.
     */
    protected void validate(Resource resource) {
        // An empty key counts as missing, since TextUtils.isEmpty treats null and "" alike.
        if (resource == null || TextUtils.isEmpty(resource.getKey())) {
            throw new IllegalStateException("invalid resource " + resource);
        }
    }

    @Override
    public void load() throws Exception {
        Map<String, E> map = new LinkedHashMap<String, E>();
        // Cleared first so that getAll() below reads from the database rather than from a stale
        // map.
        loaded = null;
        Collection<E> all = getAll();
        if (all != null) {
            for (E e : all) {
                map.put(((Resource) e).getKey(), e);
            }
        }
        // Published only when fully built, so a concurrent get() never sees a half-filled map. If
        // getAll() throws, loaded stays null and reads fall back to the database.
        loaded = map;
    }

    @Override
    public Collection<E> getAll() {
        Map<String, E> map = loaded;
        if (map != null) {
            // Returns a copy, so a caller changing the list does not change the cache.
            return new ArrayList<E>(map.values());
        }
        return loadAllResources();
    }

    @Override
    public E get(K key) {
        Map<String, E> map = loaded;
        if (map != null) {
            // Answers from the cache only: a key that is not loaded gives null even if a row for
            // it exists.
            return map.get(key);
        }
        // Before load(), this is a linear scan over every stored resource.
        Collection<E> all = getAll();
        if (all != null) {
            for (E e : all) {
                if (((Resource) e).getKey().equals(key)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Inserts the resource, or updates its row when its key is stored already.
     */
    public void saveResource(Resource resource) {
        validate(resource);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // exists() runs inside the same transaction, so the check and the write see the same
            // rows.
            if (exists(db, resource.getKey())) {
                update(db, resource);
            } else {
                insert(db, resource);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The cache is updated after the transaction ends, and only if load() has run. A resource
        // saved before load() is picked up by the next load().
        Map<String, E> map = loaded;
        if (map != null) {
            map.put(resource.getKey(), (E) resource);
        }
    }

    @Override
    public void save(E e) {
        saveResource((Resource) e);
    }

    @Override
    public void saveAll(List<E> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Copies the cache because each saveResource() below writes into it. Each call also opens
        // its own transaction nested in this one, so a failure on any item leaves this outer one
        // unmarked and nothing in the batch is committed.
        Map<String, E> snapshot = loaded != null ? new LinkedHashMap<String, E>(loaded) : null;
        boolean saved = false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (E e : list) {
                saveResource((Resource) e);
            }
            db.setTransactionSuccessful();
            saved = true;
        } finally {
            db.endTransaction();
            // Rolls the cache back together with the rows. For example, with three items where the
            // third throws, the first two were already put in the map and are removed again by
            // restoring the copy.
            if (!saved && snapshot != null) {
                loaded = snapshot;
            }
        }
    }

    @Override
    public void delete(E e) {
        deleteAll(Collections.singletonList(e));
    }

    @Override
    public void deleteAll(List<E> list) {
        // Changes only the cached map. With nothing loaded, or a null list, it does nothing.
        Map<String, E> map = loaded;
        if (map != null && list != null) {
            for (E e : list) {
                map.remove(((Resource) e).getKey());
            }
        }
    }
}
