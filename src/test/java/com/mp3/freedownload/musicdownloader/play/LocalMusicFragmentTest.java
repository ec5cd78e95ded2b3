/*
 * Robolectric tests host LocalMusicFragment in a plain FragmentActivity over audio rows added
 * through MediaStoreRows. They check which songs are listed, what a tap does to PlaylistManager,
 * pull-to-refresh, deletion after a play error, and the ad place. setUp adds four rows, commits
 * the fragment and waits until its refresh indicator stops. tearDown destroys the host, shuts the
 * rows down and resets the shared playlist. Events go through NotificationCenter topics, followed
 * by PlayerTesting.idle before the views are read.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.briteria.framework.notification.NotificationCenter;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import static com.mp3.freedownload.musicdownloader.play.PlayerTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local music screen over the device's MediaStore audio. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicFragmentTest {

    /**
     * Holds long.mp3, the one real file, so its deletion can be observed.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaStoreRows mediaStore;
    private ActivityController<FragmentActivity> host;
    private LocalMusicFragment fragment;
    private File longFile;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreRows.register();
        // The durations bracket 30 seconds: 29999 ms and 10000 ms fall below and are left out of
        // the list, while 30000 ms sits exactly on the limit and is kept.
        MediaStoreRows.add("Too Short", "A", 29999, "/sdcard/Music/short.mp3");
        MediaStoreRows.add("Half Minute", "B", 30000, "/sdcard/Music/half.mp3");
        // Only this row points at a file that exists; the other paths lead nowhere.
        longFile = folder.newFile("long.mp3");
        MediaStoreRows.add("Long One", "C", 240000, longFile.getPath());
        MediaStoreRows.add("Ringtone", "D", 10000, "/sdcard/Music/ring.mp3");
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        fragment = new LocalMusicFragment();
        // commitNow attaches the fragment synchronously, so its view exists before waitForLoad
        // reads the refresh layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitForLoad();
    }

    @After
    public void tearDown() {
        host.destroy();
        mediaStore.shutdown();
        PlayerTesting.resetPlaylist();
    }

    private SwipeRefreshLayout refreshLayout() {
        return fragment.getView().findViewById(R.id.pf_refresh);
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, until the indicator is off,
     * then idles once more so the last posted list update is applied. If it never stops, the loop
     * just ends and the asserts that follow decide.
     */
    private void waitForLoad() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (!refreshLayout().isRefreshing()) {
                break;
            }
            Thread.sleep(10);
        }
        idle(0);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so this is only
        // called for rows on screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.local_song_title)).getText().toString();
    }

    @Test
    public void listsTheSongsOf30sAndMore_aTapPlaysTheWholeList() {
        // Two of the four rows are 30 s or longer, listed with Long One before Half Minute, so the
        // empty-list view stays hidden.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Long One", title(0));
        assertEquals("Half Minute", title(1));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.item_no_content).getVisibility());

        // byHand.data is read as the count of events on the by-hand switch topic.
        PlayerTesting.Topic byHand = new PlayerTesting.Topic("event_switch_current_playing_by_hand");
        row(1).performClick();
        PlaylistManager playlist = PlaylistManager.getInstance();
        // A tap loads both listed songs, not in loop order, with the tapped one current, and
        // publishes exactly one by-hand switch.
        assertFalse(playlist.isLoopOrder());
        assertEquals(2, playlist.getSongs().size());
        assertEquals("Half Minute", playlist.getCurrentSong().title);
        assertEquals(1, byHand.data.size());

        // After this event the current-song marker shows on row 1 only; tapping that already
        // current row again publishes no second by-hand switch.
        NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
        idle(1000);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_current_playing).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_current_playing).getVisibility());
        row(1).performClick();
        assertEquals(1, byHand.data.size());
    }

    @Test
    public void pullToRefreshFindsNewSongs() throws Exception {
        MediaStoreRows.add("New Song", "E", 180000, "/sdcard/Music/new.mp3");
        // The refresh listener is private, so reflection reads mListener and calls onRefresh
        // directly instead of driving a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout())).onRefresh();
        waitForLoad();
        assertEquals(3, list().getAdapter().getItemCount());
        // The new 180000 ms song is listed first, making three songs.
        assertEquals("New Song", title(0));
    }

    @Test
    public void aPlayErrorDeletesOnlyASongOfThisList() {
        row(0).performClick();
        Song longSong = PlaylistManager.getInstance().getCurrentSong();
        assertEquals("Long One", longSong.title);

        // This song keeps the local song's id but has another title and an http address;
        // publishing it must delete no file and leave both rows.
        Song online = new Song(longSong.id, "Online Track", -1, -1, 200000,
                "http://127.0.0.1:1/media/t1.wav", "", -1, "Someone");
        NotificationCenter.getInstance().publish("event_play_error", online);
        idle(0);
        assertTrue(longFile.exists());
        assertEquals(2, list().getAdapter().getItemCount());

        NotificationCenter.getInstance().publish("event_play_error", longSong);
        idle(1000);
        assertFalse(longFile.exists());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Half Minute", title(0));
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Four rows were added, so a count of 3 shows the deleted song's MediaStore row was
        // removed along with its file.
        assertEquals(3, rows.getCount());
        rows.close();
    }

    @Test
    public void theLocalAdPlaceFollowsTheAdConfig() throws Exception {
        StubServer.start();
        View adPlace = fragment.getView().findViewById(R.id.ad_hawk_layout);
        assertEquals(View.GONE, adPlace.getVisibility());
        // Saving local true and publishing the update shows the ad place, and local false hides it
        // again. Both changes must take effect on publish, as no idle runs before the asserts.
        HawkAdManager.getInstance().saveConfig(RuntimeEnvironment.getApplication(), "{\"local\":true}");
        NotificationCenter.getInstance().publish("event_update_ad_hawk_config", null);
        assertEquals(View.VISIBLE, adPlace.getVisibility());
        HawkAdManager.getInstance().saveConfig(RuntimeEnvironment.getApplication(), "{\"local\":false}");
        NotificationCenter.getInstance().publish("event_update_ad_hawk_config", null);
        assertEquals(View.GONE, adPlace.getVisibility());
    }
}
