/*
 * Exercises the player behind MusicService on the three songs from PlayerTesting (3000, 4000 and
 * 5000 ms, each ready 100 ms after it is set), with the first as current. A Recorder on the player
 * collects reported states, positions, preparations and completions, and a Topic collects
 * "event_switch_current_playing_all" events. The loop style is switched by writing
 * pref_playlist_loop_style, and time passes only through idle(). tearDown resets the
 * PlaylistManager singleton.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.app.Notification;
import android.content.Context;

import com.briteria.framework.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static com.mp3.freedownload.musicdownloader.play.PlayerTesting.idle;
import static com.mp3.freedownload.musicdownloader.play.PlayerTesting.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service's player on a local list of three songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Context context;
    private List<Song> songs;
    private MusicService service;
    private PlayerAdapter player;
    private PlayerTesting.Recorder recorder;
    private PlayerTesting.Topic switched;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        songs = PlayerTesting.threeSongs();
        PlayerTesting.playList(songs, 0);
        service = PlayerTesting.boundService();
        player = service.getMediaPlayerHolder();
        recorder = new PlayerTesting.Recorder();
        // Attached after the service is built, so only reports caused by the test's own calls are
        // recorded.
        player.setPlaybackInfoListener(recorder);
        switched = new PlayerTesting.Topic("event_switch_current_playing_all");
    }

    @After
    public void tearDown() {
        PlayerTesting.resetPlaylist();
    }

    private void style(int loopStyle) {
        PrefsUtils.putInt(context, "pref_playlist_loop_style", loopStyle);
    }

    /**
     * resume() plus 100 ms covers the preparation delay, so the first song is playing when this
     * returns.
     */
    private void startFirst() {
        player.resume();
        idle(100);
    }

    @Test
    public void playsTheListReportingStateAndPosition_nextAndPreviousWrap() {
        // The service is already in the foreground with id 1001 before anything plays.
        Notification started = shadowOf(service).getLastForegroundNotification();
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(started != null);

        // State 1 is reported at once; state 2 comes only after the 100 ms preparation, together
        // with one onPrepared.
        player.resume();
        assertEquals(Arrays.asList(1), recorder.states);
        idle(100);
        assertEquals(Arrays.asList(1, 2), recorder.states);
        assertEquals(1, recorder.prepared);
        assertTrue(player.isPlaying());
        assertTrue(plays(player, songs.get(0)));
        assertEquals(3000, player.getDuration());

        idle(1000);
        int last = recorder.positions.get(recorder.positions.size() - 1);
        assertTrue("position " + last, last >= 900 && last <= 1100);
        assertEquals(last, player.getCurrentPosition(), 100);

        player.skipToNext();
        idle(100);
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        assertTrue(plays(player, songs.get(1)));
        assertEquals(4000, player.getDuration());
        // Two previous steps from song 1 wrap through song 0 to song 2; the switch count of 3
        // matches the three skips.
        player.skipToPrevious();
        player.skipToPrevious();
        idle(100);
        assertSame(songs.get(2), PlaylistManager.getInstance().getCurrentSong());
        assertTrue(plays(player, songs.get(2)));
        assertEquals(2, recorder.lastState());
        assertEquals(3, switched.data.size());

        Notification now = service.getNotificationManager().createNotification();
        assertEquals("Song 2", now.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist 2", now.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pauseResumeAndSeek() {
        startFirst();
        idle(500);
        // Pausing freezes the position and stops position reports: 2000 ms later both are
        // unchanged.
        player.pause();
        assertEquals(3, recorder.lastState());
        assertFalse(player.isPlaying());
        int held = player.getCurrentPosition();
        int reports = recorder.positions.size();
        idle(2000);
        assertEquals(held, player.getCurrentPosition());
        assertEquals(reports, recorder.positions.size());

        // The seek is reported as a position right away, with only idle(0) run.
        player.seekTo(1500);
        idle(0);
        assertEquals(1500, player.getCurrentPosition());
        assertEquals(1500, (int) recorder.positions.get(recorder.positions.size() - 1));

        player.play();
        assertEquals(2, recorder.lastState());
        // From 1500, 500 ms of playback reaches about 2000.
        idle(500);
        assertEquals(2000, player.getCurrentPosition(), 100);
        assertTrue(plays(player, songs.get(0)));
    }

    @Test
    public void completionMovesOnByTheLoopStyle() {
        style(MediaPlayerHolder.LOOP_STYLE_ORDER);
        startFirst();
        // Song 0 lasts 3000 ms, so 3010 ms passes its end. That gives one completion, and the
        // order style moves to song 1, which plays after its own 100 ms preparation.
        idle(3010);
        assertEquals(1, recorder.completed);
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        idle(100);
        assertTrue(plays(player, songs.get(1)));
        assertTrue(player.isPlaying());

        // The style counts when a song completes, not when it starts. Switching to repeat while
        // song 1 plays makes its end, 4010 ms on, keep song 1 current and playing.
        style(MediaPlayerHolder.LOOP_STYLE_REPEAT);
        idle(4010);
        assertEquals(2, recorder.completed);
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        idle(100);
        assertTrue(player.isPlaying());

        style(MediaPlayerHolder.LOOP_STYLE_SHUFFLE);
        // In shuffle each of five skips lands on a different song from the same list.
        for (int i = 0; i < 5; i++) {
            Song before = PlaylistManager.getInstance().getCurrentSong();
            player.skipToNext();
            assertNotEquals(before, PlaylistManager.getInstance().getCurrentSong());
            assertTrue(songs.contains(PlaylistManager.getInstance().getCurrentSong()));
        }
    }

    @Test
    public void repeatStillSkipsOnNextAndLoopingOffStopsAtTheEnd() {
        style(MediaPlayerHolder.LOOP_STYLE_REPEAT);
        startFirst();
        // Repeat applies only to completion; skipToNext still moves to song 1.
        player.skipToNext();
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());

        // With looping off, song 1's 100 ms preparation and 4000 ms length pass within 4110 ms.
        // That gives one completion and state 0, and the song stays current until play() is
        // called.
        player.setLooping(false);
        idle(100 + 4010);
        assertEquals(1, recorder.completed);
        assertEquals(0, recorder.lastState());
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        player.play();
        assertEquals(2, recorder.lastState());
    }

    @Test
    public void aSongThatFailsIsReportedAndTheOthersStillPlay() {
        PlayerTesting.Topic errors = new PlayerTesting.Topic("event_play_error");
        Song broken = new Song("9", "Broken", 0, 0, 60000, "/sdcard/Music/broken.mp3", "Album", 1, "Artist");
        // addException makes the shadow player throw this IOException when the broken path is set
        // as data source. resume() therefore fails at once and the song is published on
        // "event_play_error".
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.path), new IOException("unreadable"));
        PlaylistManager.getInstance().replaceSongs(Arrays.asList(broken, songs.get(1), songs.get(2)));
        PlaylistManager.getInstance().setCurrentSong(broken);

        player.resume();
        assertEquals(Arrays.asList((Object) broken), errors.data);
        assertEquals(0, recorder.lastState());
        assertFalse(player.isPlaying());

        player.skipToNext();
        idle(100);
        assertTrue(plays(player, songs.get(1)));
        assertTrue(player.isPlaying());

        // Song 2 is re-registered with an error 1000 ms into playback. 100 ms of preparation plus
        // 1500 ms passes it, giving a second error event, state 0 and no completion.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 100);
        failing.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(2).path), failing);
        player.skipToNext();
        idle(100 + 1500);
        assertEquals(2, errors.data.size());
        assertSame(songs.get(2), errors.data.get(1));
        assertEquals(0, recorder.lastState());
        assertEquals(0, recorder.completed);
    }
}
