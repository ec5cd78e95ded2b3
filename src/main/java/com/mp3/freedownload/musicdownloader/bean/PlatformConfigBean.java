/*
 * Pairs a platform name with an int enable flag.
 */
package com.mp3.freedownload.musicdownloader.bean;

public class PlatformConfigBean extends BaseBean {
    public String platform;
    public int enable;
}
