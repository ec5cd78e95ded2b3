/*
 * Single-field model carrying one url string.
 */
package com.mp3.freedownload.musicdownloader.bean;

public class SoundCloudUrlTrack extends BaseBean {

    public String url;
}
