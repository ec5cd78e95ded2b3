package com.briteria.framework.fs;

import android.util.SparseArray;

import java.io.File;

/**
 * Directories by id: each is registered with a path relative to the root (an empty path is the
 * root itself) and made on first use.
 */
public class DirectoryManager {

    private final File root;
    private final SparseArray<String> paths = new SparseArray<>();

    public DirectoryManager(File root) {
        this.root = root;
    }

    public void register(int dirId, String relativePath) {
        paths.put(dirId, relativePath);
    }

    /**
     * Null for an id never registered or a directory that cannot be made.
     */
    public File getDirectory(int dirId) {
        String path = paths.get(dirId);
        if (path == null || root == null) {
            return null;
        }
        File dir = path.isEmpty() ? root : new File(root, path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
