/*
 * Checks the search history kept by SearchHistoryManager: newest first, no duplicates, at most ten
 * entries. Also checks the hot words HotWordsPresenter fetches from the StubServer, which is
 * started once for the class.
 */
package com.mp3.freedownload.musicdownloader.search;

import android.content.Context;
import android.os.Looper;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.hotwords.HotWordsPresenter;
import com.mp3.freedownload.musicdownloader.searchrecord.SearchHistoryManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndHotWordsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void historyKeepsNewestFirstWithoutRepeatsAndClears() {
        Context context = GlobalContext.getInstance().getContext();
        assertEquals(0, SearchHistoryManager.getHistory(context).length);
        SearchHistoryManager.addHistory(context, "lena");
        SearchHistoryManager.addHistory(context, "neon");
        // Adding "lena" again moves it to the front instead of adding a second copy.
        SearchHistoryManager.addHistory(context, "lena");
        assertArrayEquals(new String[]{"lena", "neon"}, SearchHistoryManager.getHistory(context));

        SearchHistoryManager.clearHistory(context);
        assertEquals(0, SearchHistoryManager.getHistory(context).length);
    }

    @Test
    public void historyKeepsOnlyTheNewestTen() {
        Context context = GlobalContext.getInstance().getContext();
        // Of q1 to q12 only the newest ten survive, from q12 first down to q3; q1 and q2 are
        // dropped.
        for (int i = 1; i <= 12; i++) {
            SearchHistoryManager.addHistory(context, "q" + i);
        }
        // An empty query is not stored: the count stays 10 and q12 stays first.
        SearchHistoryManager.addHistory(context, "");
        String[] history = SearchHistoryManager.getHistory(context);
        assertEquals(10, history.length);
        assertEquals("q12", history[0]);
        assertEquals("q3", history[9]);
    }

    @Test
    public void hotWordsArriveFromTheBackendOnTheMainThread() throws Exception {
        final List<Object> got = new ArrayList<>();
        HotWordsPresenter presenter = new HotWordsPresenter();
        // Records the looper the callback runs on, then the words, so the test can check that the
        // answer was handed back to the main thread.
        presenter.setCallback(words -> {
            got.add(Looper.myLooper());
            got.add(words);
        });
        presenter.requestHotWords();
        // Await polls with real sleeps, since the request is answered off the main thread.
        Await.until(() -> !got.isEmpty());
        assertSame(Looper.getMainLooper(), got.get(0));
        // The words arrive as a String[].
        List<String> words = Arrays.asList((String[]) got.get(1));
        assertEquals(6, words.size());
        assertEquals("Summer Rain", words.get(0));
    }
}
