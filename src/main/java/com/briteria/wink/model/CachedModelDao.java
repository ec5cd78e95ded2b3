/*
 * Wraps another ModelDao and keeps an in-memory map of its entities, keyed by what the
 * KeyGenerator returns, so reads never touch the delegate. Call load first: it fills the map from
 * the delegate's getAll, and after that get, getAll and containsKey answer from the map alone.
 * Each write goes to the delegate first. On an SQLiteException the shared helper's
 * onSQLiteException is called and the write is tried once more, and only then is the map updated.
 */
package com.briteria.wink.model;

import android.database.sqlite.SQLiteException;

import com.briteria.wink.util.WLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.briteria.framework.util.CollectionUtils;

public class CachedModelDao<K, E> implements ModelDao<K, E> {

	private final ModelDao<K, E> delegate;
	private final KeyGenerator<K, E> keyGenerator;
	private final Map<K, E> cache = new HashMap<K, E>();

	public CachedModelDao(ModelDao<K, E> delegate, KeyGenerator<K, E> keyGenerator) {
		this.delegate = delegate;
		this.keyGenerator = keyGenerator;
	}

	@Override
	public void load() throws Exception {
		delegate.load();
		Collection<E> collection = delegate.getAll();
		if (!CollectionUtils.isEmpty(collection)) {
			for (E e : collection) {
				K key = keyGenerator.keyOf(e);
				cache.put(key, e);
			}
		}
	}

	public boolean containsKey(K key) {
		return cache.containsKey(key);
	}

	@Override
	public Collection<E> getAll() {
		// This is a live view of the map, so later writes show through it, and removing through it
		// drops cache entries without touching the delegate.
		return cache.values();
	}

	@Override
	public E get(K key) {
		E val = cache.get(key);
		return val;
	}

	@Override
	public void delete(E e) {
		try {
			delegate.delete(e);
		} catch (SQLiteException exc) {
			WinkSQLiteHelper.getInstance().onSQLiteException(exc);
			try {
				delegate.delete(e);
			} catch (Exception ex) {
				WLog.printStackTrace(ex);
			}
		}
		// The key is evicted even when the retry also failed, unlike save and saveAll, which
		// return before touching the map.
		K key = keyGenerator.keyOf(e);
		cache.remove(key);
	}

	@Override
	public void deleteAll(List<E> list) {
		try {
			delegate.deleteAll(list);
		} catch (SQLiteException exc) {
			WinkSQLiteHelper.getInstance().onSQLiteException(exc);
			try {
				delegate.deleteAll(list);
			} catch (Exception ex) {
				WLog.printStackTrace(ex);
			}
		}
		if (!CollectionUtils.isEmpty(list)) {
			for (E e : list) {
				K key = keyGenerator.keyOf(e);
				cache.remove(key);
			}
		}
	}

	@Override
	public void save(E e) {
		try {
			delegate.save(e);
		} catch (SQLiteException exc) {
			WinkSQLiteHelper.getInstance().onSQLiteException(exc);
			try {
				delegate.save(e);
			} catch (Exception ex) {
				WLog.printStackTrace(ex);
				return;
			}
		}
		K key = keyGenerator.keyOf(e);
		cache.put(key, e);
	}

	@Override
	public void saveAll(List<E> list) {
		try {
			delegate.saveAll(list);
		} catch(SQLiteException exc){
			WinkSQLiteHelper.getInstance().onSQLiteException(exc);
			try {
				delegate.saveAll(list);
			} catch (Exception ex) {
				WLog.printStackTrace(ex);
				return;
			}
		}
		if (!CollectionUtils.isEmpty(list)) {
			for (E e : list) {
				K key = keyGenerator.keyOf(e);
			cache.put(key, e);
			}
		}
	}

}
