/*
 * Reads the device audio library through MediaStore, turns the rows into Song objects, and deletes
 * chosen tracks from both MediaStore and disk. getAllSongs queries newest id first. cursorToSongs
 * keeps tracks of at least 30 seconds and closes the cursor, and cursorToSong reads columns by
 * their position in PROJECTION. deleteSongs collects file paths for the given ids before it
 * deletes the rows, then deletes each file and notifies observers of the media URI.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briteria.framework.log.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongProvider {
    public static final String TAG = "SongProvider";

    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media._ID
    };

    /**
     * Each index must match its column's position in PROJECTION. Reordering one means changing the
     * other.
     */
    private static final int COLUMN_TITLE = 0;
    private static final int COLUMN_TRACK = 1;
    private static final int COLUMN_YEAR = 2;
    private static final int COLUMN_DURATION = 3;
    private static final int COLUMN_PATH = 4;
    private static final int COLUMN_ALBUM = 5;
    private static final int COLUMN_ARTIST_ID = 6;
    private static final int COLUMN_ARTIST = 7;
    private static final int COLUMN_ID = 8;
    /**
     * Rebuilt together with the returned list on every cursorToSongs call, and holds the same Song
     * objects.
     */
    private static List<Song> cachedSongs = new ArrayList<>();

    /**
     * Convert a cursor from {@link MediaStore.Audio.Media#EXTERNAL_CONTENT_URI} to a list of
     * songs.
     */
    public static List<Song> getAllSongs(Context context) {
        Cursor cursor = queryAudio(context);
        return cursorToSongs(cursor);
    }


    /**
     * Convert a cursor to a list of songs.
     * Note: This method close the input cursor.
     */
    @NonNull
    static List<Song> cursorToSongs(@Nullable Cursor cursor) {
        List<Song> songs = new ArrayList<>();
        // Cleared even when the cursor is null, so a failed query leaves it empty.
        cachedSongs.clear();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Song song = cursorToSong(cursor);
                //过滤短时的音乐文件
                if (song.duration >= 30 * 1000) {
                    songs.add(song);
                    cachedSongs.add(song);
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    @NonNull
    private static Song cursorToSong(@NonNull Cursor cursor) {
        String title = cursor.getString(COLUMN_TITLE);
        int trackNumber = cursor.getInt(COLUMN_TRACK);
        int year = cursor.getInt(COLUMN_YEAR);
        int duration = cursor.getInt(COLUMN_DURATION);
        String path = cursor.getString(COLUMN_PATH);
        String albumName = cursor.getString(COLUMN_ALBUM);
        int artistId = cursor.getInt(COLUMN_ARTIST_ID);
        String artistName = cursor.getString(COLUMN_ARTIST);
        // The long _ID becomes Song.id as text, so equals compares ids as strings.
        long id = cursor.getLong(COLUMN_ID);
        return new Song(String.valueOf(id), title, trackNumber, year, duration, path, albumName, artistId, artistName);
    }

    @Nullable
    static Cursor queryAudio(@NonNull Context context) {
        try {
            //排序方式、降序
            String sortOrder = SongProvider.PROJECTION[COLUMN_ID] + " DESC";
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    sortOrder);

        } catch (Exception ex) {
            NLog.printStackTrace(ex);
            return null;
        }
    }

    public static boolean deleteSongs(Context context, long[] ids) {
        String[] FILE_PROJECTION = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
        };

        final String SELECTION = MediaStore.Audio.Media._ID + " IN (";

        StringBuilder selection = new StringBuilder();

        selection.append(SELECTION);
        // Ids are longs appended directly, so {4, 9, 12} gives "_id IN (4,9,12)".
        for (int i = 0; i < ids.length; i++) {
            selection.append(ids[i]);
            if (i < ids.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");

        // The rows are queried before deleting because the file paths in column 1 are needed after
        // the MediaStore rows are gone.
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                FILE_PROJECTION,
                selection.toString(),
                null,
                null
        );

        if (c != null) {
            c.moveToFirst();
            //删除媒体库数据
            try {
                context.getContentResolver().delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        selection.toString(),
                        null
                );
            } catch (RuntimeException ex) {
                // The cursor is closed before rethrowing, so a failed delete does not leave it
                // open.
                c.close();
                throw ex;
            }

            //删除本地音频文件
            c.moveToFirst();
            // Each path is tried in turn. A false from delete is only logged, and a
            // SecurityException skips to the next row. The method still returns true whenever the
            // query produced a cursor, whatever happened to the files.
            while (!c.isAfterLast()) {
                String name = c.getString(1);
                File f = new File(name);
                try {
                    if (!f.delete()) {
                        // Log this error instead of swallowing it silently
                        NLog.log(TAG, "Failed to delete file " + name);
                    }
                    c.moveToNext();
                } catch (SecurityException ex) {
                    c.moveToNext();
                    NLog.printStackTrace(ex);
                }
            }
            c.close();
            //刷新多媒体数据库
            context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

            return true;
        }
        return false;
    }
}
