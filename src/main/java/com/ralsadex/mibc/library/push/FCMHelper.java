/*
 * Turns incoming push payloads, given as JSON strings, into Android notifications or in-app
 * signals. receiveMessage parses the JSON through MessageFactory, reports receipt through Stats
 * and passes the Message to dispatchMessage. dispatchMessage either acts on it at once through
 * handleMessage or sets alarms that fire PushInternalBroadcastReceiver at the message's start and
 * end times. handleMessage routes on the message's action code to a local broadcast, a service or
 * broadcast start, a control broadcast, or showNotification. showNotification builds the
 * notification, with a channel chosen by the ring and vibrate flags from Android O on, posts it
 * under the message id and reports the show.
 */
package com.ralsadex.mibc.library.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;
import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.PLog;
import com.ralsadex.mibc.library.utils.PushUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helper class for the FCM project.
 * <p>
 * Used as an wrapper on top of the FCM project. Handles the below operations
 * </p>
 * <p>
 * 1. Receiving the notification <br>
 * 2. Displaying the notification <br>
 * </p>
 *
 */
public class FCMHelper {

    private static final String LOG_TAG = "FCMHelper";

    /**
     * Leading part of every channel ID built in buildOreoNotification; the ring and vibrate
     * suffixes are appended to it.
     */
    private static String channelPrefix = "normal";

    /**
     * Receive the incoming messsange
     *
     * @param context     App context
     * @param jsonMessage Incoming message as JSON
     */
    public static void receiveMessage(final Context context, final String jsonMessage) {
        PLog.info(LOG_TAG, "FCM parse message : %s  ", jsonMessage);
        // The default is true, so messages are handled until this preference is written as false;
        // when it is off the payload is dropped before parsing and no stats are sent.
        boolean enable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISSHOWNOTIFICATION", true);
        if (!enable) {
            PLog.d(LOG_TAG, "enable push ");
            return;
        }
        try {
            // Exceptions from parsing, reporting or dispatching are caught below and only logged,
            // so a bad payload does not throw to the caller.
            final Message message = MessageFactory.createMessage(context, new JSONObject(jsonMessage));
            Stats.uploadPushLog("receive", String.valueOf(message.id));
            // Receipt is reported twice: a log upload keyed by the message id and a report with
            // code 30.
            Stats.reportPushMessage(context, message, "30");
            dispatchMessage(context, message);
        } catch (Exception e) {
            PLog.logException(e);
        }

    }

    /**
     * 处理推送的消息
     */
    private static void dispatchMessage(Context context, Message message) {

        PLog.info(LOG_TAG, " handleMessageDelay ");
        // The code 41 report does not stop delivery; dispatch continues whether or not
        // notifications are enabled, and the check is only made from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!PushUtils.isNotificationEnabled(context)) {
                PLog.info(LOG_TAG, " isNotificationEnabled ");
                Stats.reportPushMessage(context, message, "41");
            }
        }
        // A window applies when either bound is set. An end time already passed drops the message;
        // a future start is scheduled, otherwise it shows now. A dismiss is scheduled only for a
        // set end time (0 means no end).
        if (message.startShowTime > 0 || message.endShowTime > 0) {
            // Example: start = now + 60000 and end = now + 120000 sets a show alarm one minute out
            // and a dismiss alarm two minutes out; start = 0 with an end already past drops the
            // message without showing it.
            long currentTimeMillis = System.currentTimeMillis();
            PLog.info(LOG_TAG, " shouldSpecificTimeShow,  currentTimeMillis = %d", currentTimeMillis);
            if (message.endShowTime > 0 && currentTimeMillis >= message.endShowTime) {
                PLog.d(LOG_TAG, " currentTime >  endShowTime");
            } else if (message.startShowTime > currentTimeMillis) {
                PLog.info(LOG_TAG, " message.startShowTime > currentTimeMillis ,shouldSpecificTimeShow  time =  %d", message.startShowTime - currentTimeMillis);
                registerSpecificTimeShow(context, message);
                if (message.endShowTime > 0) {
                    registerSpecificTimeDismiss(context, message);
                }
            } else {
                PLog.info(LOG_TAG, " message.startShowTime <= currentTimeMillis  show and registerSpecificTimeDismiss ");
                handleMessage(context, message);
                if (message.endShowTime > 0) {
                    registerSpecificTimeDismiss(context, message);
                }
            }
        } else {
            handleMessage(context, message);
        }
    }

    /**
     * Arms a one-shot alarm that, at message.startShowTime in wall-clock milliseconds and waking
     * the device, sends ACTION_TIME_SHOW to PushInternalBroadcastReceiver.
     */
    private static void registerSpecificTimeShow(Context context, Message message) {

        PLog.info(LOG_TAG, "registerSpecificTimeShow message is %s  ", message.toString());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("com.ralsadex.mibc.library.ACTION_TIME_SHOW");
        // From N on the message is kept in preferences and only its id travels with the alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The JSON is stored under the decimal id as key, so a later message with the same id
            // overwrites it; the string extra below carries that same key.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(String.valueOf(message.id), new Gson().toJson(message)).apply();
            intent.putExtra("message_id", String.valueOf(message.id));
        } else {
            intent.putExtra("EXTRA_MESSAGE", message);
        }
        // The message id is the request code; because the show, dismiss and click intents use
        // different actions, their pending intents for one message stay separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);
        // From KitKat on plain set may be deferred by the system, so setExact is used to fire at
        // the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, message.startShowTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, message.startShowTime, pendingIntent);
        }
    }

    /**
     * Arms the matching one-shot alarm at message.endShowTime with ACTION_TIME_DISMISS; only the
     * id travels with it, as an int extra.
     */
    private static void registerSpecificTimeDismiss(Context context, Message message) {
        PLog.info(LOG_TAG, " registerSpecificTimeDismiss ");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);

        intent.setAction("com.ralsadex.mibc.library.ACTION_TIME_DISMISS");
        intent.putExtra("message_id", message.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, message.endShowTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, message.endShowTime, pendingIntent);
        }
    }

    /**
     * Handle the received message
     */
    public static void handleMessage(Context context, Message message) {
        PLog.info(LOG_TAG, "handleMessage");
        if (message == null) {
            PLog.d(LOG_TAG, "handleMessage is null");
            return;
        }
        // Action 0 sends a local broadcast, 4 starts a service or sends a broadcast, 1 may hand
        // off to a control listener, and every other value shows a notification.
        switch (message.action) {
            case 0:
                sendLocalBroadcast(context, message);
                break;

            case 4:
                PLog.info(LOG_TAG, "service = : %s ", message.toString());
                if (message.isStartService) {
                    startMessageService(context, message);
                    // Clearing the flag on this Message instance means a later handleMessage with
                    // the same object takes the broadcast branch instead, if isStartBroadcast is
                    // set.
                    message.isStartService = false;
                    PLog.info(LOG_TAG, "service = :  isStartService");
                } else if (message.isStartBroadcast) {
                    // startBroadcastIntent is used as the action string of an implicit broadcast
                    // sent through the Context, not the local manager.
                    context.sendBroadcast(new Intent(message.startBroadcastIntent));
                }
                break;
            case 1:
                Intent intent = message.startActivityIntent;
                // A startActivityIntent whose Control extra is the string "true" diverts the
                // message to an in-process ACTION_CONTROLNOTIFICATION broadcast and no
                // notification is posted; a null intent or any other value shows the notification.
                if (intent != null && "true".equals(intent.getStringExtra("Control"))) {
                    Intent intent1 = new Intent("ACTION_CONTROLNOTIFICATION");
                    intent1.putExtra("com.ralsadex.push.library_message", message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                } else {
                    PLog.info(LOG_TAG, "only open app");
                    showNotification(context, message);
                }
                break;
            default:
                showNotification(context, message);
                break;
        }
    }

    /**
     * Copies every customData entry as a string extra, then adds the whole Message under a fixed
     * key; since the Message is put last, a customData entry with that same key is overwritten.
     */
    private static void sendLocalBroadcast(Context context, Message message) {
        Intent intent = new Intent("ACTION_MESSAGE");
        for (Map.Entry<String, String> entry : message.customData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("com.ralsadex.push.library_message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void startMessageService(final Context context, final Message message) {
        // An empty name or the literal text null, in any case, means there is no service to start.
        if (TextUtils.isEmpty(message.startServiceIntent) || "null".equalsIgnoreCase(message.startServiceIntent)) {
            return;
        }
        ActivityManager myManager = (ActivityManager)context.getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        // Only up to 30 running services are examined; a service already running whose class name
        // equals startServiceIntent is not started again.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>)myManager
            .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                .equals(message.startServiceIntent)) {
                PLog.info(LOG_TAG, "service running ");
                return;
            }
        }
        Intent startService = new Intent();
        // startServiceIntent is taken as a fully qualified class name inside this app's own
        // package.
        startService.setComponent(new ComponentName(context.getPackageName(), message.startServiceIntent));
        context.startService(startService);
    }

    /**
     * From O on a notification needs a channel, so it is built through buildOreoNotification; any
     * Throwable while building or posting is logged and nothing is reported as shown.
     */
    private static void showNotification(Context context, Message message) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = buildOreoNotification(context, message);
            } else {
                notification = buildNotificationBuilder(context, message).build();
            }
            // Posting under message.id means a later message with the same id replaces the
            // notification already shown.
            notificationManager.notify(message.id, notification);
            Stats.uploadPushLog("show", String.valueOf(message.id));
            Stats.reportPushMessage(context, message, "40");
        } catch (Throwable e) {
            PLog.logException(e);
        }
    }


    /**
     * Builds the notification on a channel whose ID encodes the ring and vibrate flags, so
     * messages with different sound settings never share a channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static Notification buildOreoNotification(Context context, Message message) {

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StringBuilder sbChannelID = new StringBuilder();
            // Example: with ring false and vibrate true the ID is normal_no_ring; with both false
            // it is normal_no_ring_no_vibrate; with both true it is just normal, so there are four
            // possible channels.
            sbChannelID.append(channelPrefix);
            if (!message.ring) {
                sbChannelID.append("_no_ring");
            }
            if (!message.vibrate) {
                sbChannelID.append("_no_vibrate");
            }
            // The channel's user-visible name is the message title and its description the
            // content, parsed from HTML like the notification text; on a parse exception the raw
            // strings are used.
            CharSequence name;
            CharSequence description;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description = Html.fromHtml(message.content, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);

                    name = Html.fromHtml(message.title, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
                } else {
                    description = Html.fromHtml(message.content, null, new CustomTagHandler(context));
                    name = Html.fromHtml(message.title, null, new CustomTagHandler(context));
                }
            } catch (Exception e) {
                name = message.title;
                description = message.content;
            }

            NotificationChannel channel = new NotificationChannel(sbChannelID.toString(), name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(String.valueOf(description));
            channel.enableLights(true);
            // Without ring the channel's sound is removed; the builder's defaults also leave out
            // DEFAULT_SOUND for such messages.
            if (!message.ring) {
                try {
                    channel.setSound(null, null);
                } catch (Exception e) {
                    PLog.e(LOG_TAG, "buildAndroidONotification  setSound error : %s ", e.getMessage());
                }
            }
            channel.enableVibration(message.vibrate);
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder notification = buildNotificationBuilder(context, message);
            notification.setChannelId(sbChannelID.toString());
            return notification.build();
        } catch (Throwable e) {
            PLog.e(LOG_TAG, "buildAndroidONotification  error : %s ", e.getMessage());
        }
        // Reached only when something above threw: the notification is then built without any
        // channel ID.
        return buildNotificationBuilder(context, message).build();
    }

    /**
     * Returns an unbuilt builder so that the O path can set the channel ID before build.
     */
    private static NotificationCompat.Builder buildNotificationBuilder(Context context, Message message) {
        int icon = getNotificationIcon(context, message);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        CharSequence title;
        CharSequence content;
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // From N, HTML is parsed in compact mode with line breaks after block elements; earlier
        // versions parse through CustomTagHandler; if parsing throws, the raw title and content
        // are shown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = Html.fromHtml(message.content, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
                title = Html.fromHtml(message.title, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
            } else {
                content = Html.fromHtml(message.content, null, new CustomTagHandler(context));
                title = Html.fromHtml(message.title, null, new CustomTagHandler(context));
            }
        } catch (Exception e) {
            title = message.title;
            content = message.content;
        }

        // The big-text style is attached first so long content can expand; the type switch and the
        // image download below may replace it.
        bigTextStyle.bigText(content);
        notificationBuilder.setContentTitle(title).setContentText(content).setStyle(bigTextStyle);

        // clearable false makes the notification ongoing so it cannot be swiped away;
        // showOnLockScreen false hides it entirely on a secure lock screen.
        notificationBuilder
            .setAutoCancel(true)
            .setColor(getNotificationColor(context, message))
            .setSmallIcon(icon)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
            .setContentIntent(createClickIntent(context, message))
            .setShowWhen(true)
            .setOngoing(!message.clearable)
            .setVisibility(message.showOnLockScreen ? NotificationCompat.VISIBILITY_PUBLIC
                : NotificationCompat.VISIBILITY_SECRET);
        PLog.info(LOG_TAG, "message.type : %d", message.messageType);
        // Type 1 adds a big title to the already attached big-text style, type 2 swaps in a
        // big-picture style showing the resolved icon, type 3 also fires the click intent as a
        // full-screen intent; other values keep the big-text style.
        switch (message.messageType) {
            case 1:
                bigTextStyle.setBigContentTitle(title);
                break;
            case 2:
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
                bigPictureStyle.bigPicture(myBitmap);
                notificationBuilder.setStyle(bigPictureStyle);
                break;
            case 3:
                notificationBuilder.setFullScreenIntent(
                    createClickIntent(context, message), true);
                break;
        }

        // Example: ring and vibrate with VIBRATE granted give DEFAULT_SOUND | DEFAULT_VIBRATE;
        // vibrate without the permission leaves only the sound; with both off the value is 0 and
        // setDefaults is skipped.
        int defaults = message.ring ? Notification.DEFAULT_SOUND : 0;

        if (message.vibrate) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        if (defaults != 0) {
            notificationBuilder.setDefaults(defaults);
        }
        // The remote image is only considered when iconUrl is set; the downloaded icon replaces
        // the resource large icon, and a non-null image replaces any earlier style with a big
        // picture that uses the content as summary.
        if (!TextUtils.isEmpty(message.iconUrl)) {
            Bitmap icon1 = NetworkManager.getInstance().loadBitmap(message.iconUrl);
            notificationBuilder.setLargeIcon(icon1);
            if (!TextUtils.isEmpty(message.imageUrl)) {
                Bitmap bigPicture = NetworkManager.getInstance().loadBitmap(message.imageUrl);
                if (bigPicture != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title).setSummaryText(content).bigLargeIcon(icon1).bigPicture(bigPicture);
                    notificationBuilder.setStyle(bigPictureStyle);
                }
            }
        }
        return notificationBuilder;
    }

    /**
     * System-level messages get a fixed opaque ARGB color; others use the color resource named in
     * the app's default_notification_color meta-data, where an absent key passes -1 on; any
     * exception in the lookup is logged and 0 is returned.
     */
    private static int getNotificationColor(Context context, Message message) {
        try {
            if ("system".equalsIgnoreCase(message.level)) {
                return 0xFF303F9F;
            }
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            int res = ai.metaData.getInt("com.google.firebase.messaging.default_notification_color",
                -1);
            return ContextCompat.getColor(context, res);
        } catch (Exception e) {
            PLog.logException(e);
        }
        return 0;
    }

    /**
     * Resolution order: the meta-data default_notification_icon if positive, then the app's
     * launcher icon if positive, then the library drawable; system-level messages go straight to
     * the library drawable. Example: with no meta-data entry getInt yields -1, so the launcher
     * icon is used.
     */
    private static int getNotificationIcon(Context context, Message message) {
        int i;
        if (!"system".equalsIgnoreCase(message.level)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
                if (ai != null) {
                    if (ai.metaData != null) {
                        i = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                        PLog.info(LOG_TAG, "notification  icon  res  = %d ", i);
                        if (i > 0) {
                            return i;
                        }
                    }
                }
                i = context.getApplicationInfo().icon;
                PLog.info(LOG_TAG, "notification  icon  launcherId  = %d ", i);
                if (i > 0) {
                    return i;
                }
            } catch (Exception e) {
                PLog.logException(e);
            }
        }
        return R.drawable.push_ic_notify_smartphone_24dp;
    }

    /**
     * The click goes to PushInternalBroadcastReceiver with the whole Message; FLAG_UPDATE_CURRENT
     * with the id as request code refreshes the extras of an existing pending intent for that id,
     * so a newer message under the same id carries its own data.
     */
    private static PendingIntent createClickIntent(Context context, Message message) {
        Intent clickIntent = new Intent(context, PushInternalBroadcastReceiver.class);
        clickIntent.setAction("ACTION_CLICK_FROM_NOTIFICATION");
        clickIntent.putExtra("EXTRA_MESSAGE", message);
        return PendingIntent.getBroadcast(context, message.id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
