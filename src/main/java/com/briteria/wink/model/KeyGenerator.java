/*
 * Derives an entity's key; CachedModelDao uses it to index its cache.
 */
package com.briteria.wink.model;

public interface KeyGenerator<K, E> {

	K keyOf(E e);

}
