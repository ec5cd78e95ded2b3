/*
 * Robolectric tests of DownloadActivity, the picker that opens with a TrackBean extra. The picker
 * resolves the track's stream URL against StubServer and adds one TextView row per resource to
 * main_layout, or a single extract_error_hint row. setUp starts the server, and track builds
 * tracks whose stream URL points at it. await polls in real time while advancing the main looper,
 * because resolving and downloading finish asynchronously. Tapping a row shows a toast, bumps the
 * download_click_times preference and finishes the picker, and Wink then completes a download
 * whose bytes must equal the server's media file. The last test drives DownloadResourcesAdapter
 * alone in a RecyclerView to check that only one resource is checked at a time.
 */
package com.mp3.freedownload.musicdownloader.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.framework.util.PrefsUtils;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadInfo;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.VideoSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The download picker, opened for a track as the search results open it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * The base URL that StubServer.start returns. Every stream and media URL in these tests is
     * built on it.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void listsTheTracksStreamAndATapDownloadsItAndCloses() throws Exception {
        // The id t2 gives the stream URL /soundcloud/stream/t2. The downloaded file is later
        // compared with /media/t2.wav from the same server.
        DownloadActivity activity = open(track("t2", "Midnight Train"));
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
        // The progress layout must be gone once the single resource row appears.
        await(() -> rows(main).size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        TextView row = rows(main).get(0);
        assertEquals("Midnight Train", row.getText().toString());

        row.performClick();
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        // After one tap the counter reads 1. HomeDialogsTest sets this same preference to 5 to
        // bring up the rating prompt.
        assertEquals(1, PrefsUtils.getInt(RuntimeEnvironment.getApplication(), "download_click_times", 0));
        // Advances the main looper 300 ms before checking isFinishing, so a finish posted with a
        // delay has run.
        idle();
        assertTrue(activity.isFinishing());

        // A one-element array lets the lambda hand back its result. The loop keeps the last entry
        // in getCompletedDownloads.
        final DownloadInfo[] done = new DownloadInfo[1];
        await(() -> {
            for (DownloadInfo info : Wink.getInstance().getCompletedDownloads()) done[0] = info;
            return done[0] != null;
        });
        assertEquals("Midnight Train", done[0].getTitle());
        // The saved file must match, byte for byte, a fresh fetch of the media URL from the
        // server.
        assertArrayEquals(fetch(server + "/media/t2.wav"), Files.readAllBytes(new File(done[0].getLocalFilePath()).toPath()));
    }

    @Test
    public void aTrackWithoutAStreamShowsTheHintAndStaysOpen() throws Exception {
        // No stream is expected for the id nope. The picker therefore shows only the hint row,
        // stays open and queues nothing in Wink.
        DownloadActivity activity = open(track("nope", "Ghost Song"));
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
        await(() -> rows(main).size() == 1);
        assertEquals(activity.getString(R.string.extract_error_hint), rows(main).get(0).getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(Wink.getInstance().getActiveDownloads().isEmpty());
    }

    @Test
    public void withoutATrackTheHintShowsAndTheBlankAreaCloses() throws Exception {
        // Without any track extra, the hint row is present straight after setup, so no await is
        // needed.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
        assertEquals(activity.getString(R.string.extract_error_hint), rows(main).get(0).getText().toString());
        assertFalse(activity.isFinishing());

        // The blank area outside the picker's content closes the activity.
        activity.findViewById(R.id.blank).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resourceListMovesItsSingleCheckToTheTappedRow() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Two MediaResources for one video, named 128k and 320k. Both point at the same media file
        // and differ only in the query string.
        Video video = new Video(VideoSource.sc);
        video.title = "Blue Harbour";
        List<MediaResource> resources = new ArrayList<>();
        for (String name : new String[]{"128k", "320k"}) {
            MediaResource res = new MediaResource(video, "audio/mpeg", server + "/media/t3.mp3?q=" + name);
            res.name = name;
            resources.add(res);
        }
        final List<MediaResource> chosen = new ArrayList<>();
        DownloadResourcesAdapter adapter = new DownloadResourcesAdapter(host, video.title);
        adapter.setOnResourceSelectedListener(chosen::add);
        adapter.setResources(resources);
        RecyclerView list = new RecyclerView(host);
        // With no item animator, rebound rows take their new state at once, so check reads the
        // final visibility rather than a view still animating.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        idle();
        // Before any tap, the first row is checked and the second is not.
        assertEquals(View.VISIBLE, check(list, 0));
        assertEquals(View.INVISIBLE, check(list, 1));

        list.getChildAt(1).performClick();
        idle();
        assertEquals(View.INVISIBLE, check(list, 0));
        assertEquals(View.VISIBLE, check(list, 1));
        // subList(1, 2) is the 320k resource alone. The listener fired exactly once, for the
        // tapped row, and the initial check on row 0 reported nothing.
        assertEquals(resources.subList(1, 2), chosen);
    }

    private static int check(RecyclerView list, int row) {
        // Uses the child index as the row position, which holds here because both rows are laid
        // out from the top of the list.
        return list.getChildAt(row).findViewById(R.id.item_resource_check).getVisibility();
    }

    // ---------------------------------------------------------------------------------------------

    /** A SoundCloud result as the search lists it: its stream URL answers the media URL. */
    private TrackBean track(String id, String title) {
        TrackBean track = new TrackBean(id, "", title, "The Low Roads", "", server + "/soundcloud/stream/" + id, "");
        track.setPlatform("1");
        track.setDuration(5000);
        return track;
    }

    private static DownloadActivity open(TrackBean track) {
        // The track travels as the EXTRA_DATA_TRACK extra, and setup runs create, start and resume
        // before the activity is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class);
        intent.putExtra(DownloadActivity.EXTRA_DATA_TRACK, track);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** The rows added under the ad and progress slots: one per resource, or the hint. */
    private static List<TextView> rows(ViewGroup main) {
        // Only direct TextView children count, so the other children of main_layout are skipped.
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof TextView) rows.add((TextView) main.getChildAt(i));
        }
        return rows;
    }

    private static void idle() {
        // idleFor moves the looper clock forward 300 ms, running tasks posted with delays up to
        // that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Waits up to 15 s of wall time. Each round sleeps 20 ms so other threads can progress,
        // then advances the looper 50 ms for posted callbacks, and throws AssertionError once the
        // deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the body in 8192-byte chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
