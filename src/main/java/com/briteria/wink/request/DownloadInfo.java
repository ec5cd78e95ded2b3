/*
 * Holds the mutable state of one download. DownloadInfoDao fills it from a stored row, and
 * Downloader updates it while it runs. Identity rests on the key alone, so an info used as a map
 * or set entry must keep its key unchanged after it is added.
 */
package com.briteria.wink.request;

import com.briteria.wink.Resource;

/**
 * One download: what is fetched (resource, url), where it is written (local path), how far it got
 * (state, sizes, progress) and its timing (tracer). Two infos are equal when their keys are.
 */
public class DownloadInfo {

    /**
     * Row id in the downloads table. It stays 0 until DownloadInfoDao inserts the row or reads it
     * back.
     */
    private long id;
    private String key;
    private String title;
    private String url;
    private Resource resource;
    /**
     * Holds a DownloadState code, not the enum, and starts at intialized (0). Volatile, like
     * progress and the sizes, so reads from other threads see the latest value Downloader wrote on
     * its executor thread.
     */
    private volatile int downloadState = DownloadState.intialized.code();
    /**
     * Stored as is in the mode column; no value of it is interpreted here.
     */
    private int downloadMode = 0;
    private volatile int downloadProgress;
    private volatile long downloadedSizeInBytes;
    private volatile long totalSizeInBytes;
    private String localFilePath;
    private int errorCode;
    /**
     * Final and created with the info, so getTracer() never returns null. DownloadInfoDao fills
     * its createTime and endTime.
     */
    private final Tracer tracer = new Tracer();

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * False when no resource is set, since isInstance(null) is false.
     */
    public boolean fromResource(Class<?> resourceClass) {
        return resourceClass.isInstance(resource);
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadedSizeInBytes() {
        return downloadedSizeInBytes;
    }

    public void setDownloadedSizeInBytes(long downloadedSizeInBytes) {
        this.downloadedSizeInBytes = downloadedSizeInBytes;
    }

    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Tracer getTracer() {
        return tracer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a plain DownloadInfo.
        if (o == null || getClass() != o.getClass()) return false;
        String other = ((DownloadInfo) o).key;
        // Two infos that both lack a key are equal.
        return key != null ? key.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null key, matching equals, which treats all keyless infos as one.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DownloadInfo{key='" + key + "', state=" + downloadState + ", progress=" + downloadProgress
                + ", " + downloadedSizeInBytes + "/" + totalSizeInBytes + "}";
    }
}
