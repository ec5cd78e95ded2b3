/*
 * Holds one shared cache of the Wink download manager's active and completed downloads and hands
 * out filtered, newest-first copies of them. loadInfos fills both caches on the main looper after
 * a 100 ms delay, subscribes to WinkEvent and WinkManageEvent, and posts a FileChangeEvent. From
 * then on, downloadSubscriber moves each event's DownloadInfo between the caches. Every change,
 * whether from an event or from a remove method, is announced by posting FileChangeEvent.
 * getActiveInfos and getCompletedInfos fetch from Wink when their cache is still null.
 * getCompletedByAvType, getCompletedVideos and searchCompleted read only the cache, so they return
 * null until it has been loaded.
 */
package com.mp3.freedownload.musicdownloader.wink;

import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.base.LooperCenter;
import com.mp3.freedownload.musicdownloader.util.MediaUtil;
import com.mp3.freedownload.musicdownloader.wink.support.WinkEvent;
import com.mp3.freedownload.musicdownloader.wink.support.WinkManageEvent;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.DownloadMode;
import com.briteria.wink.Resource;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.mp3.freedownload.musicdownloader.util.Comparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.mp3.freedownload.musicdownloader.util.Utils;

public class FileDataSource {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static FileDataSource instance;

    /**
     * Unfiltered list as returned by Wink. It is null until loaded, downloadSubscriber edits it in
     * place, and the getters copy out of it.
     */
    private List<DownloadInfo> activeInfos = null;
    /**
     * Unfiltered completed list as returned by Wink. It is edited in place by downloadSubscriber
     * and the remove methods.
     */
    private List<DownloadInfo> completedInfos = null;

    public static FileDataSource getInstance() {
        if (null == instance) {
            instance = new FileDataSource();
        }

        return instance;
    }

    /**
     * The run happens 100 ms later on the main looper, so the caches and counts stay empty or
     * stale until then.
     */
    public void loadInfos() {
        LooperCenter.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                activeInfos = Wink.getInstance().getActiveDownloads();
                completedInfos = Wink.getInstance().getCompletedDownloads();

                // Subscribing only after both caches are assigned means incoming events find
                // non-null lists to update.
                registerListeners();

                NotificationCenter.getInstance().post(new FileChangeEvent());
            }
        }, 100);
    }

    /**
     * Counts the unfiltered cache, so the result can exceed the size of getCompletedInfos, which
     * drops entries by state and download mode. It is 0 before loading.
     */
    public int getCompletedCount() {
        return completedInfos == null ? 0 : completedInfos.size();
    }

    public int getActiveCount() {
        return activeInfos == null ? 0 : activeInfos.size();
    }

    /**
     * Returns null when the cache is null or empty. Otherwise it returns a new list, possibly
     * empty, of entries whose state is neither 5 nor -1 and whose download mode is not enabled,
     * sorted by activeOrder. For example, the cache [A state 5, B state 2] yields [B].
     */
    public List<DownloadInfo> getActiveInfos() {
        if (null == activeInfos) {
            activeInfos = Wink.getInstance().getActiveDownloads();
        }

        List<DownloadInfo> infos = activeInfos;
        if (CollectionUtils.isEmpty(infos)) {
            return null;
        }

        // This local shadows the field, so filtering and sorting never reorder the shared cache.
        List<DownloadInfo> activeInfos = new ArrayList<>();
        for (DownloadInfo downloadInfo : infos) {
            int state = downloadInfo.getDownloadState();
            if (state != 5 && state != -1
                    && !DownloadMode.isEnabled(downloadInfo.getDownloadMode())) {
                activeInfos.add(downloadInfo);
            }
        }

        if (!CollectionUtils.isEmpty(activeInfos)) {
            Collections.sort(activeInfos, activeOrder);
        }

        return activeInfos;
    }

    /**
     * Same pattern as getActiveInfos, but it keeps only entries in state 5 and sorts them with
     * completedOrder.
     */
    public List<DownloadInfo> getCompletedInfos() {

        if (null == completedInfos) {
            completedInfos = Wink.getInstance().getCompletedDownloads();
        }

        List<DownloadInfo> infos = completedInfos;
        if (CollectionUtils.isEmpty(infos)) {
            return null;
        }

        List<DownloadInfo> completedInfos = new ArrayList<>();
        for (DownloadInfo downloadInfo : infos) {
            if (downloadInfo.getDownloadState() == 5
                    && !DownloadMode.isEnabled(downloadInfo.getDownloadMode())) {
                completedInfos.add(downloadInfo);
            }
        }
        if (!CollectionUtils.isEmpty(completedInfos)) {
            Collections.sort(completedInfos, completedOrder);
        }

        return completedInfos;
    }


    /**
     * Keeps completed entries whose resource is a MediaResource with exactly this avType.
     * Resources of any other type are skipped. It does not fetch from Wink when the cache is null.
     */
    public List<DownloadInfo> getCompletedByAvType(int avType) {
        List<DownloadInfo> infos = completedInfos;
        if (CollectionUtils.isEmpty(infos)) {
            return null;
        }

        List<DownloadInfo> completedInfos = new ArrayList<>();
        for (DownloadInfo downloadInfo : infos) {
            if (downloadInfo.getDownloadState() == 5
                    && !DownloadMode.isEnabled(downloadInfo.getDownloadMode())) {
                Resource resource = downloadInfo.getResource();
                MediaResource resource1 = null;
                if (resource instanceof MediaResource) {
                    resource1 = (MediaResource) resource;
                }

                if (null != resource1 && resource1.avType == avType) {
                    completedInfos.add(downloadInfo);
                }
            }
        }

        if (!CollectionUtils.isEmpty(completedInfos)) {
            Collections.sort(completedInfos, completedOrder);
        }

        return completedInfos;
    }


    /**
     * Unlike getCompletedByAvType, this tests bit 2 rather than equality. For example, avType 3
     * gives 3 & 2 = 2 and is kept, while avType 1 gives 0 and is dropped.
     */
    public List<DownloadInfo> getCompletedVideos() {
        List<DownloadInfo> infos = completedInfos;
        if (CollectionUtils.isEmpty(infos)) {
            return null;
        }

        List<DownloadInfo> completedInfos = new ArrayList<>();
        for (DownloadInfo downloadInfo : infos) {
            if (downloadInfo.getDownloadState() == 5
                    && !DownloadMode.isEnabled(downloadInfo.getDownloadMode())) {
                Resource resource = downloadInfo.getResource();
                MediaResource resource1 = null;
                if (resource instanceof MediaResource) {
                    resource1 = (MediaResource) resource;
                }

                if (null != resource1 && (resource1.avType & 2) == 2) {
                    completedInfos.add(downloadInfo);
                }
            }
        }

        if (!CollectionUtils.isEmpty(completedInfos)) {
            Collections.sort(completedInfos, completedOrder);
        }

        return completedInfos;
    }

    /**
     * The match is a case-insensitive substring test on the title, and the result keeps cache
     * order without sorting. An empty query matches every completed title, and the query must be
     * non-null.
     */
    public List<DownloadInfo> searchCompleted(String query) {

        List<DownloadInfo> infos = completedInfos;
        if (CollectionUtils.isEmpty(infos)) {
            return null;
        }

        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : infos) {
            if (info.getDownloadState() == 5
                    && !DownloadMode.isEnabled(info.getDownloadMode())) {
                String title = info.getTitle();
                if (title.toLowerCase().contains(query.toLowerCase())) {
                    result.add(info);
                }
            }
        }

        return result;
    }

    /**
     * Requires the completed cache to be loaded. Wink deletes the download even if the info was
     * not in the cache.
     */
    public void removeCompleted(DownloadInfo info) {
        completedInfos.remove(info);
        Wink.getInstance().deleteDownload(info.getKey(), true);
        NotificationCenter.getInstance().post(new FileChangeEvent());

    }

    /**
     * Only the first entry with a matching key is dropped. The break also stops the for-each loop
     * before it advances over a list it has just modified.
     */
    public void removeCompletedByKey(String key) {
        for (DownloadInfo downloadInfo : completedInfos) {
            if (key.equals(downloadInfo.getKey())) {
                completedInfos.remove(downloadInfo);
                break;
            }
        }

        // Runs whether or not any cached entry matched the key.
        Wink.getInstance().deleteDownload(key, true);
        NotificationCenter.getInstance().post(new FileChangeEvent());
    }

    /**
     * Mirrors removeCompletedByKey for the active cache, which must be non-null.
     */
    public void removeActiveByKey(String key) {
        for (DownloadInfo downloadInfo : activeInfos) {
            if (key.equals(downloadInfo.getKey())) {
                activeInfos.remove(downloadInfo);
                break;
            }
        }

        Wink.getInstance().deleteDownload(key, true);
        NotificationCenter.getInstance().post(new FileChangeEvent());
    }

    private void registerListeners() {

        NotificationCenter.getInstance().subscribe(WinkManageEvent.class, manageSubscriber);
        NotificationCenter.getInstance().subscribe(WinkEvent.class, downloadSubscriber);
    }

    private void unregisterListeners() {

        NotificationCenter.getInstance().unsubscribe(WinkManageEvent.class, manageSubscriber);
        NotificationCenter.getInstance().unsubscribe(WinkEvent.class, downloadSubscriber);
    }


    /**
     * Does not touch the caches; any manage event only prompts listeners to refresh.
     */
    private Subscriber<WinkManageEvent> manageSubscriber = new Subscriber<WinkManageEvent>() {
        @Override
        public void onEvent(WinkManageEvent event) {
            NotificationCenter.getInstance().post(new FileChangeEvent());
        }
    };

    // newest first by tracer time, then by id, then by title
    Comparator<DownloadInfo> activeOrder = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo left, DownloadInfo right) {
            // The arguments are swapped for descending order. For example, createTime 200 versus
            // 100 puts the 200 entry first.
            int result = Comparators.compareLongs(right.getTracer().createTime,
                    left.getTracer().createTime);
            if (result == 0) {
                result = Comparators.compareLongs(right.getId(), left.getId());
                if (result == 0) {
                    // Final tiebreak is ascending by title, ignoring case.
                    result = Utils.compare(left.getTitle(),
                            right.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }

            return result;
        }
    };

    // newest first by tracer time, then by id, then by title
    Comparator<DownloadInfo> completedOrder = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo left, DownloadInfo right) {
            // Uses the end time instead of createTime and is otherwise identical to activeOrder.
            int result = Comparators.compareLongs(right.getTracer().endTime,
                    left.getTracer().endTime);
            if (result == 0) {
                result = Comparators.compareLongs(right.getId(), left.getId());
                if (result == 0) {
                    result = Utils.compare(left.getTitle(),
                            right.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }

            return result;
        }
    };


    private Subscriber<WinkEvent> downloadSubscriber = new Subscriber<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent event) {
            // Events without a state are dropped without posting FileChangeEvent.
            if (null == event.state) {
                return;
            }

            if (event.state == DownloadState.completed) {

                // The add and the media scan happen only when the completed cache has been loaded.
                // No contains check is made, so a repeated completed event for the same info
                // appends it again.
                if (null != completedInfos) {
                    completedInfos.add(event.info);
                    MediaUtil.scanFile(event.info.getLocalFilePath());
                }
                if (null != activeInfos) {
                    activeInfos.remove(event.info);
                }
            } else if (event.state == DownloadState.deleted) {

                if (null != activeInfos) {
                    activeInfos.remove(event.info);
                }
            } else if (event.state == DownloadState.intialized
                    || event.state == DownloadState.active) {

                // The contains check keeps repeated initialized or active events from adding the
                // same info twice. Analytics reports "active" only when an entry is actually
                // added.
                if (null != activeInfos && !activeInfos.contains(event.info)) {
                    activeInfos.add(event.info);

                    AnalyticsUtils.reportDownloadState(event, DownloadState.active.toString());
                }
            }

            // Posted for every non-null state, including paused and other states the branches
            // above ignore.
            NotificationCenter.getInstance().post(new FileChangeEvent());

            // Paused and completed analytics are reported after listeners have been notified.
            if (event.state == DownloadState.paused) {
                AnalyticsUtils.reportDownloadState(event, DownloadState.paused.toString());
            } else if (event.state == DownloadState.completed) {
                AnalyticsUtils.reportDownloadState(event, DownloadState.completed.toString());
            }
        }
    };

}
