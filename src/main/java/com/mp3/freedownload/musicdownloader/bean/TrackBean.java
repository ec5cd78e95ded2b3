package com.mp3.freedownload.musicdownloader.bean;

import java.io.Serializable;

/**
 * One search result of any platform. Serializable because it travels as the Intent extra
 * "extra_data_track". finalUrl starts as given (it may be null) and is replaced by the playable URL
 * once the track is resolved; platform is the code of the platform that found it.
 */
public class TrackBean implements Serializable {

    private final String id;
    private final String image;
    private final String title;
    private final String author;
    /**
     * Display length, e.g. "3:20"; null when the platform gives none.
     */
    private final String timestamp;
    private final String streamURL;
    private String finalUrl;
    private String platform;
    /**
     * Milliseconds; 0 when the platform gives none.
     */
    private int duration;

    public TrackBean(String id, String image, String title, String author, String timestamp, String streamURL, String finalUrl) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.author = author;
        this.timestamp = timestamp;
        this.streamURL = streamURL;
        this.finalUrl = finalUrl;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
