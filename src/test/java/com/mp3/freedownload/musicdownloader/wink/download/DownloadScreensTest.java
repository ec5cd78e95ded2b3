/*
 * Runs the app's downloading and downloaded screens on Robolectric, with real downloads fetched
 * from the local StubServer, and also checks the adapters and row holders directly. setUp starts
 * the server, grants storage and binds the player service, then launches MainActivity from its
 * launcher intent. Each screen test opens its screen by clicking through that activity, then
 * drives taps while polling with await, because downloads finish on other threads and post their
 * results to the main looper. The list helpers force a layout pass so RecyclerView rows exist
 * before they are counted or searched. tearDown destroys the activity and clears the static
 * selection on FileViewHolder.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.DeviceManager;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.Utils;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.music.MainActivity;
import com.mp3.freedownload.musicdownloader.play.MusicService;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mp3.freedownload.musicdownloader.ad.AdErrorCode;
import com.mp3.freedownload.musicdownloader.ad.NativeAdCallback;
import com.mp3.freedownload.musicdownloader.ad.HawkAdBean;
import com.mp3.freedownload.musicdownloader.ad.RecommendManager;
import com.mp3.freedownload.musicdownloader.play.PlaylistManager;
import com.mp3.freedownload.musicdownloader.play.Song;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.VideoSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The downloading and downloaded screens over the engine and the stand-in media host. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    /**
     * Read and write storage together; setUp grants both, and the permission test denies both
     * again.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Base URL returned by StubServer.start; track builds every media URL from it.
     */
    private String server;
    private ActivityController<MainActivity> controller;
    private MainActivity host;

    /** The app as started from the launcher, with storage allowed. */
    @Before
    public void setUp() throws Exception {
        // The server must be up before any track URL is built or any download starts.
        server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the downloads button opens its screen at once
        // instead of asking, which is the path the permission test takes after denying.
        shadowOf(app).grantPermissions(STORAGE);
        // its bindService to the player's service gets that service's binder, as on Android
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        // setup() drives the activity through create, start, resume and visible, so the home
        // toolbar and the Me page's entry exist to be clicked.
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        host = controller.get();
        // Runs the work that startup posted to the main looper before any test touches the views.
        idle();
    }

    @After
    public void tearDown() {
        // selectedItems is static on FileViewHolder, so a long press in one test would otherwise
        // carry its selection into the next.
        controller.pause().stop().destroy();
        FileViewHolder.clearSelection();
    }

    @Test
    public void downloadingScreenShowsProgressPausesResumesAndDeletesAfterConfirm() throws Exception {
        View root = openDownloading();
        assertEquals("Downloading", text(root, R.id.toolbar_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.item_no_content).getVisibility());
        // The two tracks use different slow values; the test relies on the second still being
        // listed after the first completes, which the later rows == 1 check needs.
        MediaResource first = track("t2", "?slow=2");
        MediaResource second = track("t3", "?slow=10");
        DownloadHelper.startDownload(host, first);
        DownloadHelper.startDownload(host, second);
        // Looked up by key from the engine's lists, so the test holds the same DownloadInfo
        // objects the screen binds to its rows.
        DownloadInfo running = info(first.getKey());
        DownloadInfo other = info(second.getKey());
        // Waits for the first download to reach state 2 before the title is read; by then the
        // title counts both entries as "Downloading (2)".
        awaitState(running, 2);
        assertEquals("Downloading (2)", text(root, R.id.toolbar_title));
        // the toolbar sits below the see-through status bar
        assertEquals(DeviceManager.dpToPx(host, 56) + DeviceManager.getStatusBarHeight(host),
                root.findViewById(R.id.custom_toolbar).getLayoutParams().height);
        // Rows are matched by the DownloadInfo in their container's tag, not by their position in
        // the list.
        View row = row(root, running);
        assertEquals("Running Song t2", text(row, R.id.item_title));
        assertTrue(text(row, R.id.item_speed).endsWith("/s"));

        // a tap on a running row pauses it; the row then shows what was fetched
        row.findViewById(R.id.item_downloading_container).performClick();
        // The engine reports state 3 before the row text changes, so the test also polls the row
        // for "Paused" instead of reading it once.
        awaitState(running, 3);
        await(() -> "Paused".equals(text(row(root, running), R.id.item_speed)));
        // Looked up again because the adapter can rebind the download to a different child view
        // after the update.
        row = row(root, running);
        // Both values are positive, so the pause came after some bytes had arrived; the row then
        // shows downloaded size and total size, formatted by Utils.formatSize and joined by "/".
        assertTrue(running.getDownloadedSizeInBytes() > 0 && running.getDownloadProgress() > 0);
        assertEquals(Utils.formatSize(running.getDownloadedSizeInBytes()) + "/"
                + Utils.formatSize(running.getTotalSizeInBytes()), text(row, R.id.item_downloaded));

        // a second tap resumes it; once complete it leaves this screen
        row.findViewById(R.id.item_downloading_container).performClick();
        // Resume is checked only as the row no longer reading "Paused", since the speed text
        // varies.
        idle();
        assertFalse("Paused".equals(text(row(root, running), R.id.item_speed)));
        // Once the download reaches state 5 its row leaves this screen, so the list drops to one
        // row and the title count to (1).
        awaitState(running, 5);
        await(() -> rows(root) == 1);
        assertEquals("Downloading (1)", text(root, R.id.toolbar_title));

        // delete asks first; the confirm removes the download and its row
        row(root, other).findViewById(R.id.item_downloading_delete).performClick();
        // The delete tap only opens a confirm dialog; nothing is removed until right_text, its
        // confirm button, is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.right_text).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, rows(root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.item_no_content).getVisibility());
        assertEquals("Downloading", text(root, R.id.toolbar_title));
        // The confirm removes the download from the engine's active list as well as removing its
        // row.
        assertFalse(Wink.getInstance().getActiveDownloads().contains(other));
    }

    @Test
    public void moreThanFiveDownloadsShowFiveRowsUntilMoreIsTapped() throws Exception {
        View root = openDownloading();
        List<DownloadInfo> infos = new ArrayList<>();
        // Six downloads share one slow value, so all of them are still listed when the title is
        // checked.
        for (String id : new String[]{"t1", "t2", "t3", "t4", "t5", "t6"}) {
            MediaResource res = track(id, "?slow=3");
            DownloadHelper.startDownload(host, res);
            infos.add(info(res.getKey()));
        }
        // The title is awaited rather than each state, since all six start together and the count
        // settles when the engine has them all.
        await(() -> text(root, R.id.toolbar_title).equals("Downloading (6)"));
        // With six entries only five children are laid out, and the fifth of them, at index 4,
        // carries the item_more view.
        assertEquals(5, rows(root));
        View more = list(root).getChildAt(4).findViewById(R.id.item_more);
        assertNotNull(more);
        more.performClick();
        idle();
        // After the more tap all six rows are laid out.
        assertEquals(6, rows(root));
        // Waits until every download reaches state 5 before the test returns.
        for (DownloadInfo info : infos) awaitState(info, 5);
    }

    @Test
    public void downloadedScreenListsPlaysAndDeletesTwoOfThreeInEditMode() throws Exception {
        List<DownloadInfo> done = new ArrayList<>();
        for (String id : new String[]{"t4", "t5", "t6"}) {
            // An empty query gives no slow value, so these downloads can run straight to state 5.
            MediaResource res = track(id, "");
            DownloadHelper.startDownload(host, res);
            done.add(info(res.getKey()));
        }
        for (DownloadInfo info : done) awaitState(info, 5);
        idle();
        final List<String> topics = new ArrayList<>();
        // Subscribed before the tap so the test can count the event the tap fires; exactly one is
        // expected.
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_by_hand", new TopicSubscriber<Object>() {
            @Override
            public void onEvent(String topic, Object data) {
                topics.add(topic);
            }
        });

        View root = openDownloaded();
        assertEquals("Downloaded (3)", text(root, R.id.toolbar_title));
        assertEquals(3, rows(root));

        // a tap plays the downloads as a playlist, starting at the tapped one
        DownloadInfo tapped = done.get(1);
        row(root, tapped).findViewById(R.id.item_downloaded_container).performClick();
        idle();
        // All three downloads become the playlist, and the current song is the file of the tapped
        // entry, done.get(1), not the first one.
        assertEquals(3, PlaylistManager.getInstance().getSongs().size());
        assertEquals(tapped.getLocalFilePath(), PlaylistManager.getInstance().getCurrentSong().path);
        assertEquals(1, topics.size());

        // long press: edit mode with the pressed row selected; a second row is ticked
        DownloadInfo keep = done.get(2);
        List<DownloadInfo> gone = Arrays.asList(done.get(0), done.get(1));
        // A long press enters edit mode with the pressed row already selected; ticking the second
        // row's check raises the count to two, shown as "Delete (2)".
        row(root, gone.get(0)).findViewById(R.id.item_downloaded_container).performLongClick();
        idle();
        View deleteLayout = root.findViewById(R.id.delete_layout);
        assertEquals(View.VISIBLE, deleteLayout.getVisibility());
        View check = row(root, gone.get(1)).findViewById(R.id.item_delete_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        idle();
        assertEquals("Delete (2)", text(root, R.id.delete_btn).toString());

        root.findViewById(R.id.delete_btn).performClick();
        // Confirms the delete in the dialog that the delete button opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.right_text).performClick();
        // Advances the main looper by 300 ms, more than idle's 200 ms, before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, rows(root));
        assertEquals("Downloaded (1)", text(root, R.id.toolbar_title));
        assertEquals(View.GONE, deleteLayout.getVisibility());
        // The deleted entries lose their files on disk, while the kept file stays and is the only
        // entry in FileDataSource's completed list.
        for (DownloadInfo info : gone) assertFalse(new File(info.getLocalFilePath()).exists());
        assertTrue(new File(keep.getLocalFilePath()).exists());
        assertEquals(Arrays.asList(keep), FileDataSource.getInstance().getCompletedInfos());
    }

    @Test
    public void withoutAnAdTheDownloadingScreenOffersTheRecommendedApp() throws Exception {
        // The saved config turns the downloading_manager placement off, so the ad slot is gone and
        // the recommended-app layout is shown instead.
        HawkAdManager.getInstance().saveConfig(host, "{\"downloading_manager\":false}");
        RecommendManager.getInstance().setRecommendEnabled(true);
        View root = openDownloading();
        assertEquals(View.GONE, root.findViewById(R.id.ad_hawk_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ad_recommend_layout).getVisibility());
        root.findViewById(R.id.ad_btn_install).performClick();
        // The install button starts an ACTION_VIEW intent whose data ends with the configured
        // package.
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("YOUR_RECOMMEND_APP_PACKAGE"));
        // RecommendManager is a singleton, so the flag is turned back off here; it stays on if an
        // assertion above fails.
        RecommendManager.getInstance().setRecommendEnabled(false);
    }

    @Test
    public void downloadedScreenShowsItsNativeAdWhenThePlacementIsOn() throws Exception {
        // With downloaded_manager on, the slot is visible before any ad has arrived.
        HawkAdManager.getInstance().saveConfig(host, "{\"downloaded_manager\":true}");
        View root = openDownloaded();
        FrameLayout slot = (FrameLayout) root.findViewById(R.id.ad_hawk_layout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // the ad the placement's request brings back
        HawkAdBean loaded = new HawkAdBean("downloaded_manager",
                new UnifiedNativeAd("YOUR_HAWK_AD_UNIT_ID", null), System.currentTimeMillis());
        ((NativeAdCallback) host.getSupportFragmentManager().findFragmentByTag("DownloadedManagerFragment"))
                .onResult(loaded, AdErrorCode.SUCCESS);
        // The fragment, cast to NativeAdCallback and given a SUCCESS result, inflates one ad view
        // with a title into the slot and stamps the ad's start-show time.
        assertEquals(1, slot.getChildCount());
        assertNotNull(slot.findViewById(R.id.ad_title));
        assertTrue(loaded.getStartShowTime() > 0);
    }

    @Test
    public void backInEditModeOnlyLeavesEditModeThenGoesHome() throws Exception {
        DownloadHelper.startDownload(host, track("t1", ""));
        // A second track built with the same id and query must give the same key for info to find
        // the download started on the line above.
        awaitState(info(track("t1", "").getKey()), 5);
        View root = openDownloaded();
        final List<Object> switches = new ArrayList<>();
        // Subscribed after the screen has opened, so only layout switches caused by the back
        // presses are recorded.
        NotificationCenter.getInstance().subscribe("event_main_layout_switch", new TopicSubscriber<Object>() {
            @Override
            public void onEvent(String topic, Object data) {
                switches.add(data);
            }
        });
        DownloadedManagerFragment fragment = (DownloadedManagerFragment) host.getSupportFragmentManager()
                .findFragmentByTag("DownloadedManagerFragment");
        list(root).getChildAt(0).findViewById(R.id.item_downloaded_container).performLongClick();
        idle();
        // The long press puts exactly one entry into the static selection.
        assertEquals(1, FileViewHolder.selectedItems.size());

        // The first back press only leaves edit mode: the selection is cleared, delete_layout is
        // hidden and no layout switch is posted.
        host.onBackPressed();
        idle();
        assertFalse(fragment.isEditMode());
        assertTrue(FileViewHolder.selectedItems.isEmpty());
        assertEquals(View.GONE, root.findViewById(R.id.delete_layout).getVisibility());
        assertTrue(switches.isEmpty());

        // The second back press posts one switch, with "switch_home_layout" as its data.
        host.onBackPressed();
        idle();
        assertEquals(Arrays.asList((Object) "switch_home_layout"), switches);
    }

    @Test
    public void withoutStorageTheDownloadsScreenWaitsForThePermission() throws Exception {
        // Denial is applied after setUp's grant, so the click now has to request storage instead
        // of opening the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        host.findViewById(R.id.toolbar_left_layout).performClick();
        idle();
        // The request carries code 1003, and the fragment is not added while the request is
        // pending.
        assertEquals(1003, shadowOf(host).getLastRequestedPermission().requestCode);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("DownloadManagerFragment"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The result is delivered by calling the activity directly, since Robolectric records the
        // request without answering it.
        host.onRequestPermissionsResult(1003, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Downloading", text(shown("DownloadManagerFragment"), R.id.toolbar_title));
    }

    @Test
    public void playlistStartsAtTheTappedSongWhenAnEarlierItemHasNoResource() throws Exception {
        // This entry has a key but no resource, so it is listed but cannot become a song.
        DownloadInfo bare = new DownloadInfo();
        bare.setKey("bare");
        DownloadInfo first = completed("t1");
        DownloadInfo second = completed("t2");
        DownloadedAdapter adapter = new DownloadedAdapter(host, null);
        adapter.setItems(Arrays.asList(bare, first, second));

        // The tapped entry sits at adapter index 2 but lands in a two-song playlist; the entry
        // without a resource is skipped and the start song follows the tapped entry rather than
        // its index.
        adapter.onClick(tagged(R.id.item_downloaded_container, second));
        Song current = PlaylistManager.getInstance().getCurrentSong();
        assertEquals(second.getLocalFilePath(), current.path);
        assertEquals(2, PlaylistManager.getInstance().getSongs().size());
    }

    @Test
    public void aDownloadOfAnotherResourceTypeIsListedAndSkippedByThePlaylist() throws Exception {
        // This entry's resource is a Video rather than a MediaResource, so it is listed by title
        // but kept out of the playlist.
        DownloadInfo page = new DownloadInfo();
        page.setKey("page");
        page.setTitle("A page");
        page.setResource(new Video(VideoSource.sc));
        DownloadInfo song = completed("t1");
        DownloadedAdapter adapter = new DownloadedAdapter(host, null);
        adapter.setItems(Arrays.asList(page, song));

        View view = host.getLayoutInflater().inflate(R.layout.item_video_downloaded, new FrameLayout(host), false);
        // A holder binds such an entry and shows its title.
        new DownloadedItemHolder(host, view).bindData(page);
        assertEquals("A page", text(view, R.id.item_title));
        adapter.onClick(tagged(R.id.item_downloaded_container, song));
        assertEquals(song.getLocalFilePath(), PlaylistManager.getInstance().getCurrentSong().path);
        // Only the MediaResource entry becomes a song, so the playlist has one song.
        assertEquals(1, PlaylistManager.getInstance().getSongs().size());
    }

    @Test
    public void aRecycledDownloadedRowShowsAndActsOnItsNewEntry() throws Exception {
        View view = host.getLayoutInflater().inflate(R.layout.item_video_downloaded, new FrameLayout(host), false);
        DownloadedItemHolder holder = new DownloadedItemHolder(host, view);
        DownloadInfo bare = new DownloadInfo();
        bare.setKey("bare");
        bare.setTitle("No resource");
        // The holder is bound to a full entry first, so the next bind has to clear what this one
        // set.
        holder.bindData(completed("t1"));
        holder.bindData(bare);
        assertEquals("No resource", text(view, R.id.item_title));
        // The container's tag now holds the new entry, which is what the click handlers read, and
        // the duration view is hidden because there is no resource to give one.
        assertEquals(bare, view.findViewById(R.id.item_downloaded_container).getTag());
        assertEquals(View.GONE, view.findViewById(R.id.item_duration).getVisibility());

        DownloadInfo timed = completed("t2");
        ((MediaResource) timed.getResource()).getOwner().duration = "00:04";
        // A resource whose owner has a duration makes the duration view visible again with that
        // text.
        holder.bindData(timed);
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_duration).getVisibility());
        assertEquals("00:04", text(view, R.id.item_duration));
    }

    @Test
    public void tappedDownloadNoLongerListedOpensInAnOutsidePlayer() throws Exception {
        DownloadInfo listed = completed("t1");
        DownloadInfo gone = completed("t2");
        DownloadedAdapter adapter = new DownloadedAdapter(host, null);
        // Only listed is in the adapter, so the tapped entry gone is not among its items.
        adapter.setItems(Arrays.asList(listed));

        adapter.onClick(tagged(R.id.item_downloaded_container, gone));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("audio/*", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertTrue(intent.getData().getPath().endsWith(new File(gone.getLocalFilePath()).getName()));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void rowActionsAreEnabledOutsideEditMode() throws Exception {
        View view = host.getLayoutInflater().inflate(R.layout.item_video_downloading, new FrameLayout(host), false);
        DownloadingItemHolder holder = new DownloadingItemHolder(host, view);
        // Outside edit mode, binding an entry enables both the row container and its delete
        // button.
        holder.bindData(completed("t1"));
        assertTrue(view.findViewById(R.id.item_downloading_container).isEnabled());
        assertTrue(view.findViewById(R.id.item_downloading_delete).isEnabled());
        // setEnabled changes only the view with the given id.
        holder.setEnabled(R.id.item_downloading_delete, false);
        assertFalse(view.findViewById(R.id.item_downloading_delete).isEnabled());
    }

    // ---------------------------------------------------------------------------------------------

    /** Home's toolbar button opens the downloading screen. */
    private View openDownloading() {
        // The home toolbar's left button is the entry to the downloading screen.
        host.findViewById(R.id.toolbar_left_layout).performClick();
        return shown("DownloadManagerFragment");
    }

    /** The Me page's "downloaded" entry opens the downloaded screen. */
    private View openDownloaded() {
        host.findViewById(R.id.downloaded).performClick();
        return shown("DownloadedManagerFragment");
    }

    /**
     * Idles first so the fragment transaction has run; if no fragment has the tag, isVisible
     * throws a NullPointerException rather than failing the assertion.
     */
    private View shown(String tag) {
        idle();
        Fragment fragment = host.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }

    private static RecyclerView list(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycle_view);
        list.setItemAnimator(null); // rows leave at once instead of fading out
        // Measures at an exact 1080x1920 and lays out on every call, so the child views match the
        // adapter's current items before they are counted or searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Counts laid-out children, which includes the more row that the five-row test finds at index
     * 4.
     */
    private static int rows(View root) {
        return list(root).getChildCount();
    }

    /** The row bound to the download, found through the tag its holder sets. */
    private static View row(View root, DownloadInfo info) {
        RecyclerView list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Downloading rows and downloaded rows tag different container views, so both ids are
            // tried.
            for (int id : new int[]{R.id.item_downloading_container, R.id.item_downloaded_container}) {
                View v = row.findViewById(id);
                if (v != null && info.equals(v.getTag())) return row;
            }
        }
        // Fails the test, naming the key, when no laid-out row holds this download.
        throw new AssertionError("no row for " + info.getKey());
    }

    private static CharSequence textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    private static String text(View root, int id) {
        return textOf(root, id).toString();
    }

    /**
     * Builds a bare View with the id and tag an adapter click handler reads, so onClick can be
     * called without a laid-out row.
     */
    private View tagged(int id, Object tag) {
        View v = new View(host);
        v.setId(id);
        v.setTag(tag);
        return v;
    }

    private MediaResource track(String id, String query) {
        // For example, id "t2" with query "?slow=2" gives a 4-second track titled "Running Song
        // t2" at server + "/media/t2.wav?slow=2".
        Video video = new Video(VideoSource.sc);
        video.vid = id;
        video.title = "Running Song " + id;
        video.durationSeconds = 4;
        MediaResource res = new MediaResource(video, "audio/wav", server + "/media/" + id + ".wav" + query);
        // The resource is also added to its video's resources.
        video.addResource(res);
        return res;
    }

    /** A finished download as the engine leaves it, for the adapter-level cases. */
    private DownloadInfo completed(String id) throws Exception {
        MediaResource res = track(id, "");
        // Creates an empty file under the app's external "music" directory, so the path exists for
        // the existence checks and the file-name check on the view intent.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("music"), id + ".wav");
        file.getParentFile().mkdirs();
        file.createNewFile();
        DownloadInfo info = new DownloadInfo();
        info.setKey(res.getKey());
        info.setTitle(res.getTitle());
        info.setResource(res);
        info.setLocalFilePath(file.getAbsolutePath());
        // State 5 is the state awaitState waits for when an engine download completes.
        info.setDownloadState(5);
        return info;
    }

    private static DownloadInfo info(String key) {
        // Active downloads are searched first and completed ones second, so a key is found whether
        // or not its download has finished.
        for (DownloadInfo info : Wink.getInstance().getActiveDownloads()) {
            if (info.getKey().equals(key)) return info;
        }
        for (DownloadInfo info : Wink.getInstance().getCompletedDownloads()) {
            if (info.getKey().equals(key)) return info;
        }
        throw new AssertionError("no download " + key);
    }

    private static void idle() {
        // Advances the main looper's clock by 200 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void awaitState(final DownloadInfo info, final int state) throws Exception {
        await(() -> info.getDownloadState() == state);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // A 15-second real-time deadline, since downloads progress on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Sleeps 20 ms of real time, then idles so the results those threads posted reach the
            // main looper.
            Thread.sleep(20);
            idle();
        }
        // Still idles once after the condition holds, so UI updates posted with the state change
        // have run; a condition true on its first check costs only this one idle.
        idle();
    }
}
