/*
 * Maps Video objects to and from rows of the videos table. The Wink resource framework calls the
 * overridden Resource-typed methods, which cast to Video and forward to the typed helpers, so
 * every row is read through parseCursor and written through toContentValues. Delete and update
 * address a row by _id when the video's id is positive and by its key column otherwise. Instances
 * come only from the nested Factory, which also creates and upgrades the table from SQL that
 * SQLiteHelper loads.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mp3.freedownload.musicdownloader.util.SQLiteHelper;
import com.mp3.freedownload.musicdownloader.wink.VideoContract.Tables;
import com.mp3.freedownload.musicdownloader.wink.VideoContract.VideoColumns;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.Resource;
import com.briteria.wink.annotations.ModelTable;
import com.briteria.wink.model.AbstractResourceModelDao;
import com.briteria.wink.model.GenericModelFactory;
import com.briteria.wink.model.ModelDao;
import com.briteria.wink.model.ResourceModelFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import com.mp3.freedownload.musicdownloader.util.Utils;

/**
 * <h5>VideoModelDao</h5>
 */
public class VideoModelDao extends AbstractResourceModelDao {

    /**
     * Private: instances come only from Factory.createDao(Context, GenericModelFactory).
     */
    private VideoModelDao(Context context) {
        super(context);
    }

    /**
     * Returns the first row whose key column equals key, or null when nothing matches or the
     * cursor is null; the cursor is closed in finally even if readVideo throws.
     */
    public Video findVideo(String key) {
        Video video = null;
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM videos where key=?", new String[]{key});
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    video = readVideo(c);
                }
            }
        } finally {
            Utils.closeQuietly(c);
        }
        return video;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean insert(SQLiteDatabase db, Resource resource) {
        // Anything that is not a Video fails this cast with ClassCastException; the other
        // Resource-typed overrides below cast the same way.
        return insertVideo(db, (Video) resource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean update(SQLiteDatabase db, Resource resource) {
        return updateVideo(db, (Video) resource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentValues buildContentValues(Resource resource) {
        return toValues((Video) resource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Resource fromCursor(Cursor cursor) {
        return readVideo(cursor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(Object resource) {
        deleteVideo((Video) resource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Video> loadAllResources() {
        // The result is null rather than an empty list when the table has no rows or the cursor is
        // null, so callers must handle null.
        List<Video> all = null;
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM videos", null);
        try {
            if (c != null) {
                if (c.moveToNext()) {
                    // getCount presizes the list to the row count, so adding rows never grows it.
                    all = new ArrayList<>(c.getCount());
                    do {
                        Video video = readVideo(c);
                        all.add(video);
                    } while (c.moveToNext());
                }
            }
        } finally {
            Utils.closeQuietly(c);
        }
        return all;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAll(List items) {
        // A null or empty list deletes nothing.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // A single item goes through deleteVideo with no explicit transaction; two or more share
        // one transaction on the writable database.
        if (items.size() == 1) {
            Video video = (Video) items.get(0);
            deleteVideo(video);
        } else {
            // One args array is refilled for each item and passed to db.delete on every pass.
            String[] args = new String[1];
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (Object obj : items) {
                    Video video = (Video) obj;
                    String whereClause = null;
                    // Same rule as deleteVideo: a positive id deletes by _id, otherwise the row is
                    // matched by key.
                    if (video.id > 0) {
                        whereClause = "_id=?";
                        args[0] = String.valueOf(video.id);
                    } else {
                        whereClause = "key=?";
                        args[0] = video.getKey();
                    }
                    db.delete(Tables.VIDEOS, whereClause, args);
                }
                // tell the db the transaction is done
                db.setTransactionSuccessful();
            } finally {
                // If the loop throws before setTransactionSuccessful, endTransaction rolls back
                // every delete made in this batch.
                db.endTransaction();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists(final SQLiteDatabase db, String key) {
        // True when at least one row has this key; it queries the caller's db, so it can run
        // inside that caller's open transaction.
        boolean exist = false;
        Cursor cr = db.query(Tables.VIDEOS, null, "key=?", new String[]{key}, null, null, null);
        try {
            if (cr != null) {
                if (cr.moveToNext()) {
                    int count = cr.getCount();
                    exist = count > 0;
                }
            }
        } finally {
            Utils.closeQuietly(cr);
        }
        return exist;
    }

    @Override
    public Set<String> keySet() {
        throw new RuntimeException("!stub");
    }

    /**************************************************************************
     * Read Map Converter
     **************************************************************************/

    public Video readVideo(Cursor c) {
        return parseCursor(c);
    }

    static Video parseCursor(Cursor c) {
        final Video video = new Video();

        // _id and title are read by literal column name; the other columns come from VideoColumns.
        video.id = c.getInt(c.getColumnIndex("_id"));
        video.vid = c.getString(c.getColumnIndex(VideoColumns.VID));
        video.title = c.getString(c.getColumnIndex("title"));
        video.watchLink = c.getString(c.getColumnIndex(VideoColumns.WATCH_LINK));
        video.duration = c.getString(c.getColumnIndex(VideoColumns.DURATION));
        video.thumbnailUrl = c.getString(c.getColumnIndex(VideoColumns.THUMBNAIL_URL));
        video.announcer = c.getString(c.getColumnIndex(VideoColumns.ANNOUNCER));
        video.publishTime = c.getString(c.getColumnIndex(VideoColumns.PUBLISH_TIME));
        video.resInfoUrl = c.getString(c.getColumnIndex(VideoColumns.RES_INFO_URL));
        video.durationSeconds = c.getInt(c.getColumnIndex(VideoColumns.DURATION_SECONDS));

        // The source column holds the enum constant name written by toContentValues.
        String sourceStr = c.getString(c.getColumnIndex(VideoColumns.SOURCE));
        // valueOf throws on a null or unrecognised name; the source is then guessed from watchLink
        // instead, e.g. a row with source "abc" and an empty watchLink ends up as unknown.
        try {
            video.setSource(VideoSource.valueOf(sourceStr));
        } catch (Exception e) {
            NLog.printStackTrace(e);
            video.setSource(VideoSource.guessSourceFromURL(video.watchLink));
        }

        return video;
    }

    /**************************************************************************
     * Video Dao
     **************************************************************************/

    static ContentValues toContentValues(Video item) {
        // _id is never put here, so insert lets SQLite assign it; source is stored by enum name so
        // parseCursor can turn it back with valueOf.
        ContentValues values = new ContentValues();
        values.put("key", item.getKey());
        values.put(VideoColumns.VID, item.vid);
        values.put("title", item.title);
        values.put(VideoColumns.SOURCE, item.getSource().name());
        values.put(VideoColumns.WATCH_LINK, item.watchLink);
        values.put(VideoColumns.DURATION, item.duration);
        values.put(VideoColumns.DURATION_SECONDS, item.durationSeconds);
        values.put(VideoColumns.RES_INFO_URL, item.resInfoUrl);
        values.put(VideoColumns.THUMBNAIL_URL, item.thumbnailUrl);
        values.put(VideoColumns.PUBLISH_TIME, item.publishTime);
        values.put(VideoColumns.ANNOUNCER, item.announcer);
        return values;
    }

    /**
     * Instance-level entry point to toContentValues, used by insertVideo and updateVideo.
     */
    public ContentValues toValues(Video item) {
        return toContentValues(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object get(Object key) {
        return findVideo((String) key);
    }

    /**
     * Uses its own writable database, so it does not join a transaction the caller opened on
     * another handle.
     */
    public void deleteVideo(Video time) {
        final SQLiteDatabase db = getWritableDatabase();
        String whereClause = null;
        String[] whereArgs = null;
        if (time.id > 0) {
            whereClause = "_id=?";
            whereArgs = new String[]{String.valueOf(time.id)};
        } else {
            whereClause = "key=?";
            whereArgs = new String[]{time.getKey()};
        }
        db.delete(Tables.VIDEOS, whereClause, whereArgs);
    }

    public boolean insertVideo(SQLiteDatabase db, Video time) {
        // db.insert returns -1 on failure; a positive row id is written back into time.id, so
        // later update and delete calls match by _id.
        long rowId = db.insert(Tables.VIDEOS, null, toValues(time));
        if (rowId > 0) {
            time.id = (int) rowId;
        }
        // Returns true for any row id other than -1.
        return rowId != -1;
    }

    public boolean updateVideo(SQLiteDatabase db, Video time) {
        boolean updated = false;

        ContentValues cv = toValues(time);

        String whereClause = null;
        String[] whereArgs = null;
        // With a known id the row is matched by _id; the remove keeps _id out of the SET list.
        if (time.id > 0) {
            whereClause = "_id=?";
            whereArgs = new String[]{String.valueOf(time.id)};
            cv.remove("_id");
        } else {
            // Without an id the row is matched by key, and key is dropped from the values so that
            // column is not rewritten.
            whereClause = "key=?";
            whereArgs = new String[]{time.getKey()};
            cv.remove("key");
        }
        int rows = db.update(Tables.VIDEOS, cv, whereClause, whereArgs);
        // True when at least one row matched; a video with no id and an unknown key updates
        // nothing and returns false.
        updated = rows > 0;

        return updated;
    }

    /**************************************************************************
     * ModelDao Factory
     **************************************************************************/

    /**
     * <h5>MODEL DAO FACTORY</h5>
     */
    @ModelTable(
            table = Tables.VIDEOS,
            model = Video.class,
            version = 1,
            name = "Video basic info"
    )
    public static class Factory implements ResourceModelFactory<String, Video> {
        /**
         * Kept to load the table's SQL through SQLiteHelper in onCreate and onUpgrade.
         */
        final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs every create statement in order, then the data statements only if create SQL
            // was found; with no create SQL the table is not created and the problem is only
            // logged.
            NLog.debug(TAG, "create %s table", Tables.VIDEOS);

            // get the db create sqls
            List<String> sqlList = SQLiteHelper.loadCreateSql(context, Tables.VIDEOS);
            if (CollectionUtils.isEmpty(sqlList)) {
                NLog.error(TAG, "cannot get the db create sqls");
            } else {
                // execute the create sqls
                for (String sql : sqlList) {
                    db.execSQL(sql);
                }

                // get the db data sqls
                List<String> dataSqlList = SQLiteHelper.loadDataSql(context, Tables.VIDEOS);
                if (CollectionUtils.isEmpty(dataSqlList)) {
                    NLog.error(TAG, "cannot get the db data sqls");
                } else {
                    // execute the data sqls
                    for (String sql : dataSqlList) {
                        db.execSQL(sql);
                    }
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs the statements SQLiteHelper returns for the oldVersion-to-newVersion step in
            // order; when none come back the method only logs and changes nothing.
            NLog.debug(TAG, "upgrade %s table", Tables.VIDEOS);

            // get the db upgrade sqls
            List<String> upgradeSqls = SQLiteHelper.loadUpgradeSql(context, Tables.VIDEOS, oldVersion, newVersion);
            if (CollectionUtils.isEmpty(upgradeSqls)) {
                NLog.error(TAG, "cannot get the db upgrade sqls, maybe no need upgrade it!");
            } else {
                // execute the upgrade sqls
                for (String sql : upgradeSqls) {
                    db.execSQL(sql);
                }
            }
        }

        @Override
        public void reset() {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }

        @Override
        public ModelDao<String, Video> createDao(Context context, GenericModelFactory factory) {
            // The only caller of the private constructor; the factory argument is not used.
            return new VideoModelDao(context);
        }
    }

    /**
     * Log tag shared by the Factory's debug and error messages.
     */
    private static final String TAG = "VideoModelDao";
}
