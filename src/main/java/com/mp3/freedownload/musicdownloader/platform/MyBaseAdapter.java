/*
 * A generic list-backed BaseAdapter that subclasses extend for ListView-style widgets: it holds
 * one List that callers replace, prepend to or append to, and each change calls
 * notifyDataSetChanged so the widget queries getCount and getItem again.
 */
package com.mp3.freedownload.musicdownloader.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> items;

    public MyBaseAdapter() {
    }

    public MyBaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 so new items come first; when no list is held yet, the given list itself
     * becomes the backing list, so later prepends and appends change that caller's list.
     */
    public void prependItems(List<T> items) {
        if (this.items == null) {
            setItems(items);
        } else {
            this.items.addAll(0, items);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        if (this.items == null) {
            setItems(items);
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int i) {
        if (items == null) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id shifts whenever items are prepended
        // before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return view;
    }
}
