package com.mp3.freedownload.musicdownloader.searchrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search keywords, newest first, kept in preferences as a JSON array. Searching a keyword
 * again moves it to the front; only the newest MAX_COUNT are kept.
 */
public class SearchHistoryManager {

    private static final String PREFS_NAME = "search_history";
    private static final String KEY_HISTORY = "history";
    private static final int MAX_COUNT = 10;

    /**
     * An empty array when nothing is kept.
     */
    public static synchronized String[] getHistory(Context context) {
        String json = prefs(context).getString(KEY_HISTORY, null);
        String[] history = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, String[].class);
        return history == null ? new String[0] : history;
    }

    public static synchronized void addHistory(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<String> history = new ArrayList<>(Arrays.asList(getHistory(context)));
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_COUNT) {
            history.remove(history.size() - 1);
        }
        prefs(context).edit().putString(KEY_HISTORY, new Gson().toJson(history)).apply();
    }

    public static synchronized void clearHistory(Context context) {
        prefs(context).edit().remove(KEY_HISTORY).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
