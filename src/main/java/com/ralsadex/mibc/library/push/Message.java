/*
 * Holds one push message and carries it between components as a Parcelable. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them: three ints, six strings, two
 * longs, a seven-flag boolean array, two strings, the activity intent and a Bundle of the custom
 * string pairs.
 */
package com.ralsadex.mibc.library.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as MessageFactory reads it from the payload. action: 0 local broadcast, 1 open
 * an activity, 2 open a URL, 4 start a service or send a broadcast, 5 open a URL in WebActivity.
 * Times are epoch milliseconds, 0 when unset.
 */
public class Message implements Parcelable {

    public int id;
    public int action;
    public int messageType;
    public String title;
    public String content;
    public String url;
    public String level;
    public String iconUrl;
    public String imageUrl;
    public long startShowTime;
    public long endShowTime;
    public boolean showOnLockScreen;
    public boolean ring;
    public boolean vibrate;
    public boolean clearable;
    public boolean nonWifiConfirm;
    public boolean isStartService;
    public boolean isStartBroadcast;
    public String startServiceIntent;
    public String startBroadcastIntent;
    public Intent startActivityIntent;
    /**
     * Starts empty, never null; the parcel constructor fills this map instead of replacing it.
     */
    public Map<String, String> customData = new HashMap<>();

    public Message() {
    }

    /**
     * Must mirror writeToParcel step for step; a field added or moved on one side only shifts
     * every read after it.
     */
    protected Message(Parcel in) {
        id = in.readInt();
        action = in.readInt();
        messageType = in.readInt();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        level = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        startShowTime = in.readLong();
        endShowTime = in.readLong();
        // Seven slots for the seven flags written in writeToParcel, in the same order, e.g. slot 5
        // is isStartService on both sides.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        showOnLockScreen = flags[0];
        ring = flags[1];
        vibrate = flags[2];
        clearable = flags[3];
        nonWifiConfirm = flags[4];
        isStartService = flags[5];
        isStartBroadcast = flags[6];
        startServiceIntent = in.readString();
        startBroadcastIntent = in.readString();
        // A null intent written by writeParcelable comes back as null.
        startActivityIntent = in.readParcelable(Intent.class.getClassLoader());
        Bundle data = in.readBundle(getClass().getClassLoader());
        // Each value is read back as a string, matching putString on the writing side.
        for (String key : data.keySet()) {
            customData.put(key, data.getString(key));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(action);
        dest.writeInt(messageType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(level);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeLong(startShowTime);
        dest.writeLong(endShowTime);
        // The flag order here defines the slots read back in the parcel constructor.
        dest.writeBooleanArray(new boolean[]{showOnLockScreen, ring, vibrate, clearable, nonWifiConfirm,
                isStartService, isStartBroadcast});
        dest.writeString(startServiceIntent);
        dest.writeString(startBroadcastIntent);
        dest.writeParcelable(startActivityIntent, flags);
        // customData goes through a Bundle of strings so it can be parceled with writeBundle.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : customData.entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        // 0 since nothing here holds file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild a Message from a parcel, such as one sent as an Intent extra.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out iconUrl, imageUrl and the boolean flags.
        return "Message{id=" + id + ", action=" + action + ", messageType=" + messageType
                + ", title='" + title + "', content='" + content + "', url='" + url + "', level='" + level
                + "', startShowTime=" + startShowTime + ", endShowTime=" + endShowTime
                + ", startActivityIntent=" + startActivityIntent + ", startServiceIntent='" + startServiceIntent
                + "', startBroadcastIntent='" + startBroadcastIntent + "', customData=" + customData + '}';
    }
}
