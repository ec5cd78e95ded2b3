/*
 * Holds constants shared across the app: string names for events and for stored settings such as
 * click counts, rating-dialog flags, platform lists, ad slots and search history, plus integer
 * playlist loop-style codes and a two-day span in milliseconds.
 */
package com.mp3.freedownload.musicdownloader.util;

public class ConstantUtils {

	public static final String EVENT_PLAY_ERROR = "event_play_error";
	public static final String EVENT_AD_RECOMMEND_REFRESH = "event_ad_recommend_refresh";
	public static final String EVENT_UPDATE_AD_HAWK_CONFIG = "event_update_ad_hawk_config";

	public static final String PREF_PLAYLIST_LOOP_STYLE = "pref_playlist_loop_style";

	/**
	 * Loop-style codes take the distinct values 0, 1 and 2, so each style can be told apart by a
	 * plain int comparison.
	 */
	public static final int LOOP_STYLE_NONE = 0;
	public static final int LOOP_STYLE_SINGLE = 1;
	public static final int LOOP_STYLE_ALL = 2;

	public static final int LOOP_STYLE_COUNT = 5;

	/**
	 * The L in 60L switches the product to long from that point: 2*24*60 gives 2880 as int,
	 * 2880*60L gives 172800, and times 1000 gives 172,800,000 ms.
	 */
	public static final long TWO_DAYS_MILLIS = 2 * 24 * 60 * 60L * 1000;

	//记录点击下载的总次数
	public static final String DOWNLOAD_CLICK_TIMES = "download_click_times";

	//广告配置信息的首次时间
	public static final String ADCONFIG_FIRST_TIME = "adconfig_first_time";

	//评分对话框需要展示的标志
	public static final String RATING_DIALOG_NEED_SHOW = "rating_dialog_need_show";

	public static final String RATING_DIALOG_AUTO_SHOW = "rating_dialog_auto_show";

	public static final String RATING_DIALOG_AUTO_SHOW_LAST_TIME = "rating_dialog_auto_show_last_time";

	public static final String MUSIC_PLATFORMS = "music_platforms";

	public static final String PLATFORMS_LOCAL = "platforms_local";

	public static final String EVENT_PLATFORMS_REFRESH = "event_platforms_refresh";

	public static final String MUSIC_MINI_AD = "music_mini_ad";
	public static final String MUSIC_MINI_AD_LOCAL = "music_mini_ad_local";

	public static final String MUSIC_AD_DOWNLOADING = "music_ad_downloading";

	public static final String MUSIC_AD_PERSONAL = "music_ad_personal";

	public static final String SC_ID = "sc_id";

	public static final String EVENT_MAIN_LAYOUT_SWITCH = "event_main_layout_switch";


	/**
	 * Both switch events share the value prefix event_switch_current_playing_ and differ only in
	 * the suffix by_hand or all.
	 */
	public static final String EVENT_SWITCH_PLAYING_BY_HAND = "event_switch_current_playing_by_hand";
	public static final String EVENT_SWITCH_PLAYING_ALL = "event_switch_current_playing_all";

	public static final String EVENT_SEARCH_NOW = "event_search_now";

	public static final String SEARCH_HISTORY = "search_history";

	public static final String PERMISSION_REQUEST_FOR_ME_FRAGMENT = "permission_request_for_me_fragment";
	public static final String EVENT_MAIN_SHOW = "event_main_show";

}
