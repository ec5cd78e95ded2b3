/*
 * Holds column names shared by the resource tables as constants. _size and _data match the
 * downloads table's own columns.
 */
package com.briteria.wink.model;

/**
 * Column names shared by the resource tables.
 */
public final class ModelContract {

    private ModelContract() {
    }

    public interface CommonColumns {
        String ID = "_id";
        String KEY = "key";
        String TITLE = "title";
        String NAME = "name";
        String URL = "url";
        String SIZE = "_size";
        String DATA = "_data";
    }
}
