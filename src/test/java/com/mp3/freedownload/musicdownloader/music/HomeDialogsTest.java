/*
 * Robolectric tests of MainActivity's home screen. They cover the home pager's child pages, the
 * update dialog from the launch check, the rating dialog, the share popup, the storage permission
 * path into local music, and pressing back twice to leave. StubServer starts once per class.
 * Before each test, start resets UpdateManager's private state by reflection, clears recorded
 * dialogs, stores the first-open flag and launches through StartAppTest.launch; stop ends the
 * activity afterwards. Dialogs are found by polling ShadowDialog for a showing dialog that
 * contains a given view id, and the share popup by scanning the window manager's views. The await
 * and find helpers come from SearchPlayDownloadTest.
 */
package com.mp3.freedownload.musicdownloader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.util.PrefsUtils;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.update.UpdateEvent;
import com.mp3.freedownload.musicdownloader.update.UpdateManager;
import com.mp3.freedownload.musicdownloader.widget.ratingbar.FiveStarRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The home pages, the update check's dialog, the rating dialog and the share popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    /**
     * The controller drives the launched activity's lifecycle. main is the same activity cast to
     * MainActivity.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void start() throws Exception {
        // The update check is a process-wide singleton: a fresh process has never checked.
        for (String name : new String[]{"updating", "lastCheckTime"}) {
            // Sets updating to false and lastCheckTime to 0L, boxed to match each field's type.
            // This way the launch's automatic check is not held back by a time recorded during an
            // earlier test in the same process.
            Field field = UpdateManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(UpdateManager.getInstance(), name.equals("updating") ? (Object) false : (Object) 0L);
        }
        // Drops dialogs recorded by earlier tests, so awaitDialogWith cannot match a stale one.
        ShadowDialog.reset();
        // Written before launch so that the launch reads KEY_APP_FIRST_OPEN as false.
        PrefsUtils.put(RuntimeEnvironment.getApplication(), StatementDialogActivity.KEY_APP_FIRST_OPEN, false);
        controller = StartAppTest.launch();
        main = (MainActivity) controller.get();
    }

    @After
    public void stop() {
        // Takes the activity through pause, stop and destroy, so each test's activity has ended
        // before the next one launches.
        controller.pause().stop().destroy();
    }

    private static Dialog awaitDialogWith(final int viewId) throws Exception {
        // If several showing dialogs contain viewId, the last one in shown order wins. The wait
        // fails after await's 20 s.
        final Dialog[] found = new Dialog[1];
        SearchPlayDownloadTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(viewId) != null) found[0] = dialog;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private MeFragment showMePage() {
        // Switches the home fragment to the personal page, then idles so the page's fragment
        // transaction completes before the child fragments are searched.
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment");
        home.showPersonalPage();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof MeFragment) return (MeFragment) page;
        }
        throw new AssertionError("no Me page");
    }

    @Test
    public void theHomePagerHoldsSuggestionsAndMeAsItsOwnChildren() {
        // The pages are children of MainFragment's own fragment manager. The second loop checks
        // that neither page sits in the activity's manager.
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment");
        List<String> children = new ArrayList<>();
        for (Fragment page : home.getChildFragmentManager().getFragments()) children.add(page.getClass().getSimpleName());
        assertTrue(children.toString(), children.contains("SuggestionFragment") && children.contains("MeFragment"));
        for (Fragment top : main.getSupportFragmentManager().getFragments()) {
            assertFalse(top instanceof SuggestionFragment || top instanceof MeFragment);
        }
    }

    @Test
    public void startCheckForUpdatesOffersTheServersNewerVersion() throws Exception {
        // Waits for the dialog from the launch's update check. The version name and statement come
        // from the stub server's answer.
        Dialog dialog = awaitDialogWith(R.id.tv_version_name);
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("Faster search and a new player.", ((TextView) dialog.findViewById(R.id.tv_update_statement)).getText().toString());
        // Optional: it can be put off.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // Updating dismisses the dialog and opens the store page for this package.
        dialog.findViewById(R.id.btn_update).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

        // The stub server keeps the body of the last update-check request at /kept/update_check.
        // That body must carry apkVC "1" and this package name.
        String kept = read(System.getProperty("stub.server") + "/kept/update_check");
        assertTrue(kept, kept.contains("\"apkVC\": \"1\"") && kept.contains("\"pkg\": \"" + main.getPackageName() + "\""));
    }

    @Test
    public void aManualCheckPostsItsResultWhileAutoChecksWaitADay() throws Exception {
        // Dismisses the launch's dialog first, so the manual check below has a clean screen.
        awaitDialogWith(R.id.tv_version_name).dismiss();
        // An automatic check right after the launch's one is held back and returns 5, while the
        // manual call below returns 0 and goes ahead.
        assertEquals(5, UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO));
        final List<UpdateEvent> events = new ArrayList<>();
        // The subscriber is added only now, so it sees only events from the manual check.
        NotificationCenter.getInstance().subscribe(UpdateEvent.class, new Subscriber<UpdateEvent>() {
            @Override
            public void onEvent(UpdateEvent event) {
                events.add(event);
            }
        });
        assertEquals(0, UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL));
        SearchPlayDownloadTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // The first event the manual check posts must have type 2 and result 3.
        assertEquals(2, events.get(0).type);
        assertEquals(3, events.get(0).result);
    }

    @Test
    public void rateFromTheMePageAndOnItsOwnAfterFiveDownloadClicks() throws Exception {
        MeFragment me = showMePage();
        me.getView().findViewById(R.id.rate).performClick();
        Dialog rating = awaitDialogWith(R.id.rating_bar);
        FiveStarRatingBar stars = rating.findViewById(R.id.rating_bar);
        // The 100 ms idle lets the dialog lay out, so getWidth returns the bar's real width for
        // the touch position.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at 0.9 of the width, with y = 5, lands in the last fifth of the bar and so
        // selects five stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.9f, 5, 0));
        assertEquals(5, stars.getRating());
        // With five stars, the right button opens the store page and clears
        // rating_dialog_need_show.
        rating.findViewById(R.id.right_text).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(PrefsUtils.getBoolean(main, "rating_dialog_need_show", true));

        // The automatic prompt: only while not rated, after five download clicks, then every 48 h.
        PrefsUtils.putBoolean(main, "rating_dialog_need_show", true);
        PrefsUtils.putInt(main, "download_click_times", 5);
        ShadowDialog.reset();
        // A pause and resume brings up the automatic prompt.
        controller.pause().resume();
        awaitDialogWith(R.id.rating_bar).dismiss();
        // A second resume straight after dismissing must show no dialog, because the 48-hour gap
        // has not passed.
        ShadowDialog.reset();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void shareFromTheToolbarAndTheMePageListsTheSendTargets() throws Exception {
        // Registers one send target for text/plain ACTION_SEND, so the popup's grid has exactly
        // one cell.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        chat.nonLocalizedLabel = "Chat";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, chat);

        main.findViewById(R.id.toolbar_right).performClick();
        GridView grid = shareGrid();
        assertEquals(1, grid.getAdapter().getCount());
        // Builds the cell through the adapter rather than reading the grid's laid-out children.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Chat", ((TextView) cell.findViewById(R.id.item_title)).getText().toString());
        AdapterView.OnItemClickListener click = grid.getOnItemClickListener();
        // Choosing a cell closes the popup and starts a chooser. The chooser wraps a send intent
        // aimed at that component, whose text ends with the Play Store link for this package.
        click.onItemClick(grid, cell, 0, 0);
        assertNull(shareGridOrNull());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + main.getPackageName()));

        // The Me page's share row opens the same popup, its downloads row the download manager.
        MeFragment me = showMePage();
        me.getView().findViewById(R.id.share).performClick();
        assertNotNull(shareGridOrNull());
        // Cancels through the popup's own share_cancel view, so the popup is gone before the
        // downloads row is tapped.
        shareGrid().getRootView().findViewById(R.id.share_cancel).performClick();
        me.getView().findViewById(R.id.downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // DownloadManagerFragment is added under that tag to the activity's own fragment manager.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DownloadManagerFragment").isVisible());

        // Settings from the Me page.
        main.onBackPressed();
        // Back leaves the download manager, so showMePage can find the home fragment again.
        shadowOf(Looper.getMainLooper()).idle();
        showMePage().getView().findViewById(R.id.settings).performClick();
        List<String> started = new ArrayList<>();
        // Drains every started intent. Intents without a component are recorded by toString, which
        // keeps the failure message readable.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(SettingsActivity.class.getName()));
    }

    /** Answers the system's storage question (the request the app made last) as a person would. */
    private void answer(boolean grant) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = null;
        // Drains every started-for-result intent and keeps the last one that carries the
        // permission names, which is the most recent permission request.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
             (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.hasExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) asked = next;
        }
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so a grant only needs the
        // shadow application to grant the names. A denial fills every entry with
        // PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the answer against the original request intent, as the system would, then idles
        // so the app's reaction runs.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localMusicOpensOnceStorageIsGrantedAndNotWhenDenied() {
        answer(false);   // the question at start
        MeFragment me = showMePage();
        answer(false);   // the Me page asks again when shown
        me.getView().findViewById(R.id.local_music).performClick();
        // Tapping local music without the permission makes its own request, with code 1002.
        assertEquals(1002, shadowOf(main).getLastRequestedPermission().requestCode);
        answer(false);
        // After a denial, no LocalMusicFragment is added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LocalMusicFragment"));

        me.getView().findViewById(R.id.local_music).performClick();
        // The same tap followed by a grant adds LocalMusicFragment and shows it.
        answer(true);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("LocalMusicFragment").isVisible());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheApp() {
        // The first back only arms the exit. The second comes without the clock advancing, so it
        // falls within the three-second window and finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private GridView shareGrid() {
        GridView grid = shareGridOrNull();
        assertNotNull("no share popup", grid);
        return grid;
    }

    private GridView shareGridOrNull() {
        // Idles first so a popup that was just requested is attached. Returns the first GridView
        // under the shown view that holds share_view_pager, or null if no such view is shown.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.isShown() && view.findViewById(R.id.share_view_pager) != null) {
                return SearchPlayDownloadTest.find(view, GridView.class, new ArrayList<GridView>()).get(0);
            }
        }
        return null;
    }

    private static String read(String url) throws Exception {
        // The \A delimiter makes Scanner return the whole stream as one token. An empty body
        // returns "".
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
