/*
 * Holds the process-wide list of search platform codes, three slots wide, and rewrites it from a
 * JSON config parsed with Gson into PlatformConfigBean. applyConfig either blanks every slot with
 * code 0, fills the slots from one code or a semicolon-separated list, or restores the default
 * order. Each of these paths then publishes "event_platforms_refresh" through NotificationCenter
 * so listeners read getPlatforms again. getPlatformShortName maps a code to a short tag.
 */
package com.mp3.freedownload.musicdownloader.platform;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mp3.freedownload.musicdownloader.bean.PlatformConfigBean;
import com.briteria.framework.notification.NotificationCenter;

public class SearchPlatformManager {
    public static final String PLATFORM_CODE_0 = "0";//none
    public static final String PLATFORM_CODE_1 = "1";
    public static final String PLATFORM_CODE_2 = "2";
    public static final String PLATFORM_CODE_3 = "3";
    public static final String PLATFORM_CODE_4 = "4";
    public static final String PLATFORM_CODE_5 = "5";

    /**
     * DEFAULT_PLATFORMS fixes both the default order and PLATFORM_COUNT; platforms starts with the
     * same codes but in a separate array, because applyConfig writes into its slots in place.
     */
    private static final String[] DEFAULT_PLATFORMS = new String[] {PLATFORM_CODE_3,PLATFORM_CODE_5, PLATFORM_CODE_1};
    private static volatile String [] platforms = new String[] {PLATFORM_CODE_3,PLATFORM_CODE_5, PLATFORM_CODE_1};
    public static final int PLATFORM_COUNT = DEFAULT_PLATFORMS.length;

    private static SearchPlatformManager instance = new SearchPlatformManager();
    public static SearchPlatformManager getInstance() {
        return instance;
    }

    private SearchPlatformManager(){
    }

    public void applyConfig(String configJson){
        synchronized (this){
            Gson gson = new Gson();
            PlatformConfigBean platformConfigBean = gson.fromJson(configJson, PlatformConfigBean.class);
            if(null != platformConfigBean){
                // A zero or negative enable puts PLATFORM_CODE_0 in every slot, keeping the array
                // length at three.
                if(platformConfigBean.enable <=0){
                    for (int i =0; i< platforms.length; i++){
                        platforms[i] = PLATFORM_CODE_0;
                    }
                    notifyPlatformsRefresh();
                    return;
                }

                if(!TextUtils.isEmpty(platformConfigBean.platform)){
                    // A single code such as "5" goes to slot 0 and the other slots become code 0,
                    // giving {"5","0","0"}.
                    if(!platformConfigBean.platform.contains(";")){
                        for (int i =0; i<platforms.length; i++){
                            if(i == 0){
                                platforms[i] = platformConfigBean.platform;
                            }else {
                                platforms[i] = PLATFORM_CODE_0;
                            }
                        }
                    }else{
                        // Codes beyond the array length are dropped and missing ones become code
                        // 0: "1;3" gives {"1","3","0"}, and in "1;2;3;4" the trailing "4" is
                        // ignored.
                        String [] platformCodes = platformConfigBean.platform.split(";");
                        for (int i =0; i<platforms.length; i++){
                            if(platformCodes.length > i){
                                platforms[i] = platformCodes[i];
                            }else {
                                platforms[i] = PLATFORM_CODE_0;
                            }
                        }
                    }
                }else{
                    // An empty platform string, like a null bean from empty JSON, installs a fresh
                    // copy of the defaults, so later in-place writes never alter
                    // DEFAULT_PLATFORMS.
                    platforms = DEFAULT_PLATFORMS.clone();
                }
                notifyPlatformsRefresh();
            }else {
                platforms = DEFAULT_PLATFORMS.clone();
                notifyPlatformsRefresh();
            }
        }
    }

    private synchronized void  notifyPlatformsRefresh(){
        NotificationCenter.getInstance().publish("event_platforms_refresh", null);
    }
    public synchronized String[] getPlatforms(){
        return platforms;
    }

    public static String getPlatformShortName(String platformCode){
        // Codes other than 1 to 5 get "default"; a null code throws, as a switch on a null String
        // does in Java.
        switch (platformCode){
            case PLATFORM_CODE_1:
                return "sc";
            case PLATFORM_CODE_3:
                return "rd";
            case PLATFORM_CODE_5:
                return  "xm";
            case PLATFORM_CODE_4:
                return "q";
            case PLATFORM_CODE_2:
                return "lf";
            default:
                return "default";
        }
    }
}
