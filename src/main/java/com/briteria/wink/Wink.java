/*
 * Holds the single engine built by init. init applies module options, builds the engine, lets
 * modules register model and loader factories, then runs start: it opens the database, syncs
 * models, restores stored downloads into infos and creates the WinkRuntime. submit and
 * deleteDownload change infos and the stored rows under the Wink lock, and queue or remove
 * requests in the runtime. The runtime reports back through runtimeListener, which saves the info
 * and posts callback and notification calls to the main Handler.
 */
package com.briteria.wink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briteria.wink.loader.GenericLoaderFactory;
import com.briteria.wink.loader.ResourceLoader;
import com.briteria.wink.loader.ResourceLoaderFactory;
import com.briteria.wink.model.GenericModelFactory;
import com.briteria.wink.model.ModelDao;
import com.briteria.wink.model.ResourceModelFactory;
import com.briteria.wink.model.WinkSQLiteHelper;
import com.briteria.wink.module.WinkModule;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadInfoDao;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.RuntimePolicy;
import com.briteria.wink.request.WinkRequest;
import com.briteria.wink.request.WinkRuntime;
import com.briteria.wink.util.NetworkSensor;
import com.briteria.wink.util.WLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The download engine: keeps every download (stored in its database), queues submitted resources,
 * runs them through WinkRuntime, and reports to the callback on the main thread.
 */
public class Wink {

    private static final String TAG = "Wink";

    /** submit: queued */
    public static final int SUBMIT_OK = 0;
    /** submit: this resource was downloaded already */
    public static final int SUBMIT_ALREADY = 0x1000;
    /** submit: this resource was known and is queued again */
    public static final int SUBMIT_AGAIN = 0x1001;
    /** submit: no loader is registered for this kind of resource */
    public static final int SUBMIT_NO_LOADER = 0x1002;
    /** submit: not enough free space where the file goes */
    public static final int SUBMIT_NO_SPACE = 0x1003;
    /** submit: the network is not reachable */
    public static final int SUBMIT_NO_NETWORK = -6;

    /**
     * volatile, so a thread calling getInstance sees the fully built engine that init published.
     */
    private static volatile Wink instance;

    private final Context context;
    private final WinkSetting setting;
    private final NetworkSensor networkSensor;
    private final GenericLoaderFactory loaderFactory;
    private final GenericModelFactory modelFactory;
    private final DownloadInfoDao infoDao = new DownloadInfoDao();
    /**
     * Keyed by resource key and guarded by the Wink monitor; LinkedHashMap keeps restore and
     * submit order, and the download lists are returned in that order.
     */
    private final Map<String, DownloadInfo> infos = new LinkedHashMap<String, DownloadInfo>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WinkRuntime runtime;
    private WinkCallback callback;
    private WinkNotificationController notificationController;

    /**
     * Only the application context is kept, so the engine does not hold an Activity alive.
     */
    Wink(Context context, WinkSetting setting, NetworkSensor networkSensor) {
        this.context = context.getApplicationContext();
        this.setting = setting;
        this.networkSensor = networkSensor;
        this.loaderFactory = new GenericLoaderFactory(this.context);
        this.modelFactory = new GenericModelFactory(this.context);
    }

    /**
     * Builds the engine from the modules (options first, then components), opens its database,
     * brings back the stored downloads and makes it the instance getInstance() returns.
     */
    public static Wink init(Context context, WinkModule... modules) {
        WinkBuilder builder = new WinkBuilder(context);
        // Options go into the builder before build fixes the setting. Components are registered
        // afterwards but before start, because start syncs and restores through the registered
        // factories.
        for (WinkModule module : modules) {
            module.applyOptions(context, builder);
        }
        Wink wink = builder.build();
        for (WinkModule module : modules) {
            module.registerComponents(context, wink);
        }
        wink.start();
        // instance is set only after start, so getInstance never hands out an engine whose runtime
        // has not been created.
        instance = wink;
        return wink;
    }

    public static Wink getInstance() {
        Wink wink = instance;
        if (wink == null) {
            throw new IllegalStateException("Wink.init has not run");
        }
        return wink;
    }

    public WinkSetting getConfig() {
        return setting;
    }

    public <K, E> void register(Class<E> modelClass, ResourceModelFactory<K, E> factory) {
        modelFactory.register(modelClass, factory);
    }

    /**
     * submit and deleteDownload look up loaders by the resource's runtime class, so a class with
     * no registered loader makes submit return SUBMIT_NO_LOADER.
     */
    public <T> void register(Class<T> modelClass, ResourceLoaderFactory<T, DownloadInfo> factory) {
        loaderFactory.register(modelClass, DownloadInfo.class, factory);
    }

    public void setCallback(WinkCallback callback) {
        this.callback = callback;
    }

    public void setNotificationController(WinkNotificationController controller) {
        this.notificationController = controller;
    }

    private void start() {
        WinkSQLiteHelper helper = WinkSQLiteHelper.getInstance();
        helper.open(context, setting.getSqliteInterceptor());
        helper.syncModels(modelFactory);
        // restore runs before the runtime exists, so it only reloads infos; a restored download is
        // queued only when submit is called for it again.
        restore();
        // The task name is what the engine calls itself on the network: its User-Agent.
        runtime = WinkRuntime.create(context,
                new RuntimePolicy(setting.getMaxRunningTasks(), setting.getMaxSilentRunningSize()),
                Looper.getMainLooper(), loaderFactory, setting.isResumeEnabled(), setting.getTaskName(),
                runtimeListener);
        if (networkSensor != null) {
            networkSensor.startMonitoringWithCallback(context, new NetworkSensor.Callback() {
                @Override
                public void onNetworkStatusChanged(NetworkSensor.NetworkStatus status) {
                    WLog.debug(TAG, "network %s", status);
                }
            });
        }
        // onStart is posted to the main Handler, so a callback set on the main thread right after
        // init returns still receives it.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();
            }
        });
    }

    /**
     * Reads the stored downloads back with their resources; one that was waiting or running comes
     * back paused. A row whose resource is gone is left out.
     */
    private void restore() {
        Map<String, Map<String, Resource>> resources = new HashMap<String, Map<String, Resource>>();
        for (DownloadInfoDao.Row row : infoDao.loadAll()) {
            DownloadInfo info = row.info;
            // Resources are loaded once per stored class name and reused for the other rows of
            // that class.
            Map<String, Resource> byKey = resources.get(row.resourceClass);
            if (byKey == null) {
                byKey = loadResources(row.resourceClass);
                resources.put(row.resourceClass, byKey);
            }
            Resource resource = byKey.get(info.getKey());
            if (resource == null) {
                WLog.warn(TAG, "resource of download %s is gone", info.getKey());
                continue;
            }
            info.setResource(resource);
            // The state is recomputed through WinkRequest, and the row is saved only when it
            // differs from the stored code.
            int state = new WinkRequest(context, info).getState().code();
            if (state != info.getDownloadState()) {
                info.setDownloadState(state);
                infoDao.save(info);
            }
            infos.put(info.getKey(), info);
        }
    }

    private Map<String, Resource> loadResources(String className) {
        Map<String, Resource> byKey = new HashMap<String, Resource>();
        try {
            // A class name that no longer loads, or any DAO failure, is logged and yields an empty
            // map, so restore skips every row of that class.
            ModelDao dao = modelFactory.getDao(String.class, Class.forName(className));
            if (dao != null) {
                dao.load();
                Collection all = dao.getAll();
                if (all != null) {
                    for (Object o : all) {
                        byKey.put(((Resource) o).getKey(), (Resource) o);
                    }
                }
            }
        } catch (Exception e) {
            WLog.printStackTrace(e);
        }
        return byKey;
    }

    /**
     * Queues a download of this resource. Returns SUBMIT_OK for a new download, SUBMIT_AGAIN for a
     * known one (queued again if it was not), SUBMIT_ALREADY when it completed before,
     * SUBMIT_NO_SPACE, SUBMIT_NO_NETWORK or SUBMIT_NO_LOADER.
     */
    public int submit(Resource resource) {
        // Without a sensor, the network check is skipped and submit goes ahead.
        if (networkSensor != null
                && networkSensor.getNetworkStatus() == NetworkSensor.NetworkStatus.NetworkNotReachable) {
            return SUBMIT_NO_NETWORK;
        }
        ResourceLoader<Resource, DownloadInfo> loader =
                loaderFactory.getLoader((Class<Resource>) resource.getClass(), DownloadInfo.class);
        if (loader == null) {
            return SUBMIT_NO_LOADER;
        }
        DownloadInfo info;
        synchronized (this) {
            info = infos.get(resource.getKey());
        }
        if (info != null) {
            // A completed download is never queued again through submit; it must be deleted first,
            // and then submit creates a new info.
            if (info.getDownloadState() == DownloadState.completed.code()) {
                return SUBMIT_ALREADY;
            }
            if (!hasSpace(loader, info)) {
                return SUBMIT_NO_SPACE;
            }
            WinkRequest request = new WinkRequest(context, info);
            // Only re-queued known downloads carry the resumed flag; new ones are enqueued without
            // it.
            request.setResumed(true);
            // Nothing is saved or posted here; the runtime's state changes reach the callback
            // through runtimeListener.
            runtime.enqueue(request);
            return SUBMIT_AGAIN;
        }

        info = loader.getModel(resource);
        if (!hasSpace(loader, info)) {
            return SUBMIT_NO_SPACE;
        }
        // The creation time and the intialized state are set before the first save, so the stored
        // row already carries them.
        info.getTracer().createTime = System.currentTimeMillis();
        info.setDownloadState(DownloadState.intialized.code());
        ModelDao dao = modelFactory.getDao(String.class, resource.getClass());
        if (dao != null) {
            dao.save(resource);
        }
        // The row is saved and the info is added under one lock, so runtimeListener, which checks
        // isCurrent under the same lock, finds the info once the runtime starts reporting.
        synchronized (this) {
            infoDao.save(info);
            infos.put(info.getKey(), info);
        }
        final DownloadInfo added = info;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTasksAdded(added);
                    callback.onStateChanged(added, DownloadState.intialized);
                }
            }
        });
        // Enqueued after the onTasksAdded task is posted. State reports are posted to the same
        // main Handler, so the callback hears of the task before any of its state changes.
        runtime.enqueue(new WinkRequest(context, info));
        return SUBMIT_OK;
    }

    private boolean hasSpace(ResourceLoader<Resource, DownloadInfo> loader, DownloadInfo info) {
        File dir = loader.getFile(info.getResource(), info).getParentFile();
        if (dir != null && !dir.exists()) {
            // The directory is made first because getUsableSpace returns 0 for a path that does
            // not exist, which would fail the check.
            dir.mkdirs();
        }
        // For example, a minimum of 1000 bytes with 800 usable fails, while 1000 usable passes,
        // since the comparison is >=.
        return dir != null && dir.getUsableSpace() >= setting.getMinimumSdSpace();
    }

    /**
     * Pauses the download of this key: a waiting one at once, a running one when its downloader
     * stops.
     */
    public void pause(String key) {
        // pause goes straight to the runtime; the resulting state reaches the stored row and the
        // callback only through runtimeListener.
        runtime.pause(key);
    }

    /**
     * Cancels the download of this key and forgets it: its row, its resource's row and, when asked,
     * its file.
     */
    public void deleteDownload(String key, boolean deleteFile) {
        final DownloadInfo info;
        synchronized (this) {
            // Removing the info from infos first makes isCurrent false, so any later runtime
            // report for this info is dropped instead of saving the row again.
            info = infos.remove(key);
            if (info != null) {
                infoDao.delete(key);
            }
        }
        if (info == null) {
            return;
        }
        // The state is set on the removed info itself, so a caller still holding it sees deleted.
        info.setDownloadState(DownloadState.deleted.code());
        runtime.remove(key);
        Resource resource = info.getResource();
        if (resource != null) {
            ModelDao dao = modelFactory.getDao(String.class, resource.getClass());
            if (dao != null) {
                dao.delete(resource);
            }
        }
        if (deleteFile) {
            File file = null;
            // The file is found through the loader when there is a resource with a registered
            // loader; otherwise the stored local path is used.
            ResourceLoader<Resource, DownloadInfo> loader = resource == null ? null
                    : loaderFactory.getLoader((Class<Resource>) resource.getClass(), DownloadInfo.class);
            if (loader != null) {
                file = loader.getFile(resource, info);
            } else if (info.getLocalFilePath() != null) {
                file = new File(info.getLocalFilePath());
            }
            if (file != null && file.exists() && !file.delete()) {
                WLog.warn(TAG, "cannot delete %s", file);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The state change and the removal are reported in that order within one
                    // main-thread task.
                    callback.onStateChanged(info, DownloadState.deleted);
                    callback.onTasksRemoved(info);
                }
            }
        });
    }

    /**
     * The downloads not completed, a new list holding the engine's own infos.
     */
    public synchronized List<DownloadInfo> getActiveDownloads() {
        // Holds the live DownloadInfo objects, not copies, so callers see later progress and state
        // changes through them.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : infos.values()) {
            if (info.getDownloadState() != DownloadState.completed.code()) {
                list.add(info);
            }
        }
        return list;
    }

    public synchronized List<DownloadInfo> getCompletedDownloads() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : infos.values()) {
            if (info.getDownloadState() == DownloadState.completed.code()) {
                list.add(info);
            }
        }
        return list;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private synchronized boolean isCurrent(DownloadInfo info) {
        // Compares identity, not key equality. A download that is deleted and submitted again gets
        // a new info under the same key, and reports for the old info must not overwrite its row.
        return infos.get(info.getKey()) == info;
    }

    private final WinkRuntime.Listener runtimeListener = new WinkRuntime.Listener() {
        @Override
        public void onRequestStateChanged(WinkRequest request, final DownloadState state) {
            final DownloadInfo info = request.getDownloadInfo();
            // Saving happens on whatever thread the runtime reports from, under the lock; the
            // callback and notification calls then run on the main thread.
            synchronized (Wink.this) {
                if (!isCurrent(info)) return;
                infoDao.save(info);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onStateChanged(info, state);
                    WinkNotificationController controller = notificationController;
                    if (controller != null && info.getResource() != null) {
                        // The notification is shown when the download is active, left as it is
                        // while waiting, and hidden for every other state.
                        if (state == DownloadState.active) {
                            controller.showNotification(info.getResource());
                        } else if (state != DownloadState.waiting) {
                            controller.hideNotification(info.getResource());
                        }
                    }
                }
            });
        }

        @Override
        public void onRequestProgress(WinkRequest request) {
            final DownloadInfo info = request.getDownloadInfo();
            synchronized (Wink.this) {
                if (!isCurrent(info)) return;
                // Each progress report writes the row, so the stored progress keeps up with the
                // runtime.
                infoDao.save(info);
            }
            // The progress is read now rather than in the posted task, so the notification shows
            // this report's value even if the info moves on before the main thread runs.
            final int progress = info.getDownloadProgress();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onProgressChanged(info);
                    WinkNotificationController controller = notificationController;
                    if (controller != null && info.getResource() != null) {
                        controller.updateProgress(info.getResource(), progress);
                    }
                }
            });
        }
    };
}
