package com.mp3.freedownload.musicdownloader.soundcloud;

public class SoundCloudConfig {
    /**
     * Not final. It is appended to every search and stream request as client_id.
     */
    public static String clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";
    public final static String apiBaseUrl = "https://api-v2.soundcloud.com";
    public final static String placeholder = "";
}
