/*
 * Holds the string names of analytics events, parameter keys, platform codes and result values
 * shared by the reporting code; AnalyticsUtils uses some of them as event names or as a log tag.
 */
package com.mp3.freedownload.musicdownloader.analytics;

public class AnalyticsConstant {
    public static final String AD_HAWK = "ad_hawk";
    public static final String AD_HAWK_BEHAVIOR = "ad_hawk_behavior";

    public static final String COMMON_ID = "common_id";
    public static final String SEARCH_CONTENT = "search_content";
    public static final String SEARCH_PLATFORM = "search_platform";
    public static final String SWITCH_SEARCH_PLATFORM = "switch_search_platform";
    public static final String EXTRACT_CONTENT = "extract_content";

    public static final String PLATFORM_DEFAULT = "platform_default";
    /**
     * Short platform codes, sent as plain string values.
     */
    public static final String PLATFORM_CODE_SC = "SC";
    public static final String PLATFORM_CODE_RD = "RD";
    public static final String PLATFORM_CODE_XM = "XM";
    public static final String PLATFORM_CODE_Q = "Q";
    public static final String PLATFORM_CODE_LF = "LF";

    /**
     * Three outcome values; empty is a separate value from fail, so reports can count the two
     * apart.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_EMPTY = "empty";

    /**
     * Bundle keys rather than event names; each one becomes a key in the map that
     * AnalyticsUtils.logEvent sends.
     */
    public static final String PARAM_P = "p";
    public static final String PARAM_WORD = "word";
    public static final String PARAM_POSITION = "position";
    public static final String PARAM_SONG = "song";

    public static final String EVENT_KEY = "event_key";
    public static final String UPDATE_FAIL = "update_fail";
    public static final String UPDATE_CLICK = "update_click";
    public static final String UPDATE_CANCEL = "update_cancel";
    public static final String SEARCH_PV = "search_pv";
    public static final String SEARCH_DOWNLOAD_MANAGER = "search_download_manager";
    /**
     * AnalyticsUtils.logMap uses this as the NLog tag for its debug lines.
     */
    public static final String LOG_TEST = "log_test";

    public static final String SEARCH_HISTORY = "search_history";

    public static final String DRAWER_OPEN = "drawer_open";
    public static final String PLAYLIST = "playlist";
    /**
     * Has the same value as PLATFORM_DEFAULT, so either constant sends the same string, and the
     * two cannot be told apart once sent.
     */
    public static final String PLATFORM_DEFAULT_ID = "platform_default";
    public static final String PLATFORM_SOUNDCLOUD = "platform_soundcloud";
    public static final String SEARCH_CLICK = "search_click";
    /**
     * Its value differs from SWITCH_SEARCH_PLATFORM, so the two are reported under separate names.
     */
    public static final String SWITCH_SEARCH_PLATFORM_ID = "switch_search_platform_id";
    public static final String DOWNLOAD_MANAGER = "download_manager";
    public static final String ITEM_DOWNLOAD = "item_download";
    public static final String PLAY_DOWNLOAD = "play_download";
    public static final String DOWNLOAD_AUDIO = "download_audio";
    public static final String DRAWER_LAYOUT_DOWNLOAD_MANAGER = "drawer_layout_download_manager";
    public static final String DRAWER_LAYOUT_SHARE = "drawer_layout_share";
    public static final String DRAWER_LAYOUT_RATE = "drawer_layout_rate";
    public static final String DRAWER_LAYOUT_SETTING = "drawer_layout_setting";
    public static final String DRAWER_LAYOUT_LOCAL_MUSIC = "drawer_layout_local_music";
    public static final String EXTRACTED_FAILED = "extracted_failed";
    public static final String EXTRACTED_SUCCEEDED = "extracted_succeeded";
    /**
     * reportSearchRespond sends this as its event name, with one key and value given by the
     * caller.
     */
    public static final String SEARCH_RESPOND = "sesrch_respond";
    public static final String DOWNLOAD_POPUP = "download_popup";
    public static final String ITEM_CLICK = "item_click";
    public static final String DOWNLOAD_ITEM_CLICK = "download_item_click";
    public static final String PLAY_SUCCESS = "play_success";

    /**
     * reportDownloadState sends this with the media source's name as the key and the action as the
     * value.
     */
    public static final String DOWNLOAD_STATE = "download_state";
    public static final String MAIN_DOWNLOAD_MANAGER = "main_download_manager";
    public static final String MAIN_LOCAL_MUSIC = "main_local_music";

    public static final String HOT_WORD = "hot_word";
    public static final String AD_RECOMMEND = "ad_recommend";
}
