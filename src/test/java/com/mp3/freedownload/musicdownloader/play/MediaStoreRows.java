/*
 * Serves MediaStore audio rows to the code under test through the normal content resolver.
 * register() installs the provider under MediaStore.AUTHORITY, and add() inserts one row through
 * the application's resolver, which lands in insert() here. Every query, insert, update and delete
 * goes to the one "audio" table whatever the Uri, so register() has to run before add() or any
 * lookup.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's audio table for tests: a provider under the "media" authority keeping rows in an
 * in-memory SQLite table with MediaStore's audio columns.
 */
public class MediaStoreRows extends ContentProvider {

    /**
     * Created in onCreate and closed in shutdown; SQLiteDatabase.create(null) keeps it in memory,
     * so rows last only as long as this provider instance.
     */
    private SQLiteDatabase db;

    static MediaStoreRows register() {
        return Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /**
     * Fills title, artist, duration, _data and a fixed album; track, year and artist_id take the
     * table defaults 0, 0 and 1. Returns the new row's _id.
     */
    static long add(String title, String artist, int durationMs, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, track INTEGER DEFAULT 0,"
                + " year INTEGER DEFAULT 0, duration INTEGER, _data TEXT, album TEXT, artist_id INTEGER DEFAULT 1,"
                + " artist TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from db.insert is appended to the caller's Uri, which add() then parses back
        // out; a failed insert gives -1.
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
