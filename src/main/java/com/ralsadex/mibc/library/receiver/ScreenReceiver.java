/*
 * Logs an active event each time the screen turns on and ignores every other broadcast action.
 */
package com.ralsadex.mibc.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.PLog;

public class ScreenReceiver extends BroadcastReceiver {

    private static final String logTag = ScreenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        PLog.info(logTag, "action :  %s", action);
        // Switches on the action string read again from the intent; ACTION_SCREEN_ON is the only
        // case, and it is last, so it needs no break.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                Stats.logActive(0);
        }
    }
}
