/*
 * Collection helpers that treat a null collection the same as an empty one.
 */
package com.briteria.framework.util;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * The first element in iteration order, or null when empty.
     */
    public static <T> T getFirst(Collection<T> collection) {
        if (isEmpty(collection)) {
            return null;
        }
        Iterator<T> it = collection.iterator();
        // A null element at the front is returned as null, so callers cannot tell it apart from an
        // empty collection.
        return it.hasNext() ? it.next() : null;
    }
}
