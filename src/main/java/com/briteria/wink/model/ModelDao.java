/*
 * Persistence contract: load, save or delete entities singly or in batches, and fetch them by key.
 */
package com.briteria.wink.model;

import java.util.Collection;
import java.util.List;

public interface ModelDao<K, E> {
	
	void save(E e);

	void saveAll(List<E> list);

	void load() throws Exception;

	void delete(E e);

	void deleteAll(List<E> list);

	E get(K key);

	Collection<E> getAll();
}
