/*
 * Gathers what the player tests share. The Robolectric MediaPlayer shadow plays a song only after
 * its path is registered with knownMedia. The PlaylistManager singleton set by playList keeps its
 * state across tests until resetPlaylist clears it, which the tests do in @After. Recorder and
 * Topic only append what they receive, so tests read them after moving the looper with idle().
 */
package com.mp3.freedownload.musicdownloader.play;

import android.content.Intent;
import android.os.Looper;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Songs the MediaPlayer shadow knows, a bound MusicService and what the player reports. */
final class PlayerTesting {

    private PlayerTesting() {
    }

    /** Three local songs of 3, 4 and 5 s, ready to play after 100 ms each. */
    static List<Song> threeSongs() {
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Song song = new Song(String.valueOf(i + 1), "Song " + i, i, 2020, 60000,
                    "/sdcard/Music/song" + i + ".mp3", "Album", 1, "Artist " + i);
            // The player's durations come from these registrations: 3000, 4000 and 5000 ms for i =
            // 0, 1 and 2.
            knownMedia(song.path, 3000 + i * 1000);
            songs.add(song);
        }
        return songs;
    }

    static void knownMedia(String path, int duration) {
        // The 100 is the shadow's preparation delay in ms, so preparation completes 100 ms of
        // looper time after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 100));
    }

    static void playList(List<Song> songs, int current) {
        PlaylistManager.getInstance().setLoopRepeat();
        PlaylistManager.getInstance().replaceSongs(songs);
        // The current song must be one of the list; a bad index throws from songs.get.
        PlaylistManager.getInstance().setCurrentSong(songs.get(current));
    }

    static void resetPlaylist() {
        PlaylistManager.getInstance().setCurrentSong(null);
        PlaylistManager.getInstance().clearSongs();
        PlaylistManager.getInstance().setLoopOrder();
    }

    static MusicService boundService() {
        // create() runs onCreate; the service is then reached through its LocalBinder, and the
        // cast fails if onBind returns another binder type.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MusicService.LocalBinder binder = (MusicService.LocalBinder) service.onBind(new Intent(service, MusicService.class));
        return binder.getService();
    }

    static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the player's media is the song's. */
    static boolean plays(PlayerAdapter player, Song song) {
        // False when the player has no data source yet, since the comparison starts from the
        // song's side.
        return DataSource.toDataSource(song.path).equals(shadowOf(player.getMediaPlayer()).getDataSource());
    }

    /** Records the states, positions and completions a player reports. */
    static class Recorder extends PlaybackInfoListener {
        final List<Integer> states = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        int prepared;
        int completed;

        @Override
        public void onStateChanged(int state) {
            states.add(state);
        }

        @Override
        public void onPositionChanged(int position) {
            positions.add(position);
        }

        @Override
        public void onPrepared() {
            prepared++;
        }

        @Override
        public void onPlaybackCompleted() {
            completed++;
        }

        int lastState() {
            // Throws when nothing has been reported yet.
            return states.get(states.size() - 1);
        }
    }

    /** Collects what is published under one topic. */
    static class Topic implements TopicSubscriber<Object> {
        final List<Object> data = new ArrayList<>();

        Topic(String topic) {
            // Subscribes on construction, so events published earlier are not collected.
            NotificationCenter.getInstance().subscribe(topic, this);
        }

        @Override
        public void onEvent(String topic, Object o) {
            data.add(o);
        }
    }
}
