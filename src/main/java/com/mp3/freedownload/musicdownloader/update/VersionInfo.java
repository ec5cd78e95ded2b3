/*
 * Version record from the update service; gpPkg is filled in locally from versionName or
 * packageName.
 */
package com.mp3.freedownload.musicdownloader.update;

import android.support.annotation.Keep;

@Keep
public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String packageName;
    public String size;
    public String prompt;
    public int upgradeType;
    public String gpPkg;

}
