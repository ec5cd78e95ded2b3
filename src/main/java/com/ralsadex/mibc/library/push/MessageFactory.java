package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Iterator;

/**
 * Reads a Message from the "data" JSON of a push. The keys are the Message field names;
 * startActivityIntent is an intent URI ("intent:#Intent;component=...;S.Control=true;end"), and an
 * action-1 message without one opens the app's launcher activity. customData is an object of
 * strings. Sound, vibration, clearing and lock-screen display are on unless the payload turns
 * them off.
 */
public class MessageFactory {

    public static Message createMessage(Context context, JSONObject json) throws URISyntaxException {
        Message message = new Message();
        message.id = json.optInt("id");
        message.action = json.optInt("action");
        message.messageType = json.optInt("messageType");
        message.title = json.optString("title");
        message.content = json.optString("content");
        message.url = json.optString("url", null);
        message.level = json.optString("level", null);
        message.iconUrl = json.optString("iconUrl", null);
        message.imageUrl = json.optString("imageUrl", null);
        message.startShowTime = json.optLong("startShowTime");
        message.endShowTime = json.optLong("endShowTime");
        message.showOnLockScreen = json.optBoolean("showOnLockScreen", true);
        message.ring = json.optBoolean("ring", true);
        message.vibrate = json.optBoolean("vibrate", true);
        message.clearable = json.optBoolean("clearable", true);
        message.nonWifiConfirm = json.optBoolean("nonWifiConfirm");
        message.startServiceIntent = json.optString("startServiceIntent", null);
        message.isStartService = !TextUtils.isEmpty(message.startServiceIntent);
        message.startBroadcastIntent = json.optString("startBroadcastIntent", null);
        message.isStartBroadcast = !TextUtils.isEmpty(message.startBroadcastIntent);

        String activityUri = json.optString("startActivityIntent", null);
        if (!TextUtils.isEmpty(activityUri)) {
            message.startActivityIntent = Intent.parseUri(activityUri, Intent.URI_INTENT_SCHEME);
            // It is started from the click receiver, outside any task.
            message.startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (message.action == 1) {
            message.startActivityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        JSONObject custom = json.optJSONObject("customData");
        if (custom != null) {
            for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.customData.put(key, custom.optString(key));
            }
        }
        return message;
    }
}
