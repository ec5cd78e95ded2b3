/*
 * Sends each analytics event to two backends: FAStats gets the Bundle as is, and Umeng's
 * MobclickAgent gets the same pairs copied into a map. Each report helper builds a bundle and then
 * calls logEvent.
 */
package com.mp3.freedownload.musicdownloader.analytics;

import android.os.Bundle;

import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.support.WinkEvent;
import com.ralsadex.faext.FAStats;
import com.umeng.analytics.MobclickAgent;
import com.briteria.framework.log.NLog;
import com.briteria.wink.Resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnalyticsUtils {


    public static void logEvent(String eventName, Bundle bundle) {
        FAStats.logEvent2(eventName, bundle);
        // onEventObject needs a map, so the bundle is copied into one; for example, a bundle
        // holding word="abc" becomes a map with the single entry word=abc.
        HashMap<String, Object> eventMap = new HashMap<String, Object>();
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                eventMap.put(key, bundle.get(key));
            }
        }

        // A null or empty bundle goes to onEvent with the event name alone; otherwise the pairs
        // are sent as attributes.
        if (eventMap.isEmpty()) {
            MobclickAgent.onEvent(GlobalContext.getInstance().getContext(), eventName);
        } else {
            MobclickAgent.onEventObject(GlobalContext.getInstance().getContext(), eventName, eventMap);
        }
    }

    private static void logMap(String eventName, HashMap<String, Object> eventMap) {
        StringBuilder sb = new StringBuilder();
        // Formats one line per entry as name:key:value, for example search_pv:word:abc, or just
        // the bare name when there are no entries.
        if (null == eventMap || eventMap.isEmpty()) {
            sb.append(eventName);
        } else {
            for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
                sb.append(eventName);
                sb.append(":");
                String key = entry.getKey();
                Object value = entry.getValue();
                sb.append(key);
                sb.append(":");
                sb.append(value);
                sb.append("\n");
            }
        }
        NLog.debug(AnalyticsConstant.LOG_TEST, sb.toString());
    }

    public static void reportDownloadState(WinkEvent winkEvent, String action) {
        Resource resource = winkEvent.info.getResource();
        // A missing resource sends no event. A resource of another class still sends
        // download_state, but with an empty bundle, which takes the onEvent path.
        if (resource == null)
            return;

        Bundle bundle = new Bundle();
        if (resource instanceof MediaResource) {
            // The key is the source's toString and the value is the action, so each source shows
            // up as its own parameter.
            bundle.putString(((MediaResource) resource).getOwner().getSource().toString(), action);
        }
        logEvent(AnalyticsConstant.DOWNLOAD_STATE, bundle);
    }

    public static void reportSearchRespond(String queryKey, String queryValue) {
        Bundle bundle = new Bundle();
        bundle.putString(queryKey, queryValue);
        logEvent(AnalyticsConstant.SEARCH_RESPOND, bundle);
    }

}
