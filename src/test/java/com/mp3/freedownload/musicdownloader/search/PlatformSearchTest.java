package com.mp3.freedownload.musicdownloader.search;

import android.app.Activity;

import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadInfo;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.DownloadExtractor;
import com.mp3.freedownload.musicdownloader.base.ExtractorGetter;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.download.DownloadHelper;
import com.mp3.freedownload.musicdownloader.yt.BothSearch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search by platform code through BothSearch, and resolve a result, as the result pages and the player do. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSearchTest {
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = StubServer.start();
    }

    /** What BothSearch reported for one search: "results" with the tracks, or "unsupported". */
    static class Reply implements BothSearch.IOnBothSearchCallback {
        final List<String> events = new ArrayList<>();
        List<TrackBean> tracks;

        @Override public void onUnsupported() { events.add("unsupported"); }
        @Override public void onResults(List<TrackBean> results) { tracks = results; events.add("results"); }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            if (tracks != null) for (TrackBean t : tracks) titles.add(t.getTitle());
            return titles;
        }
    }

    static Reply search(BothSearch search, String query, String platform) throws Exception {
        final Reply reply = new Reply();
        search.setCallback(reply);
        search.search(query, platform);
        Await.until(() -> !reply.events.isEmpty());
        return reply;
    }

    static Video resolve(TrackBean track) throws Exception {
        final List<Object> got = new ArrayList<>();
        DownloadExtractor extractor = ExtractorGetter.createDownloadExtractor(GlobalContext.getInstance().getContext(), track.getPlatform());
        extractor.setCallBack(new DownloadExtractor.IOnGetDownloadUrlCallBack() {
            @Override public void onSuccess(Video video) { got.add(video); }
            @Override public void onFailure() { got.add("failure"); }
        });
        extractor.fetchDownloadUrl(track);
        Await.until(() -> !got.isEmpty());
        return (Video) got.get(0);
    }

    /** Downloads the resource through the engine as DownloadActivity does; answers the file's bytes. */
    static byte[] download(MediaResource resource) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadHelper.startDownload(activity, resource);
        final String key = resource.getKey();
        final DownloadInfo[] info = new DownloadInfo[1];
        Await.until(() -> {
            for (DownloadInfo i : Wink.getInstance().getCompletedDownloads()) if (i.getKey().equals(key)) info[0] = i;
            return info[0] != null;
        });
        return Files.readAllBytes(new File(info[0].getLocalFilePath()).toPath());
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Two queries that match, one that matches nothing; then one result resolved and downloaded. */
    private void searchesAndResolves(String platform, String resolveId) throws Exception {
        BothSearch search = new BothSearch();
        Reply byArtist = search(search, "LENA hart", platform);
        assertEquals("[Summer Rain, Blue Harbour]", byArtist.titles().toString());
        for (TrackBean t : byArtist.tracks) assertEquals(platform, t.getPlatform());

        Reply byTitle = search(search, "midnight train", platform);
        assertEquals("[Midnight Train]", byTitle.titles().toString());
        assertEquals("The Low Roads", byTitle.tracks.get(0).getAuthor());

        Reply none = search(search, "no such song", platform);
        assertTrue(none.titles().isEmpty());

        List<TrackBean> found = new ArrayList<>(byArtist.tracks);
        found.addAll(byTitle.tracks);
        TrackBean track = null;
        for (TrackBean t : found) if (t.getStreamURL().contains(resolveId) || resolveId.equals(t.getId())) track = t;
        Video video = resolve(track);
        assertEquals(track.getTitle(), video.title);
        assertEquals(1, video.resources.size());
        MediaResource resource = video.resources.get(0);
        String media = base + "/media/" + resolveId + ".wav";
        assertEquals(media, resource.getUrl());
        assertEquals("wav", resource.ext);
        assertArrayEquals(fetch(media), download(resource));
    }

    @Test
    public void soundCloud() throws Exception {
        searchesAndResolves("1", "t2");
    }

    @Test
    public void xiami() throws Exception {
        searchesAndResolves("5", "t1");
    }

    @Test
    public void rilds() throws Exception {
        searchesAndResolves("3", "t3");
    }
}
