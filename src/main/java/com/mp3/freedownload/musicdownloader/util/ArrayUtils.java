/*
 * Generic array helpers that build, search, join, copy and grow object arrays through reflection,
 * so each result keeps its input's element type.
 */
package com.mp3.freedownload.musicdownloader.util;

import java.lang.reflect.Array;

public class ArrayUtils {

    public static <T> T[] newArrayLike(Class<T[]> type, int length) {
        return (T[]) Array.newInstance(type.getComponentType(), length);
    }

    public static <T> T[] newArray(Class<T> type, int length) {
        return (T[]) Array.newInstance(type, length);
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A null array counts as length 0 instead of throwing.
     */
    public static <T> int length2(T[] array) {
        return array == null ? 0 : array.length;
    }

    public static <T> T[] concat(T[] array, T[] more) {
        // When either side is null or empty, the other array itself is returned, not a copy.
        if (isEmpty(array)) {
            return more;
        }
        if (isEmpty(more)) {
            return array;
        }
        // copyOfRange pads past the first array with nulls. For example, lengths 2 and 3 give a
        // length-5 array whose slots 2 to 4 are then filled from more.
        T[] ret = copyOfRange(array, 0/*inclusive*/, array.length + more.length/*exclusive*/);
        System.arraycopy(more, 0/*src from*/, ret, array.length/*dst from*/, more.length);
        return ret;
    }

    public static int indexOf(int[] array, int searchItem, int fromIndex) {
        if (array == null || array.length == 0) return -1;
        // A null or empty array returns -1 before this test, but a fromIndex outside 0..length-1
        // on a non-empty array throws.
        if (fromIndex < 0 || fromIndex >= array.length) {
            throw new ArrayIndexOutOfBoundsException("indexOf start(" + fromIndex + ") >= length(" + array.length + ")");
        }
        for (int i = fromIndex; i < array.length; ++i) {
            if (array[i] == searchItem) {
                return i;
            }
        }
        return -1;
    }

    public static <T> int indexOf(T[] array, T searchItem, int fromIndex) {
        if (isEmpty(array)) return -1;
        if (searchItem == null) {
            throw new IllegalArgumentException();
        }
        if (fromIndex < 0 || fromIndex >= array.length) {
            throw new ArrayIndexOutOfBoundsException("indexOf start(" + fromIndex + ") >= length(" + array.length + ")");
        }
        for (int i = fromIndex; i < array.length; ++i) {
            // Matches by reference identity, not equals, so an equal but distinct object is not
            // found.
            if (array[i] == searchItem) {
                return i;
            }
        }
        return -1;
    }

    public static <T> T [] copyOfRange(T[] array, int from, int to) {
        if (from > to) throw new IllegalArgumentException();
        int arrayLength = array == null ? 0 : array.length;
        // from must index an existing element, so a copy out of a null or empty array throws.
        if (from < 0 || from >= arrayLength) {
            throw new ArrayIndexOutOfBoundsException("copyOfRange start >= length");
        }
        int newLength = to - from;
        // When to runs past the end, only the available elements are copied and the rest stay
        // null.
        int copyLength = Math.min(newLength, arrayLength - from);
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, result, 0, copyLength);
        return result;
    }

    /**
     * index must be in 0..length. For example, inserting x at 1 into [a, b] gives [a, x, b].
     */
    public static <T> T[] insert(T[] array, int index, T item) {
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        for (int i = 0; i < result.length; ++i) {
            if (i < index) {
                result[i] = array[i];
            } else if (i == index) {
                result[i] = item;
            } else {
                result[i] = array[i - 1];
            }
        }
        return result;
    }

    public static void sample(String[] in) {
        // 创建：
        String[] out = ArrayUtils.newArrayLike(String[].class, 10);
        out = ArrayUtils.newArray(String.class, 10);
    }
}
