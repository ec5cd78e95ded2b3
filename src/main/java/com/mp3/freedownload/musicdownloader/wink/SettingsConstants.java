/*
 * Preference keys and mode values; MediaResourceLoader treats any mode other than MODE_DEFAULT as
 * a custom download path.
 */
package com.mp3.freedownload.musicdownloader.wink;

public class SettingsConstants {
  public static final String MODE_KEY = "mode";
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_CUSTOM_PATH=1;
  public static final String DOWNLOAD_PATH_KEY="download_path";

    public static final String NEW_VERSION_KEY = "new_version";
}
