/*
 * Persists MediaResource records in an SQLite "resources" table on top of the wink
 * AbstractResourceModelDao. Reads come back through "resource_info", and each row is linked to its
 * owning Video held in a CachedModelDao. The nested Factory, annotated with ModelTable, builds the
 * tables from SQL loaded by SQLiteHelper and constructs the DAO; the constructor stores itself as
 * the static instance. load must fill the video cache before the base load, because readResource
 * rejects rows whose video key is not cached. Inserts and updates save the owner video first and
 * target rows by _id when positive, else by key. loadAllResources deletes rows whose file length
 * disagrees with the recorded size.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.util.SQLiteHelper;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.Resource;
import com.briteria.wink.annotations.ModelTable;
import com.briteria.wink.model.AbstractResourceModelDao;
import com.briteria.wink.model.CachedModelDao;
import com.briteria.wink.model.GenericModelFactory;
import com.briteria.wink.model.KeyGenerator;
import com.briteria.wink.model.ModelDao;
import com.briteria.wink.model.ResourceModelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import com.mp3.freedownload.musicdownloader.util.Utils;

public class MediaModelDao extends AbstractResourceModelDao {
    private static final String TAG = "MediaModelDao";
    /**
     * Null until Factory.createDao runs; each new DAO replaces it.
     */
    private static MediaModelDao instance;
    /**
     * Videos keyed by Video.getKey(). readResource looks owners up here, and the insert and update
     * paths save owners into it.
     */
    CachedModelDao<String, Video> videoCache;

    /**
     * Casts to MediaResource, so any other Resource type throws ClassCastException. save, update,
     * saveResource, delete, insert and validate cast the same way.
     */
    @Override
    public ContentValues buildContentValues(Resource resource) {
        return toContentValues((MediaResource) resource);
    }

    @Override
    public void save(Object resource) {
        persistResource((MediaResource) resource);
    }

    @Override
    public boolean update(SQLiteDatabase db, Resource resource) {
        return this.updateResource(db, (MediaResource) resource);
    }

    @Override
    public Resource fromCursor(Cursor cursor) {
        return this.readResource(cursor);
    }

    @Override
    public void saveResource(Resource resource) {
        // Goes through persistResource, which calls super.saveResource explicitly, so this
        // override does not re-enter itself.
        persistResource((MediaResource) resource);
    }

    @Override
    public void delete(Object resource) {
        deleteResource((MediaResource) resource);
    }

    @Override
    public boolean insert(SQLiteDatabase db, Resource resource) {
        return insertResource(db, (MediaResource) resource);
    }

    @Override
    public Object get(Object key) {
        // The key must be a String. Each call queries the database, not the video cache.
        return getResourceByKey((String) key);
    }

    @Override
    protected void validate(Resource resource) {
        // checkFileSize calls super.validate, not this.validate, so validation does not loop back
        // here.
        this.checkFileSize((MediaResource) resource);
    }

    /**
     * Wraps the factory's video DAO in a cache so that resource rows can be joined to their Video
     * objects in memory.
     */
    private MediaModelDao(Context context, GenericModelFactory factory) {
        super(context);
        AbstractResourceModelDao videoModelDao = (AbstractResourceModelDao) factory.getDao(String.class, Video.class);
        videoCache = new CachedModelDao<>(
                videoModelDao, new KeyGenerator<String, Video>() {
            @Override
            public String keyOf(Video video) {
                return video.getKey();
            }
        });

        instance = this;
    }


    public static MediaModelDao getInstance() {
        return instance;
    }

    @Override
    public void load() throws Exception {
        // The videos first: readResource rejects every resource whose video is not cached yet.
        videoCache.load();
        super.load();
    }

    /**
     * Does nothing when no video is cached under the key or when the cached object is the same
     * instance. Otherwise it calls copyTo on the cached video with the passed one.
     */
    public void syncVideo(Video video) {

        String key = video.getKey();
        Video v = videoCache.get(key);
        if (null != v && v != video) {
            v.copyTo(video);
        }
    }

    /**
     * Throws only when the file exists, the recorded size is positive and the lengths differ. For
     * example, 1000 recorded bytes against a 900-byte file throws, while a missing file or a
     * recorded size of 0 passes.
     */
    protected void checkFileSize(MediaResource res) {
        super.validate(res);
        if (!TextUtils.isEmpty(res.localFilePath)) {
            File file = new File(res.localFilePath);
            if (file.exists() && res.sizeInBytes > 0
                    && file.length() != res.sizeInBytes) {
                throw new IllegalStateException("file length not match");
            }
        }
    }

    public void syncVideos(Collection<Video> videos) {
        // A null or empty collection is a no-op.
        if (CollectionUtils.isEmpty(videos)) {
            return;
        }

        for (Video video : videos) {
            syncVideo(video);
        }
    }

    public MediaResource readResource(Cursor cursor) {
        String videoKey = cursor.getString(cursor.getColumnIndex("video_key"));
        // Both a missing key and an uncached video throw IllegalStateException, which
        // loadAllResources and getResourceByKey catch.
        if (TextUtils.isEmpty(videoKey)) {
            throw new IllegalStateException("video not exist!");
        }
        Video video = videoCache.get(videoKey);
        if (video == null) {
            throw new IllegalStateException("video not exist!");
        }
        MediaResource res = new MediaResource(video);
        res.id = cursor.getInt(cursor.getColumnIndex("_id"));
        res.key = cursor.getString(cursor.getColumnIndex("key"));
        res.name = cursor.getString(cursor.getColumnIndex("name"));
        res.url = cursor.getString(cursor.getColumnIndex("url"));
        res.ext = cursor.getString(cursor.getColumnIndex("ext"));
        res.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));

        String codec = cursor.getString(cursor.getColumnIndex("codec"));
        // An empty or null codec leaves the resource's default codecs untouched.
        if (!TextUtils.isEmpty(codec)) {
            res.setCodecs(codec);
        }

        String qualityValue = cursor
                .getString(cursor.getColumnIndex("quality"));
        // valueOf throws for an unknown name and also for null; both fall back to auto.
        try {
            res.quality = VideoQuality.valueOf(qualityValue);
        } catch (Exception e) {
            res.quality = VideoQuality.auto;
        }
        res.fps = cursor.getInt(cursor.getColumnIndex("fps"));
        res.width = cursor.getInt(cursor.getColumnIndex("width"));
        res.height = cursor.getInt(cursor.getColumnIndex("height"));
        res.bitrate = cursor.getInt(cursor.getColumnIndex("bitrate"));
        int durationSeconds = cursor.getInt(cursor
                .getColumnIndex("durationSeconds"));
        // Negative durations are not applied, so the resource keeps its default.
        if (durationSeconds >= 0) {
            res.setDurationSeconds(durationSeconds);
        }
        res.avType = cursor.getInt(cursor.getColumnIndex("avType"));
        res.sizeInBytes = cursor.getLong(cursor.getColumnIndex("_size"));
        res.localFilePath = cursor.getString(cursor.getColumnIndex("_data"));
        // Attaches the resource to the cached Video, so reading rows also changes the owner
        // objects held in videoCache.
        video.addResource(res);
        video.attachDownload(res);
        return res;
    }


    /**
     * Writes no _id, _size or _data, so the size and local path that readResource reads are not
     * set through this map. The duration written here is not read back by readResource.
     */
    public ContentValues toContentValues(MediaResource res) {
        ContentValues values = new ContentValues();
        values.put("key", res.getKey());
        values.put("name", res.name);
        values.put("video_key", res.owner.getKey());
        values.put("url", res.getUrl());
        values.put("quality", res.quality.toString());

        values.put("ext", res.ext);

        values.put("mimeType", res.mimeType);
        values.put("avType", res.avType);
        values.put("codec", res.codec);
        values.put("duration", res.duration);
        values.put("durationSeconds", res.durationSeconds);
        values.put("fps", res.fps);
        values.put("width", res.width);
        values.put("height", res.height);
        values.put("bitrate", res.bitrate);
        return values;
    }

    public boolean insertResource(SQLiteDatabase database, MediaResource res) {

        // The owner is saved first so the row's video_key resolves in the cache on the next read.
        videoCache.save(res.owner);

        // Android's insert returns -1 on failure; the new row id is narrowed to int and stored on
        // the resource.
        long id = database.insert("resources", null, toContentValues(res));
        if (id > 0) {
            res.id = (int) id;
        }

        return id != -1;
    }

    public void persistResource(MediaResource resource) {
        super.saveResource(resource);
    }

    @Override
    public void saveAll(List resources) {
        super.saveAll(resources);
    }

    public boolean updateResource(SQLiteDatabase database, MediaResource res) {

        // The owner is saved first, as in insertResource.
        videoCache.save(res.owner);

        ContentValues values = toContentValues(res);
        String selection = null;
        String[] selectionArgs = null;
        // A positive id targets the exact row; otherwise the row is matched by key.
        if (res.id > 0) {
            selection = "_id=?";
            selectionArgs = new String[]{String.valueOf(res.id)};
        } else {
            selection = "key=?";
            selectionArgs = new String[]{res.getKey()};
        }

        // Dropping key keeps an update from rewriting the column used to match rows.
        values.remove("key");

        int count = database.update("resources", values, selection,
                selectionArgs);
        return count > 0;
    }


    @Override
    public boolean exists(SQLiteDatabase db, String key) {
        // moveToNext succeeding already means at least one row exists; the cursor is closed in the
        // finally block on every path.
        Cursor cursor = db.query("resource_info", null,
                "key=?", new String[]{key}, null, null,
                null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getCount() > 0;
            }
        } finally {
            Utils.closeQuietly(cursor);
        }
        return false;
    }

    @Override
    public Set<String> keySet() {
        throw new RuntimeException("!stub");
    }

    /**
     * Returns null, not an empty collection, when the query yields no rows.
     */
    @Override
    public Collection<MediaResource> loadAllResources() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM resource_info", null);

        Collection<MediaResource> resources = null;
        List<MediaResource> invalidResources = null;

        try {
            if (null != cursor && cursor.moveToNext()) {
                resources = new ArrayList<MediaResource>(cursor.getCount());

                do {
                    // The outer catch skips rows readResource rejects and leaves them in the
                    // database. The inner catch sees size mismatches first, so only those rows are
                    // queued for deletion.
                    try {
                        MediaResource resource = readResource(cursor);
                        try {
                            this.checkFileSize(resource);
                            resources.add(resource);
                        } catch (Exception e) {
                            NLog.printStackTrace(e);
                            if (invalidResources == null) {
                                invalidResources = new ArrayList<>();
                            }
                            invalidResources.add(resource);
                        }
                    } catch (IllegalStateException e) {
                        NLog.printStackTrace(e);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeQuietly(cursor);
        }

        // Invalid rows are deleted only after the cursor is closed.
        if (invalidResources != null) {
            deleteAll(invalidResources);
        }

        return resources;
    }


    /*
        Select resources item by the key
     */
    public MediaResource getResourceByKey(String key) {
        // Returns null when no row matches, when the owner video is not cached, or on a size
        // mismatch. Unlike loadAllResources, it does not delete the mismatched row.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM resource_info where key=?", new String[]{key});

        MediaResource mediaResource = null;
        try {
            if (cursor != null && cursor.moveToNext()) {
                try {
                    mediaResource = readResource(cursor);
                    this.checkFileSize(mediaResource);
                } catch (IllegalStateException e) {
                    NLog.printStackTrace(e);
                    mediaResource = null;
                }
            }
        }finally {
            Utils.closeQuietly(cursor);
        }
        return mediaResource;
    }

    /**
     * Uses the same _id-or-key rule as updateResource and deletes from "resources", not
     * "resource_info".
     */
    public void deleteResource( MediaResource resource) {
        SQLiteDatabase db = getWritableDatabase();
        String selection;
        String[] selectionArgs;
        if (resource.id > 0) {
            selection = "_id=?";
            selectionArgs = new String[]{String.valueOf(resource.id)};
        }else {
            selection = "key=?";
            selectionArgs = new String[]{resource.getKey()};
        }

        db.delete("resources",selection,selectionArgs);
    }

    @Override
    public void deleteAll(List resources) {
        if (CollectionUtils.isEmpty(resources)) {
            return;
        }
        // A single resource skips the transaction. Several resources are deleted in one
        // transaction, so either all deletes are kept or none are.
        if (resources.size() == 1) {
            deleteResource((MediaResource) resources.get(0));
        }else {
            String selection = null;
            String[] selectionArgs = new String[1];
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (Object obj : resources) {
                    MediaResource resource = (MediaResource) obj;
                    if (resource.id > 0) {
                        selection = "_id=?";
                        // The one-element args array is reused; each delete consumes it before the
                        // next iteration overwrites it.
                        selectionArgs[0] = String.valueOf(resource.id);
                    } else {
                        selection = "key=?";
                        selectionArgs[0] = resource.getKey();
                    }

                    db.delete("resources", selection, selectionArgs);
                }

                db.setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful, for example after a cast failure,
                // endTransaction rolls back every delete in the batch.
                db.endTransaction();
            }
        }
    }

    /**
     * Declares MediaResource as the model stored in the "resources" table at schema version 1.
     */
    @ModelTable(model = MediaResource.class, name = "Medial Resources", table = "resources", version = 1)
    public static class Factory implements ResourceModelFactory<String, MediaResource> {

        final Context context;

        public Factory(final Context context) {
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            NLog.debug(TAG, "create %s table", "resources");
            Context context = this.context;
            try {
                // Data SQL runs only when create SQL was found. An SQLException is logged and
                // swallowed, so creation can stop partway through.
                List<String> sqls = SQLiteHelper.loadCreateSql(context, "resources");
                if (CollectionUtils.isEmpty(sqls)) {
                    NLog.error(TAG, "cannot get the db create sqls");
                } else {
                    for (String sql : sqls) {
                        db.execSQL(sql);
                    }

                    List<String> datas = SQLiteHelper.loadDataSql(context, "resources");
                    if (CollectionUtils.isEmpty(datas)) {
                        NLog.error(TAG, "cannot get the db data sqls");
                    } else {
                        for (String sql : datas) {
                            db.execSQL(sql);
                        }
                    }
                }
            } catch (SQLException e) {
                NLog.printStackTrace(e);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            NLog.debug(TAG, "upgrade %s table", "resources");
            Context context = this.context;

            // Runs the statements for the oldVersion to newVersion step. An empty list leaves the
            // schema as is, and SQL errors here are not caught.
            List<String> array = SQLiteHelper.loadUpgradeSql(context, "resources", oldVersion, newVersion);
            if (CollectionUtils.isEmpty(array)) {
                NLog.error(TAG, "cannot get the db upgrade sqls, maybe no need upgrade it!");
                return;
            }

            for (String sql : array) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }

        @Override
        public ModelDao<String, MediaResource> createDao(Context context, GenericModelFactory factory) {
            // Each call builds a new DAO, which also replaces the static instance.
            return new MediaModelDao(context, factory);
        }

        @Override
        public void reset() {

        }
    }
}
