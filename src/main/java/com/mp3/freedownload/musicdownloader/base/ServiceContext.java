/*
 * Process-wide holder of the application context, a loose extras map and an abstract
 * DirectoryManager. A subclass must assign the static instance before any static helper runs,
 * because getDir dereferences getInstance() directly. getDir asks the manager for a folder by the
 * DirType id, and falls back to the app's external files folder named after the type.
 */
package com.mp3.freedownload.musicdownloader.base;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.briteria.framework.fs.DirectoryManager;

import java.io.File;
import java.util.HashMap;

public abstract class ServiceContext {

    protected static ServiceContext instance;

    private HashMap<String, Object> extras = new HashMap<>();
    private final Context appContext;

    protected ServiceContext(Context context) {
        // Keeps the application context, not the passed one, so holding it for the process
        // lifetime does not retain an activity.
        this.appContext = context.getApplicationContext();
    }

    public static ServiceContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * A null value removes the key; in both cases the previous value, or null, is returned. The
     * map is a plain HashMap with no locking.
     */
    public Object setExtra(String key, Object value) {
        if (value == null) {
            return extras.remove(key);
        } else {
            return extras.put(key, value);
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public abstract DirectoryManager getDirectoryManager();


    public static File getDir(DirType type) {
        DirectoryManager dirMgr = getInstance().getDirectoryManager();
        File dir = null;
        if (dirMgr != null) {
            dir = dirMgr.getDirectory(type.value());
        }
        if (dir == null) {
            // fall back to app external files dir
            dir = ContextCompat.getExternalFilesDirs(getInstance().getContext(), type.name())[0];
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static String getDirPath(DirType type) {
        File dir = getDir(type);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
