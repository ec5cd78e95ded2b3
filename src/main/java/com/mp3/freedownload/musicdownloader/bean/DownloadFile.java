/*
 * Pairs a video YtFile and an audio YtFile for one download, with an int type code.
 */
package com.mp3.freedownload.musicdownloader.bean;

public class DownloadFile {
    public YtFile videoFile;
    public YtFile audioFile;
    public int type;
}
