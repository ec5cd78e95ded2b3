package com.ralsadex.mibc.library.view;

import java.util.HashMap;

/** Receives the library's stats (t_push_msg, t_device_activity); the app sets one with TclPusher.setStatHandler. */
public interface PushStatHandler {
    void onStat(String statKey, HashMap<String, String> props);
}
