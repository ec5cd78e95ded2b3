/*
 * Mutable holder for one media item: name, thumbnail, two duration fields, a file and a validity
 * flag, all exposed through plain getters and setters.
 */
package com.mp3.freedownload.musicdownloader.bean;

public class MusicData extends BaseBean {

    /**
     * The five text fields, including both duration forms, are strings and start as null.
     */
    private String videoName;
    private String videoThumb;
    private String videoTime;
    private String videoTimeSec;
    private String videoFile;
    /**
     * Defaults to false until setIsValid is called; its accessor is named isIsValid.
     */
    private boolean isValid;

    public boolean isIsValid() {
        return isValid;
    }

    public void setIsValid(boolean valid) {
        isValid = valid;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideoTimeSec() {
        return videoTimeSec;
    }

    public void setVideoTimeSec(String videoTimeSec) {
        this.videoTimeSec = videoTimeSec;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }
}
