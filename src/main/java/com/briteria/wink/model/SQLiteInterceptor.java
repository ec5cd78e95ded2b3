/*
 * Callbacks for database lifecycle events (creation, opening, upgrades and downgrades), each given
 * the open database.
 */
package com.briteria.wink.model;

import android.database.sqlite.SQLiteDatabase;

public interface SQLiteInterceptor {

	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	void onOpen(SQLiteDatabase db);

	void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
