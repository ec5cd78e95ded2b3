/*
 * Robolectric tests start the app from the launcher intent in its manifest and check the home
 * screen and the first-run statement, with StubServer started once for the class. launch binds the
 * player service's binder for bindService, builds the launcher activity to resumed and runs the
 * main looper's pending work. startedActivities then empties the activity's queue of started
 * intents into class or action names. collectTexts walks a view tree for its texts, and screenshot
 * draws the window into a PNG under native graphics.
 */
package com.mp3.freedownload.musicdownloader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.mp3.freedownload.musicdownloader.ad.RecommendManager;
import com.mp3.freedownload.musicdownloader.soundcloud.SoundCloudConfig;
import com.mp3.freedownload.musicdownloader.play.MusicService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app as Android does: the Application (Robolectric makes it from the manifest), then
 * the manifest's launcher activity, with the stand-in server running. The first test writes a
 * screenshot of the screen to target/screenshots/home.png: the README's start command is
 * {@code mvn -B test -Dtest=StartAppTest}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /**
     * Runs once before any test in the class; the remote-config checks wait on data coming from
     * this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * The launcher activity of the manifest, built and brought to resumed; a bindService to the
     * player's service gets that service's binder, as Android's would.
     */
    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A created MusicService supplies the binder; registering it on the application shadow
        // makes a bindService for that component connect to it, as Robolectric does not bind
        // services on its own.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        // The launcher intent is read from the manifest, so the test follows whichever activity is
        // marked as launcher; a missing one fails with the message given.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launcher);
        // asSubclass throws ClassCastException if the named launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        // Running the main looper's queued tasks lets posted work, such as a service connection
        // callback, finish before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> startedActivities(Activity activity) {
        List<String> names = new ArrayList<>();
        // Loops until getNextStartedActivity returns null, so one call drains the queue and a
        // later call only sees intents started since. Intents without a component are recorded by
        // their action.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void startBringsUpHomeWithItsTabsAndThePlayerPanel() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity main = controller.get();
        assertTrue(main instanceof MainActivity);

        // Home: the two tabs over their pages, the player panel collapsed at the bottom.
        ViewGroup indicator = main.findViewById(R.id.main_indicator);
        List<String> titles = new ArrayList<>();
        collectTexts(indicator, titles);
        // Texts are collected depth-first in child order, so the string follows the tab order in
        // the indicator's layout.
        assertEquals("[For you, Me]", titles.toString());
        assertNotNull(main.findViewById(R.id.search_layout));
        assertNotNull(main.findViewById(R.id.downloaded_num));
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        ViewGroup quickControls = main.findViewById(R.id.quick_controls_container);
        // At least one child proves the quick player controls were inflated into their container.
        assertTrue(quickControls.getChildCount() > 0);

        // The first start asks for the statement.
        assertTrue(startedActivities(main).contains(StatementDialogActivity.class.getName()));

        // The remote config from the server reaches the SoundCloud, recommend and ad settings.
        SearchPlayDownloadTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the client id from the server's remote config is stored, which the
                // surrounding await waits for before the recommend and ad checks.
                return "stub-soundcloud-client-id".equals(SoundCloudConfig.clientId);
            }
        });
        assertTrue(RecommendManager.getInstance().getRecommendEnabled());
        // Recommendations are switched on by the config but not yet loaded at this point.
        assertFalse(RecommendManager.getInstance().getRecommendLoaded());
        assertTrue(HawkAdManager.getInstance().isAdAllowed(main, "personal"));

        File png = screenshot(main, new File("target/screenshots/home.png"));
        // A PNG over 1000 bytes is taken as proof that something was drawn into the bitmap.
        assertTrue(png.length() > 1000);
        controller.pause().stop().destroy();
    }

    @Test
    public void theStatementIsShownUntilAgreedTo() throws Exception {
        ActivityController<? extends Activity> first = launch();
        assertTrue(startedActivities(first.get()).contains(StatementDialogActivity.class.getName()));
        first.pause().stop().destroy();

        // Agreeing on a separately built statement activity writes the first-open flag that the
        // second launch reads, so that launch must start no statement.
        StatementDialogActivity statement = Robolectric.buildActivity(StatementDialogActivity.class).setup().get();
        statement.findViewById(R.id.btn_agree).performClick();

        ActivityController<? extends Activity> second = launch();
        List<String> started = startedActivities(second.get());
        // The list of started names is the failure message, showing what was started instead.
        assertTrue(started.toString(), !started.contains(StatementDialogActivity.class.getName()));
        second.pause().stop().destroy();
    }

    /**
     * TextViews, buttons included, add their text; other groups recurse over their children in
     * index order; any other view adds nothing.
     */
    static void collectTexts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Draws the activity's window into a PNG (native graphics). */
    static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the w360dp-h640dp qualifier at xhdpi
        // (2x) makes that about 720 by 1280 pixels, and a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screenshots and any missing parents before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        return file;
    }
}
