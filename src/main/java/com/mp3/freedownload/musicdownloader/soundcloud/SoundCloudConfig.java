/*
 * Holds the client id appended to SoundCloud requests and the API base URL, which the stub.server
 * system property can redirect.
 */
package com.mp3.freedownload.musicdownloader.soundcloud;

public class SoundCloudConfig {
    public static String clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";
    /**
     * The stub.server setting points it at <stub.server>/soundcloud/.
     */
    public final static String apiBaseUrl = System.getProperty("stub.server") == null
            ? "https://api-v2.soundcloud.com" : System.getProperty("stub.server") + "/soundcloud/";
    public final static String placeholder = "";
}
