/*
 * Runs LFSearch against the StubServer. search() installs a fresh Recorder, starts a query and
 * waits for the first callback, and music info is fetched with getMusicInfo on a track's stream
 * URL. The tests cover matches by artist and by title, no match, a page with no play link, and the
 * platform id that picks the download extractor.
 */
package com.mp3.freedownload.musicdownloader.search;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.base.ExtractorGetter;
import com.mp3.freedownload.musicdownloader.base.SearchExtractor;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.lastfm.LFSearch;
import com.mp3.freedownload.musicdownloader.yt.DefaultDownload;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LastFmSearchTest {
    private static String base;

    @BeforeClass
    public static void server() throws Exception {
        base = StubServer.start();
    }

    /** Collects what an extractor reports: results, errors, music info. */
    static class Recorder implements SearchExtractor.IOnSearchResultsCallBack, SearchExtractor.IOnGetMusicInfoCallBack {
        /**
         * Events are kept in arrival order; tracks, query and info keep the last values reported.
         */
        final List<Object> events = new ArrayList<>();
        List<TrackBean> tracks;
        String query;
        Object info;

        @Override public void onResults(List<TrackBean> trackBeans, String q) { tracks = trackBeans; query = q; events.add("results"); }
        @Override public void onError(String q) { query = q; events.add("error"); }
        @Override public void onSuccess(Object result) { info = result; events.add("info"); }
        @Override public void onFailure() { events.add("failure"); }
    }

    /**
     * Waits only for the first event, so a later callback on the same recorder is not awaited.
     */
    private static Recorder search(LFSearch search, String query) throws Exception {
        final Recorder recorder = new Recorder();
        search.setResultsCallBack(recorder);
        search.search(query);
        Await.until(() -> !recorder.events.isEmpty());
        return recorder;
    }

    @Test
    public void findsTracksByArtistAndTitleAndTheYouTubeIdOnTheirPage() throws Exception {
        LFSearch search = new LFSearch();
        Recorder byArtist = search(search, "the low roads");
        // The artist query matches two tracks. Each stream URL is the track's Last.fm page on the
        // stub server, and the query is echoed back as sent.
        assertEquals("low roads", 2, byArtist.tracks.size());
        TrackBean first = byArtist.tracks.get(0);
        assertEquals("Midnight Train", first.getTitle());
        assertEquals("The Low Roads", first.getAuthor());
        assertEquals(base + "/lastfm/music/t2", first.getStreamURL());
        assertEquals("the low roads", byArtist.query);

        // An upper-case title query still finds one track.
        Recorder byTitle = search(search, "NEON");
        assertEquals(1, byTitle.tracks.size());
        assertEquals("Mira Sol", byTitle.tracks.get(0).getAuthor());

        final Recorder info = new Recorder();
        search.setMusicInfoCallBack(info);
        // The page URL from the search yields "ytt2" through onSuccess.
        search.getMusicInfo(first.getStreamURL());
        Await.until(() -> !info.events.isEmpty());
        assertEquals("ytt2", info.info);
    }

    @Test
    public void noMatchIsAnErrorAndAPageWithoutPlayLinkAFailure() throws Exception {
        LFSearch search = new LFSearch();
        Recorder none = search(search, "no such song");
        // The only event is onError, not an empty result list, so tracks stays null.
        assertEquals("[error]", none.events.toString());
        assertNull(none.tracks);

        final Recorder info = new Recorder();
        search.setMusicInfoCallBack(info);
        search.getMusicInfo(base + "/lastfm/music/unknown");
        Await.until(() -> !info.events.isEmpty());
        // A page without the play link reports onFailure and nothing else.
        assertEquals("[failure]", info.events.toString());
    }

    @Test
    public void resultsCarryThePlatformSoTheyReachADownloadExtractor() throws Exception {
        TrackBean track = search(new LFSearch(), "summer").tracks.get(0);
        assertEquals("2", track.getPlatform());
        // Platform "2" on search results makes ExtractorGetter hand back a DefaultDownload.
        assertEquals(DefaultDownload.class, ExtractorGetter.createDownloadExtractor(null, track.getPlatform()).getClass());
    }
}
