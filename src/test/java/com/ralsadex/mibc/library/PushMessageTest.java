/*
 * Tests how a push message, built as JSON and passed to receive from PushTestSupport, becomes a
 * notification, a broadcast, a local-receiver intent, an alarm or a started activity, depending on
 * its action and fields. The StubServer starts once for the class, and setUp gets a fresh app and
 * a new random id before each test. That id is both the message id and the key used to fetch the
 * notification from the NotificationManager shadow, and the log queries made through awaitKept
 * filter on it. Stat events are read through events, filtered on the message id, and the tests
 * that click send the notification's content intent and check the activity it starts.
 */
package com.ralsadex.mibc.library;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.ralsadex.mibc.library.push.Message;
import com.ralsadex.mibc.library.view.DataConsumptionActivity;
import com.ralsadex.mibc.library.view.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.ralsadex.mibc.library.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A push message from the messaging service to its notification, broadcast or click target, with its logs and stats. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    private NotificationManager nm;
    private int id;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; its return value is not used here.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = start();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Drawn from 1000 up to 1_000_000_999, so each test's logs and stat events, filtered by
        // this id, are kept apart from other messages.
        id = 1000 + new Random().nextInt(1_000_000_000);
    }

    private JSONObject message(int action) throws Exception {
        // The title carries markup, and the data-message test expects the notification title to
        // read "New songs", without the tags.
        return new JSONObject().put("id", id).put("action", action).put("title", "<b>New</b> songs")
                .put("content", "Top 10 of the week").put("url", "http://127.0.0.1/top10");
    }

    private void click() throws Exception {
        // Fetches the notification by id and sends its content intent, which is what a user tap on
        // it would fire.
        Notification notification = shadowOf(nm).getNotification(id);
        notification.contentIntent.send();
        idle();
    }

    @Test
    public void dataMessageShowsNotificationAndReportsIt() throws Exception {
        receive(message(5));
        Notification notification = shadowOf(nm).getNotification(id);
        assertNotNull(notification);
        assertEquals("New songs", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Top 10 of the week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> types = new ArrayList<>();
        // Polls up to 200 times, 50 ms apart, rebuilding the list each pass until both the receive
        // and show logs are kept.
        for (int i = 0; i < 200 && types.size() < 2; i++) {
            types.clear();
            for (JSONObject log : awaitKept("push_log", "messageId", String.valueOf(id))) types.add(log.getString("type"));
            Thread.sleep(50);
        }
        assertEquals("[receive, show]", types.toString());
        // stages 30 (received) and 40 (shown) reach the app's analytics
        List<String> stats = events("FA", "t_push_msg", "prwbs=" + id);
        // Both the FA sink and the MobclickAgent sink hold two events for this message, the first
        // one carrying the message id.
        assertEquals(2, stats.size());
        assertTrue(stats.get(0).contains("khdxxjg=30") && stats.get(0).contains("prwbs=" + id));
        assertTrue(stats.get(1).contains("khdxxjg=40"));
        assertEquals(2, events("MobclickAgent", "t_push_msg", "prwbs=" + id).size());
    }

    @Test
    public void serviceActionSendsTheBroadcastItNames() throws Exception {
        // With action 4 and a named broadcast, the message sends that broadcast and shows no
        // notification.
        receive(message(4).put("startBroadcastIntent", "com.example.PUSH_REFRESH"));
        assertNull(shadowOf(nm).getNotification(id));
        boolean sent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.example.PUSH_REFRESH".equals(intent.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void actionZeroGoesToLocalReceiversWithCustomData() throws Exception {
        final List<Intent> got = new ArrayList<>();
        // Registered through TclPusher before receive, so the action-0 message reaches this
        // receiver.
        TclPusher.registerLocalReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(TclPusher.ACTION_MESSAGE_NAME));
        receive(message(0).put("customData", new JSONObject().put("playlist", "42")));
        assertEquals(1, got.size());
        // Each key in customData arrives as a string extra, and getMessageFromIntent rebuilds a
        // Message with the same id.
        assertEquals("42", got.get(0).getStringExtra("playlist"));
        Message msg = TclPusher.getMessageFromIntent(got.get(0));
        assertEquals(id, msg.id);
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void controlMessageGoesToTheLocalControlReceiverInsteadOfNotifying() throws Exception {
        final List<Intent> got = new ArrayList<>();
        TclPusher.registerLocalReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(TclPusher.controlNotificationAction));
        // An action-1 message whose startActivityIntent sets Control=true goes to the receiver on
        // the control action instead of notifying.
        receive(message(1).put("startActivityIntent", "intent:#Intent;S.Control=true;end"));
        assertEquals(1, got.size());
        assertEquals(id, TclPusher.getMessageFromIntent(got.get(0)).id);
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void pushSwitchTurnsMessagesOffAndOn() throws Exception {
        // With notifications switched off the message is dropped; once they are back on, a message
        // with the same id is shown.
        TclPusher.setNotificationShown(app, false);
        receive(message(5));
        assertNull(shadowOf(nm).getNotification(id));
        TclPusher.setNotificationShown(app, true);
        receive(message(5));
        assertNotNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void startTimeOnlyWaitsForItsAlarm() throws Exception {
        // Starts one hour ahead: nothing is shown yet, and one alarm is set for exactly that start
        // time.
        long start = System.currentTimeMillis() + 3_600_000L;
        receive(message(5).put("startShowTime", start));
        assertNull(shadowOf(nm).getNotification(id));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());   // a show alarm, no dismiss alarm without an end time
        assertEquals(start, alarms.get(0).getTriggerAtMs());
        // Firing the alarm's PendingIntent shows the notification; it is polled up to 200 times,
        // 50 ms apart.
        alarms.get(0).operation.send();
        idle();
        Notification notification = null;
        for (int i = 0; i < 200 && notification == null; i++) {
            Thread.sleep(50);
            notification = shadowOf(nm).getNotification(id);
        }
        assertNotNull(notification);
    }

    @Test
    public void windowOpenNowShowsAndDismissesAtItsEnd() throws Exception {
        long now = System.currentTimeMillis();
        // The window opened a minute ago and closes in an hour, so the message shows at once and
        // only the end alarm is set.
        receive(message(5).put("startShowTime", now - 60_000L).put("endShowTime", now + 3_600_000L));
        assertNotNull(shadowOf(nm).getNotification(id));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(now + 3_600_000L, alarms.get(0).getTriggerAtMs());
        // Firing the end alarm removes the notification.
        alarms.get(0).operation.send();
        idle();
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void messagePastItsEndTimeIsDropped() throws Exception {
        long now = System.currentTimeMillis();
        // The window closed an hour ago, so nothing is shown and no alarm is set.
        receive(message(5).put("startShowTime", now - 7_200_000L).put("endShowTime", now - 3_600_000L));
        assertNull(shadowOf(nm).getNotification(id));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void clickOpensWebActivityAndIsLogged() throws Exception {
        receive(message(5));
        click();
        // The click opens WebActivity with the message URL in its "url" extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/top10", started.getStringExtra("url"));
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 200 && !types.contains("click"); i++) {
            types.clear();
            for (JSONObject log : awaitKept("push_log", "messageId", String.valueOf(id))) types.add(log.getString("type"));
            Thread.sleep(50);
        }
        assertEquals("[receive, show, click]", types.toString());
        // The click adds a third stat event, and its stage value is 50.
        assertTrue(events("FA", "t_push_msg", "prwbs=" + id).get(2).contains("khdxxjg=50"));
    }

    @Test
    public void doubleTapOpensOnce() throws Exception {
        receive(message(5));
        click();
        // The second click comes straight after the first and starts nothing, so exactly one
        // activity was started.
        click();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void linkOnMobileDataAsksFirstAndOnWifiOpensTheBrowser() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a mobile network, a link message with nonWifiConfirm opens DataConsumptionActivity
        // instead of the link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        receive(message(2).put("nonWifiConfirm", true));
        click();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DataConsumptionActivity.class.getName(), started.getComponent().getClassName());
        DataConsumptionActivity ask = Robolectric.buildActivity(DataConsumptionActivity.class, started).setup().get();
        // Continuing there opens the URL and finishes that activity.
        ask.findViewById(R.id.push_data_continue).performClick();
        assertEquals("http://127.0.0.1/top10", shadowOf(ask).getNextStartedActivity().getDataString());
        assertTrue(ask.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A new id gives the second message its own notification.
        id++;
        receive(message(2).put("nonWifiConfirm", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // past the double-tap guard
        click();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/top10", started.getDataString());
    }

    @Test
    public void updateMessageOpensTheStorePage() throws Exception {
        // An update intent with gp_app_update opens the store's page for this app's own package.
        receive(message(1).put("startActivityIntent", "intent:#Intent;S.gp_app_update=1;end"));
        click();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", started.getPackage());
        assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
    }
}
