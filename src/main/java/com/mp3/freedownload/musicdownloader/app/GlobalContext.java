package com.mp3.freedownload.musicdownloader.app;

import android.content.Context;
import android.os.Environment;

import com.briteria.framework.fs.DirectoryManager;
import com.mp3.freedownload.musicdownloader.base.DirType;
import com.mp3.freedownload.musicdownloader.base.ServiceContext;

import java.io.File;

/**
 * The app's ServiceContext, made by MusicApplication at start. Its directories sit in the
 * "music_downloader" folder of the external storage, one sub-folder per DirType (root is the
 * folder itself); one that cannot be made there falls back to ServiceContext's app folder.
 */
public class GlobalContext extends ServiceContext {

    public static final String ROOT_DIR_NAME = "music_downloader";

    private final DirectoryManager directoryManager;

    public GlobalContext(Context context) {
        super(context);
        directoryManager = new DirectoryManager(new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME));
        for (DirType type : DirType.values()) {
            directoryManager.register(type.value(), type == DirType.root ? "" : type.name());
        }
        instance = this;
    }

    @Override
    public DirectoryManager getDirectoryManager() {
        return directoryManager;
    }
}
