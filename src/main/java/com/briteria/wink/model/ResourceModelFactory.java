package com.briteria.wink.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * createDao builds the store for one model type; the other methods receive database lifecycle
 * callbacks for it.
 */
public interface ResourceModelFactory<K, E> {
	
	ModelDao<K, E> createDao(Context context, GenericModelFactory factory);
	
	void onCreate(SQLiteDatabase db);

	/**
	 * Called when the database needs to be upgraded from {@code oldVersion} to {@code newVersion}.
	 */
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public void onOpen(SQLiteDatabase db);
	
	void reset();
}
