/*
 * Holds a fixed array of items. getCount treats a null array as empty, while getItem indexes the
 * array directly, so callers stay below getCount.
 */
package com.mp3.freedownload.musicdownloader.widget.flowlayout;

import android.view.View;

/**
 * Makes one tag view per item for a TagFlowLayout.
 */
public abstract class TagAdapter<T> {

    private final T[] data;

    public TagAdapter(T[] data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.length;
    }

    public T getItem(int position) {
        return data[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
