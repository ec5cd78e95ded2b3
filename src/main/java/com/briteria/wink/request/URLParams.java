/*
 * Groups a key, a target file and a value of type E; the nested creator interface builds one from
 * a resource.
 */
package com.briteria.wink.request;

import java.io.File;

public class URLParams<E> {
    String key;
    File file;
    E value;

    public interface URLParamsCreator<T> {
        public URLParams<T> create(T resource);
    }
}
