/*
 * Static entry points for the library's statistics. Activity reports go to LogActiveSync, and push
 * log events are serialized and sent through NetworkManager on a ThreadPool worker. Per-message
 * reports are assembled into a property map for TclPusher.sendStat.
 */
package com.ralsadex.mibc.library.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsadex.base.thread.ThreadPool;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.push.Message;
import com.ralsadex.mibc.library.utils.PLog;

import java.util.HashMap;

public class Stats {
    private final static String TAG = "Stats";

    public static void logActive(int type) {
        LogActiveSync.getInstance().logActive(type);
    }

    /**
     * Returns at once, because building, serializing and sending all run on a ThreadPool thread.
     * Any exception there is logged rather than reaching the caller.
     */
    public static void uploadPushLog(final String type, final String messageId) {
        PLog.i(TAG, "uploadPushMsg ");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PushLogEntity.Builder builder = new PushLogEntity.Builder();
                    builder.setType(type).setMessageId(messageId);
                    PushLogEntity msg = builder.build();
                    String msgJson = msg.toJson();
                    if (TextUtils.isEmpty(msgJson)) return;
                    NetworkManager.getInstance().sendPushLog(msgJson);

                } catch (Exception e) {
                    PLog.logException(e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. Message fields become text through String.valueOf, and
     * showOnLockScreen maps true to "1" and false to "2". The app id comes from the same
     * preference key LogActiveSync reads, with "0" when none is stored.
     */
    public static void reportPushMessage(Context context, Message message, String packageName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String pushAppId = pref.getString("FIREBASEAPPLICATIONID", "0");
        HashMap<String, String> props= new HashMap<>();
        props.put("pv", "v7.0.0.0.0325.1");
        props.put("pchn", "GP");
        props.put("pnrlx", String.valueOf(message.action));
        props.put("apd", pushAppId);
        props.put("prwbs", String.valueOf(message.id));
        props.put("pqdzsys", String.valueOf(message.messageType));
        props.put("spsfzs", (message.showOnLockScreen ? "1" : "2"));
        props.put("khdxxjg", packageName);
        TclPusher.sendStat("t_push_msg", props);
    }
}
