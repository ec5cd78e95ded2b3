/*
 * Static registry of AsyncTasks by key, so a caller can later cancel a task with the same key.
 * Both methods lock on the class.
 */
package com.mp3.freedownload.musicdownloader.base;

import android.os.AsyncTask;

import com.briteria.framework.log.NLog;

import java.util.HashMap;

public class TaskManager {

    private static HashMap<String, AsyncTask> tasks = new HashMap<String, AsyncTask>();

    public synchronized static void addTask(String key, AsyncTask value) {
        NLog.debug("DevTest", "addTask = " + key);
        if (tasks == null) {
            tasks = new HashMap<String, AsyncTask>();
        }
        // A second add under the same key replaces the earlier task without cancelling it.
        tasks.put(key, value);
    }

    public synchronized static void removeTask(String key) {
        AsyncTask task = tasks.get(key);
        if (task != null) {
            // cancel(true) allows the task's thread to be interrupted; an unknown key is ignored.
            task.cancel(true);
            NLog.debug("DevTest", "removeTask = " + key);
            tasks.remove(key);
        }
    }
}
