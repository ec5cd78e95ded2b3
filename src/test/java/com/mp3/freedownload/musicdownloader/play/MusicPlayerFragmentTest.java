/*
 * Checks MusicPlayerFragment, hosted in a bare FragmentActivity, against a real MusicService whose
 * binder is registered with Robolectric, so the fragment's own bind reaches that same service.
 * Tracks are started by publishing on "event_switch_current_playing_by_hand", and waits are
 * main-looper time moved on by idle(). Tests that resolve streams also sleep in real time so the
 * StubServer answers can arrive. tearDown destroys the host and resets the PlaylistManager
 * singleton, whose list and current song would otherwise carry into the next test.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.util.PrefsUtils;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.music.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.mp3.freedownload.musicdownloader.play.PlayerTesting.idle;
import static com.mp3.freedownload.musicdownloader.play.PlayerTesting.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing panel bound to the playback service. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {

    private MusicService service;
    private PlayerAdapter player;
    private ActivityController<FragmentActivity> host;
    private FragmentActivity activity;
    private View root;

    @Before
    public void setUp() {
        // Frames come only as the test moves the clock on (by 20 ms and more, so that one passes):
        // the turning cover and the animated button run without end and would move it by
        // themselves.
        ShadowChoreographer.setPaused(true);
        service = PlayerTesting.boundService();
        player = service.getMediaPlayerHolder();
        // Must come before the fragment is added below, or the fragment's bindService would find
        // no binder for MusicService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                service.onBind(new Intent(service, MusicService.class)));
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        MusicPlayerFragment fragment = new MusicPlayerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(20);
        root = fragment.getView();
    }

    @After
    public void tearDown() {
        host.destroy();
        PlayerTesting.resetPlaylist();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each click gets 20 ms of looper time, so whatever the click posts has run before the next
     * assertion.
     */
    private void click(int id) {
        root.findViewById(id).performClick();
        idle(20);
    }

    /**
     * Sleeps in real time so background loading can finish, and idles the looper to deliver its
     * results. It gives up silently after 500 rounds (about 5 s of sleep plus 5 s of looper time),
     * leaving the caller's assertions to fail. It then adds 300 ms for the views to catch up.
     */
    private void waitUntilPlaying() throws InterruptedException {
        for (int i = 0; i < 500 && !player.isPlaying(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        idle(300);
    }

    @Test
    public void aSearchResultPlaysFromThePanel_pauseResumeSeekAndDownload() throws Exception {
        String server = StubServer.start();
        // Registers the 5000 ms media the stream request is expected to resolve to; the track's
        // own URL points at the soundcloud stream path, and the current song's path is checked
        // against this one below.
        PlayerTesting.knownMedia(server + "/media/t2.wav", 5000);
        TrackBean track = new TrackBean("2", null, "Midnight Train", "The Low Roads", "0:05",
                server + "/soundcloud/stream/t2", null);
        track.setPlatform("1");
        track.setDuration(5000);
        PlaylistManager.getInstance().setLoopOrder();
        PlaylistManager.getInstance().clearSongs();

        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", track);
        assertEquals("Midnight Train", text(R.id.toolbar_title_name));
        assertEquals("The Low Roads", text(R.id.control_author));
        // Title and author are shown as soon as the switch is published; the loading view stays
        // visible until playback is under way.
        assertEquals(View.VISIBLE, root.findViewById(R.id.loading).getVisibility());
        waitUntilPlaying();
        assertTrue(plays(player, PlaylistManager.getInstance().getCurrentSong()));
        assertEquals(server + "/media/t2.wav", PlaylistManager.getInstance().getCurrentSong().path);
        assertEquals(View.GONE, root.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.action_download).getVisibility());
        assertEquals("00:05", text(R.id.tv_duration));
        SeekBar seekBar = root.findViewById(R.id.song_seek_bar);
        assertEquals(5000, seekBar.getMax());
        // Playback has put the service in the foreground with notification id 1001.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());

        // 2000 ms here plus the 300 ms at the end of waitUntilPlaying puts playback near 2300 ms;
        // the text shows 00:02 and the bar gets 400 ms of slack.
        idle(2000);
        assertEquals("00:02", text(R.id.tv_current_position));
        assertEquals(2300, seekBar.getProgress(), 400);

        click(R.id.btn_play_pause);
        assertEquals(PlaybackInfoListener.State.PAUSED, player.getState());
        // While paused, 2000 more ms of looper time leave the position text at 00:02; playback
        // then resumes through the other play/pause control.
        idle(2000);
        assertEquals("00:02", text(R.id.tv_current_position));
        click(R.id.control_play_pause);
        assertEquals(PlaybackInfoListener.State.PLAYING, player.getState());

        // The drag is replayed through the listener Robolectric captured on the bar: start, move
        // to 4000 as a user change, release.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 4000, true);
        drag.onStopTrackingTouch(seekBar);
        // A frame must pass first: the views redrawn meanwhile hold the queue until it does.
        idle(50);
        // 4000 from the seek plus the 50 ms idle gives about 4050.
        assertEquals(4050, player.getCurrentPosition(), 100);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permissions granted, the download button is expected to open
        // DownloadActivity carrying the track under "extra_data_track".
        click(R.id.action_download);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Midnight Train", ((TrackBean) started.getSerializableExtra("extra_data_track")).getTitle());
    }

    @Test
    public void aTrackChosenWhileAnotherResolvesIsNotGivenTheOthersAudio() throws Exception {
        String server = StubServer.start();
        TrackBean first = new TrackBean("2", null, "Midnight Train", "The Low Roads", "0:05",
                server + "/soundcloud/stream/t2", null);
        first.setPlatform("1");
        // its stream info comes late, and it is no stream info
        TrackBean second = new TrackBean("3", null, "Paper Moon", "Mira Sol", "0:06",
                server + "/media/t3.wav?slow=2&x=", null);
        second.setPlatform("1");
        PlayerTesting.resetPlaylist();

        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", first);
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", second);
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(activity.getString(R.string.decode_fail), ShadowToast.getTextOfLatestToast());
        assertNull(PlaylistManager.getInstance().getCurrentSong());
        assertEquals("Paper Moon", text(R.id.toolbar_title_name));
    }

    @Test
    public void aLocalListPlaysWithNextPreviousAndTheLoopButton() throws Exception {
        List<Song> songs = PlayerTesting.threeSongs();
        PlayerTesting.playList(songs, 0);
        // With a null payload the test expects the list's current song, song 0, set by playList
        // above, to play.
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
        waitUntilPlaying();
        assertTrue(plays(player, songs.get(0)));
        assertEquals("Song 0", text(R.id.control_title));
        // Song 0 is registered at 3000 ms, shown as 00:03; a local song shows the playlist button
        // and hides download.
        assertEquals("00:03", text(R.id.tv_duration));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_playlist).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.action_download).getVisibility());

        // On the three-song list next goes from 0 to 1, two previous steps go 1 to 0 to 2, and
        // control_next wraps 2 back to 0.
        click(R.id.btn_next);
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        click(R.id.btn_previous);
        click(R.id.btn_previous);
        assertSame(songs.get(2), PlaylistManager.getInstance().getCurrentSong());
        click(R.id.control_next);
        waitUntilPlaying();
        assertTrue(plays(player, songs.get(0)));
        assertEquals("Song 0", text(R.id.toolbar_title_name));
        assertEquals("00:03", text(R.id.tv_duration));

        // Each loop-button press saves the next style under pref_playlist_loop_style; three
        // presses step it through 1, 2 and back to 0.
        for (int expected : new int[]{1, 2, 0}) {
            click(R.id.btn_loop);
            assertEquals(expected, PrefsUtils.getInt(activity, "pref_playlist_loop_style", -1));
        }
    }

    @Test
    public void playBeforeAnySongOnlyHints() {
        // With no current song, play only shows the play_start_hint toast and the player stays
        // IDLE.
        click(R.id.btn_play_pause);
        assertEquals(activity.getString(R.string.play_start_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        assertEquals(PlaybackInfoListener.State.IDLE, player.getState());
    }
}
