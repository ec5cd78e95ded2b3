package com.mp3.freedownload.musicdownloader.search;

import android.os.Looper;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.yt.BothSearch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mp3.freedownload.musicdownloader.search.PlatformSearchTest.resolve;
import static com.mp3.freedownload.musicdownloader.search.PlatformSearchTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchBranchesTest {
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = StubServer.start();
    }

    @Test
    public void aSearchAfterThePlatformChangedAsksTheNewPlatform() throws Exception {
        BothSearch search = new BothSearch();
        assertEquals("1", search(search, "neon", "1").tracks.get(0).getPlatform());
        assertEquals("5", search(search, "neon", "5").tracks.get(0).getPlatform());
        assertEquals("3", search(search, "neon", "3").tracks.get(0).getPlatform());
        assertEquals("[unsupported]", search(search, "neon", "0").events.toString());
    }

    @Test
    public void onlyTheLatestOfQuickSearchesIsAnswered() throws Exception {
        for (String platform : new String[]{"1", "3"}) {
            BothSearch search = new BothSearch();
            PlatformSearchTest.Reply reply = new PlatformSearchTest.Reply();
            search.setCallback(reply);
            search.search("no such song", platform);
            search.search("LENA hart", platform);
            search.search("midnight train", platform);
            Await.until(() -> !reply.events.isEmpty());
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(platform, "[results]", reply.events.toString());
            assertEquals(platform, "[Midnight Train]", reply.titles().toString());
        }
    }

    @Test
    public void soundCloudMillisecondsShowAsTheTrackLength() throws Exception {
        TrackBean track = search(new BothSearch(), "paper moon", "1").tracks.get(0);
        assertEquals("0:06", track.getTimestamp());
        assertEquals(6000, track.getDuration());
        Video video = resolve(track);
        assertEquals(6, video.durationSeconds);
        assertEquals("00:06", video.duration);
    }

    @Test
    public void aSoundCloudStreamThatDoesNotResolveGivesAVideoWithoutResources() throws Exception {
        String info = base + "/soundcloud/stream/none";
        TrackBean track = new TrackBean("9", null, "Gone", "Nobody", "0:01", info, info);
        track.setPlatform("1");
        Video video = resolve(track);
        assertTrue(video.resources == null || video.resources.isEmpty());
    }
}
