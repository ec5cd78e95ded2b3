/*
 * Describes a registered model table (table name, entity class name, display name and schema
 * version) and stores these records in a models table through the nested Dao. The Dao keeps a map
 * keyed by table name: until load runs, lookups query the database, and once loaded they are
 * answered only from that map. Writes go to the database first and then update the map, and batch
 * saves and deletes run in one transaction. Identity is the table name alone: equals, hashCode,
 * the map key and the update fallback all use it.
 */
package com.briteria.wink.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.annotations.ModelTable;
import com.mp3.freedownload.musicdownloader.util.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.briteria.framework.util.CollectionUtils;
import com.mp3.freedownload.musicdownloader.util.Utils;

public class Model {
	
	public interface Column {
		String ID = "_id";
		String VERSION = "version";
		String MODEL_NAME = "name";
		String TABLE_NAME = "tableName";
		String MODEL_CLASS = "modelClass";
	}
	
	public static class Dao implements ModelDao<String, Model> {
		
		private static final String TABLE_NAME = "models";
		
		/**
		 * Set once by load; it switches every lookup from SQL queries to the cache, and load
		 * returns early on later calls.
		 */
		private boolean loaded;
		
		private WinkSQLiteHelper helper = WinkSQLiteHelper.getInstance();
		
		/**
		 * Keyed by tableName and filled by load and by saves. Before load it holds only what was
		 * saved, so reads ignore it until loaded is true.
		 */
		private Map<String, Model> cache = new HashMap<String, Model>();
		
		private Dao() {
		}
		
		public Map<String, Model> getCache() {
			return cache;
		}
		
		protected SQLiteDatabase getReadableDb() {
			return helper.getReadableDatabase();
		}

		protected SQLiteDatabase getWritableDb() {
			return helper.getWritableDatabase();
		}
		
		@Override
		public void load() throws Exception {
			if (loaded) {
				return;
			}
			Collection<Model> queryAll = queryAll();
			if (queryAll != null) {
				for (Model model : queryAll) {
					cache.put(model.tableName, model);
				}
			}
			loaded = true;
		}

		/**
		 * Reads every row; returns null, not an empty list, when the cursor is null or has no
		 * rows.
		 */
		private Collection<Model> queryAll() {
			SQLiteDatabase db = getReadableDb();
			Cursor cursor = db.rawQuery("SELECT * FROM models", null);
			List<Model> list = null;
			try{
				if (cursor != null && cursor.moveToNext()) {
					list = new ArrayList<Model>(cursor.getCount());
					do {
						Model model = Model.fromCursor(cursor);
						list.add(model);
					} while (cursor.moveToNext());
					return list;
				}
			} finally {
				Utils.closeQuietly(cursor);
			}
			return list;
		}

		@Override
		public Collection<Model> getAll() {
			if (loaded) {
				return cache.values();
			}
			return queryAll();
		}
		
		/**
		 * Once loaded this scans the cache linearly, because the cache is keyed by table name
		 * rather than class; otherwise it returns the first matching row, or null.
		 */
		public Model findByModelClass(String modelClass) {
			if (loaded) {
				if (cache.isEmpty()) {
					return null;
				}
				for (Model model : cache.values()) {
					if (model.modelClass.equals(modelClass)) {
						return model;
					}
				}
				return null;
			}
			SQLiteDatabase db = getReadableDb();
			Cursor cursor = db.rawQuery("SELECT * FROM models where modelClass=?", new String[]{modelClass});
			Model model = null;
			try {
				if (cursor != null && cursor.moveToNext()) {
					model = Model.fromCursor(cursor);
				}
			} finally {
				Utils.closeQuietly(cursor);
			}
			return model;
		}

		public Model findByTableName(String tableName) {
			if (loaded) {
				return cache.get(tableName);
			}
			SQLiteDatabase db = getReadableDb();
			Cursor cursor = db.rawQuery("SELECT * FROM models where tableName=?", new String[]{tableName});
			Model model = null;
			try {
				if (cursor != null && cursor.moveToNext()) {
					model = Model.fromCursor(cursor);
				}
			} finally {
				Utils.closeQuietly(cursor);
			}
			return model;
		}
		
		/**
		 * Deletes by table name and evicts from the cache whether or not a row matched.
		 */
		public void removeModel(Model model) {
			SQLiteDatabase db = getWritableDb();
	    	db.delete(TABLE_NAME, "tableName=?", new String[]{model.tableName});
	    	cache.remove(model.tableName);
		}

		@Override
		public void deleteAll(List<Model> list) {
			if (CollectionUtils.isEmpty(list)) {
				return;
			}
			// A single element skips the transaction and goes through removeModel.
			if (list.size() == 1) {
				removeModel(list.get(0));
				return;
			}
			SQLiteDatabase db = getWritableDb();
			db.beginTransaction();
			try {
				String[] args = new String[1];
				for (Model model : list) {
					args[0] = model.tableName;
					db.delete(TABLE_NAME, "tableName=?", args);
				}
				db.setTransactionSuccessful();
				// The cache is evicted only after setTransactionSuccessful; if any delete throws,
				// endTransaction rolls back and the cache is left unchanged.
				for (Model model : list) {
					cache.remove(model.tableName);
				}
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void delete( Model model) {
			removeModel(model);
			
		}

		@Override
		public Model get( String key) {
			return findByTableName(key);
		}

		/**
		 * Before load this counts matching rows; moveToNext fails on an empty cursor, so no rows
		 * gives false.
		 */
		public boolean existsModel(Model model) {
			if (loaded) {
				return cache.containsKey(model.tableName);
			}
			
			SQLiteDatabase db = getReadableDb();
			Cursor cursor = db.query(TABLE_NAME, null, "tableName=?", new String[]{model.tableName}, null, null, null);
			try{
				if (cursor != null && cursor.moveToNext()) {
					return cursor.getCount() > 0;
				}
			} finally {
				Utils.closeQuietly(cursor);
			}
			return false;
		}
		
		/**
		 * Same test as existsModel, but on the caller's database so it can run inside saveAll's
		 * transaction.
		 */
		private boolean existsByTableName(SQLiteDatabase db, String tableName) {
			if (loaded) {
				return cache.containsKey(tableName);
			}
			Cursor cursor = db.query(TABLE_NAME, null, "tableName=?", new String[]{tableName}, null, null, null);
			try{
				if (cursor != null && cursor.moveToNext()) {
					return cursor.getCount() > 0;
				}
			} finally {
				Utils.closeQuietly(cursor);
			}
			return false;
		}
		
	    /**
	     * SQLiteDatabase.insert returns the new row id, or -1 on failure; on success the id is
	     * stored in rowId so later updates match by _id.
	     */
	    public boolean insertModel(SQLiteDatabase db, Model model) {
	        long numRows = db.insert(TABLE_NAME, null, Model.toContentValues(model));
	        if (numRows != -1) {
	        	model.rowId = (int) numRows;
	        }
	        return numRows > 0;
	    }

	    /**
	     * Matches by _id once rowId is known and by tableName otherwise; for example, rowId 7
	     * gives "_id=?" with the argument "7".
	     */
	    public boolean updateModel(SQLiteDatabase db, Model model) {
	    	String whereClause = "tableName=?";
	    	String[] whereArgs = {model.tableName};
	    	if (model.rowId > 0) {
	    		whereClause = "_id=?";
	    		whereArgs[0] = String.valueOf(model.rowId);
	    	}
		        ContentValues values = Model.toContentValues(model);
		        // the table name is the key and is never updated
		        values.remove(Model.Column.TABLE_NAME);
		        return db.update(TABLE_NAME, values, whereClause, whereArgs) > 0;
	    }
	    
		@Override
		public void save(Model model) {
			SQLiteDatabase db = getWritableDb();
			// Inserts only a model that has no row id and whose table name isn't already stored;
			// otherwise it updates. The cache is updated even if no row changed.
			if (model.rowId == 0 && !existsByTableName(db, model.tableName)) {
				insertModel(db, model);
			} else {
				updateModel(db, model);
			}
			cache.put(model.tableName, model);
		}

		@Override
		public void saveAll(List<Model> list) {
			if (CollectionUtils.isEmpty(list)) {
				return;
			}
			// One element goes through save without a transaction.
			if (list.size() == 1) {
				Model model = list.get(0);
				save(model);
				return;
			}
			SQLiteDatabase db = getWritableDb();
			db.beginTransaction();
			try {
				for (Model model : list) {
					if (model.rowId == 0 && !existsByTableName(db, model.tableName)) {
						insertModel(db, model);
					} else {
						updateModel(db, model);
					}
				}
				db.setTransactionSuccessful();
				// Cache entries are put only after the whole batch is marked successful.
				for (Model model : list) {
					cache.put(model.tableName, model);
				}
			} finally {
				db.endTransaction();
			}
		}	

	}
	
	/**
	 * The Dao constructor is private, so instances come only from this Singleton's create, reached
	 * through getDao.
	 */
	private static final Singleton<Dao> daoSingleton = new Singleton<Dao>() {

		protected Dao newDao() {
			return new Dao();
		}
		
		@Override
		protected Dao create() {
			return newDao();
		}
	};
	
	public static  Dao getDao() {
		return daoSingleton.getInstance();
	}
	
	
	public final String tableName;
	public final String modelClass;
	
	/**
	 * This is the database _id; 0 means not yet stored, which save uses to choose an insert.
	 */
	public int rowId;
	public int version;
	public String name;
		
	Model(String tableName, String modelClass) {
		this.tableName = tableName;
		this.modelClass = modelClass;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Model other = (Model) obj;
		return tableName.equals(other.tableName);
	}
	
	@Override
	public int hashCode() {
		return tableName.hashCode();
	}
	
	/**
	 * Stricter than equals: it also compares model class, version, and row ids when both are
	 * nonzero, but not name. For example, rowIds 0 and 5 with matching other fields count as the
	 * same.
	 */
	public boolean sameAs(Model other) {
		if (this == other) return true;
		if (rowId != 0 && other.rowId != 0 && rowId != other.rowId) {
			return false;
		}
		if (!tableName.equals(other.tableName))
			return false;
		if (!modelClass.equals(other.modelClass))
			return false;
		if (version != other.version)
			return false;
		return true;
	}
	
	/**
	 * Reads columns by name, so any column order from SELECT * works.
	 */
	static Model fromCursor(Cursor cursor) {
		String tableName = cursor.getString(cursor.getColumnIndex(Column.TABLE_NAME));
		String modelClass = cursor.getString(cursor.getColumnIndex(Column.MODEL_CLASS));
		Model model = new Model(tableName, modelClass);
		model.rowId = cursor.getInt(cursor.getColumnIndex(Column.ID));
		model.version = cursor.getInt(cursor.getColumnIndex(Column.VERSION));
		model.name = cursor.getString(cursor.getColumnIndex(Column.MODEL_NAME));
		return model;
	}
	
	public static Model fromAnnotation(ModelTable annotation) {
		// The canonical class name stored here is what findByModelClass compares against.
		Model model = new Model(annotation.table(), annotation.model().getCanonicalName());
		model.name = annotation.name();
		model.version = annotation.version();
		return model;
	}
	
	/**
	 * Leaves out _id so the database assigns it on insert.
	 */
	static ContentValues toContentValues(Model model) {
		ContentValues val = new ContentValues();
		val.put(Column.VERSION, model.version);
		val.put(Column.MODEL_NAME, model.name);
		val.put(Column.TABLE_NAME, model.tableName);
		val.put(Column.MODEL_CLASS, model.modelClass);
		return val;
	}


}
