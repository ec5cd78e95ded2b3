/*
 * Handles the push library's internal broadcasts and the system locale change. A timed show action
 * recovers a Message, either from a parcelable extra or, on Android N and later, from JSON saved
 * in the default SharedPreferences under the message id, and passes it to FCMHelper.handleMessage
 * on a new thread. A timed dismiss cancels the notification whose int id the intent carries. A
 * notification click reports statistics and then, depending on the message's action code, opens an
 * activity, the app store, an in-app web page or a browser. A locale change registers the FCM
 * token again when the stored push language differs from the current one.
 */
package com.ralsadex.mibc.library.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.briteria.framework.network.NetworkHelper;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.push.FCMHelper;
import com.ralsadex.mibc.library.push.Message;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.PLog;
import com.ralsadex.mibc.library.utils.PushUtils;
import com.ralsadex.mibc.library.view.DataConsumptionActivity;
import com.ralsadex.mibc.library.view.WebActivity;

import java.util.Locale;

public class PushInternalBroadcastReceiver extends BroadcastReceiver {

    private static final String logTag = PushInternalBroadcastReceiver.class.getSimpleName();

    public static final String ACTION_CLICK_FROM_NOTIFICATION = "ACTION_CLICK_FROM_NOTIFICATION";
    public static final String ACTION_TIME_SHOW = "com.ralsadex.mibc.library.ACTION_TIME_SHOW";
    public static final String ACTION_TIME_DISMISS = "com.ralsadex.mibc.library.ACTION_TIME_DISMISS";
    /**
     * EXTRA_MESSAGE holds a parcelable Message. message_id holds a String key into
     * SharedPreferences for the show action and an int notification id for the dismiss action.
     */
    public static final String EXTRA_MESSAGE_KEY = "EXTRA_MESSAGE";
    public static final String MESSAGE_ID_KEY = "message_id";


    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        PLog.info(logTag, "receive action: %s ", action);
        switch (action) {
            case ACTION_TIME_SHOW: {
                //time is up
                final Message message = intent.getParcelableExtra(EXTRA_MESSAGE_KEY);
                // With no parcelable extra, devices below Android N fall through to the break and
                // show nothing; on N and later the message is looked up by its id instead.
                if(message==null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // the message was stored as JSON under its id
                        String msgId = intent.getStringExtra(MESSAGE_ID_KEY);
                        PLog.info(logTag, "receive message is msgId %s  ", msgId);

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        String msgValue = sp.getString(msgId, "");
                        if (TextUtils.isEmpty(msgValue)) {
                            PLog.info(logTag, "receive message is null  ");
                            return;
                        }
                        // The stored entry is removed before parsing, so it is used at most once;
                        // if the JSON fails to parse, the entry is already gone and only the
                        // exception is logged.
                        sp.edit().remove(msgId).apply();
                        try {
                            final Message messageValue = new Gson().fromJson(msgValue, Message.class);
                            // handleMessage runs on a new thread rather than on the thread that
                            // calls onReceive.
                            new Thread() {
                                @Override
                                public void run() {
                                    FCMHelper.handleMessage(context, messageValue);
                                }
                            }.start();
                        } catch (Exception e) {
                            PLog.logException(e);
                        }
                    }
                    break;
                }

                PLog.info(logTag, "receive message is %s  ", message.toString());


                new Thread() {
                    @Override
                    public void run() {
                        FCMHelper.handleMessage(context, message);
                    }
                }.start();

                break;
            }
            case ACTION_TIME_DISMISS: {
                //time is up
                int msgId = intent.getIntExtra(MESSAGE_ID_KEY, -11);
                PLog.info(logTag, "receive DISMISS message is msgId %d  ", msgId);
                if(msgId==-11) {
                    break;
                }
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) {
                    break;
                }
                nm.cancel(msgId);
                break;
            }
            case ACTION_CLICK_FROM_NOTIFICATION: {

                Message message = intent.getParcelableExtra(EXTRA_MESSAGE_KEY);
                if (message == null) {
                    return;
                }
                PLog.info(logTag, "receive message is %s  ", message.toString());

                // When shouldHandleClick returns false, the click is ignored completely, and the
                // statistics in handleNotificationClick are not reported either.
                if (!PushUtils.shouldHandleClick()) {
                    return;
                }

                handleNotificationClick(context, message);
                break;
            }
            case Intent.ACTION_LOCALE_CHANGED:
                // The language check, the Firebase setup and the token fetch run on a new thread
                // because FirebaseInstanceId.getToken with a sender id blocks until it gets a
                // result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isLanguageSynced(context)) {
                                return;
                            }
                            // If the default FirebaseApp is not initialized, getInstance throws,
                            // and the app is initialized from this context before its options are
                            // read.
                            try {
                                FirebaseApp.getInstance();
                            } catch (Exception e) {
                                FirebaseApp.initializeApp(context);
                            }
                            // Options from PushUtils take precedence, and the default app's
                            // options are the fallback when it returns null.
                            FirebaseOptions options = PushUtils.getFirebaseOptions(context);
                            if (options == null) {
                                options = FirebaseApp.getInstance().getOptions();
                            }

                            final String token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
                            PLog.info(logTag, "default token:%s", token);
                            if (!TextUtils.isEmpty(token)) {
                                registerToken(token, options, context);
                            }
                        } catch (Exception e) {
                            PLog.logException(e);
                        }
                    }
                }).start();

                break;
            default:
        }


    }

    /**
     * Reports the click twice, once as a push log and once as a push message report with code
     * "50". It then dispatches on message.action: 1 starts the message's activity intent or opens
     * the app store, 5 opens WebActivity, and 2 opens the URL, possibly after a data-use prompt.
     * Any other code only reports.
     */
    private void handleNotificationClick(Context context, Message message) {
        PLog.info(logTag, "handleNotificationClickEvent click  notification");
        Stats.uploadPushLog("click", String.valueOf(message.id));
        Stats.reportPushMessage(context, message, "50");
        switch (message.action) {
            case 1:
                try {
                    if (message.startActivityIntent != null) {
                        // A non-empty gp_app_update extra sends the click to this app's store page
                        // instead of launching the intent.
                        String gpUpdate = message.startActivityIntent.getStringExtra("gp_app_update");
                        if (!TextUtils.isEmpty(gpUpdate)) {
                            openAppStore(context);
                            return;
                        }

                        // The intent is copied and its URI grant flags are cleared, so launching
                        // it passes on no read, write, persistable or prefix URI permission.
                        Intent launchIntent = new Intent(message.startActivityIntent);
                        launchIntent.setFlags(launchIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        // The activity is started only when the intent resolves to a
                        // default-category activity; otherwise the click does nothing more.
                        ResolveInfo info = context.getPackageManager()
                                .resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(launchIntent);
                        }

                    }
                } catch (Exception e) {
                    PLog.logException(e);
                }
                break;
            case 5:
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", message.title);
                intent.putExtra("url", message.url);
                intent.putExtra(EXTRA_MESSAGE_KEY, message);
                // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
                // removes the activities above an existing WebActivity in that task so that it is
                // reused.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            case 2:
                // ask before loading over a non-wifi connection
                if (message.nonWifiConfirm) {
                    if (!NetworkHelper.getInstance().isWifiConnected()) {
                        openDataConsumption(context, message.url);
                        break;
                    }
                }
                openUrl(context, message.url);
                break;
            default:
        }
    }

    private void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        // Tries a specific browser activity first, then the same activity class in a second
        // package, and finally any ACTION_VIEW handler. startActivity throws when a named
        // component is absent, and that exception moves control to the next fallback.
        try {
            launchBrowser(context, uri, "com.zalvilor.android.browser",
                    "com.zalvilor.android.browser.BrowserActivity");
        } catch (Exception e) {
            PLog.logException(e);
            try {
                launchBrowser(context, uri, "com.privatebrowser.incognito.securebrowsing",
                        "com.zalvilor.android.browser.BrowserActivity");
            } catch (Exception e1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The explicit component means this throws, rather than showing a chooser, when the package or
     * class is not installed.
     */
    private void launchBrowser(Context context, Uri uri, String pkg, String cls) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(pkg, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        context.startActivity(intent);
    }


    /**
     * Opens this app's details page and restricts the intent to the store package; any failure,
     * for example when that package is absent, is only logged.
     */
    public static void openAppStore(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }


    private void openDataConsumption(Context context, String url) {
        Intent intent = new Intent(context, DataConsumptionActivity.class);
        // MULTIPLE_TASK combined with NEW_TASK starts the prompt in a task of its own;
        // resolveActivityInfo returns null when the activity is not declared in the manifest, and
        // then only an error is logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("url", url);
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info != null) {
            context.startActivity(intent);
        } else {
            PLog.e(logTag, "have you declared DataConsumptionActivity in your AndroidManifest.xml?");
        }
    }

    /**
     * Registers the token with the backend first. Only when the app holds WRITE_SECURE_SETTINGS is
     * the current language then saved to the global push_lang setting; without that permission
     * push_lang is never written, so each later locale change registers again.
     */
    private void registerToken(final String token, FirebaseOptions options, Context context) {
        PLog.info(logTag, "token refresh");
        NetworkManager networkManager = NetworkManager.getInstance();
        String appId = options.getApplicationId();
        FcmRegisterEntity registerEntity = new FcmRegisterEntity.Builder()
                .setToken(token)
                .setAppId(appId)
                .fillFromContext(context)
                .build();

        networkManager.registerFcm(context, registerEntity);
        int permission = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_SECURE_SETTINGS");
        if (permission == PackageManager.PERMISSION_GRANTED) {
            String lang = Locale.getDefault().getLanguage();
            Settings.Global.putString(context.getContentResolver(), "push_lang", lang);
        }


    }

    /**
     * Compares the current default language with push_lang; a missing or unreadable setting counts
     * as not synced, so registration runs.
     */
    private boolean isLanguageSynced(Context context) {
        String appLanguage = Locale.getDefault().getLanguage();
        String pushLanguage = "";
        try {
            pushLanguage = Settings.Global.getString(context.getContentResolver(), "push_lang");
        } catch (Exception e) {
            pushLanguage = "";
        }

        return TextUtils.equals(appLanguage, pushLanguage);
    }
}
