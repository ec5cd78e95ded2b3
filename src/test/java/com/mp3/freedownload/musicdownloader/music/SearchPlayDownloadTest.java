/*
 * Robolectric tests that walk MainActivity from the home search bar into MusicSearchFragment.
 * There, each child SearchResultFragment page holds a RecyclerView of one platform's results. The
 * tests then play a tapped result in the sliding panel and download it through DownloadActivity.
 * StubServer starts once per class, and storage permissions are granted before each launch. The
 * static helpers await, find, resultLists and titles are shared; HomeDialogsTest uses await and
 * find too. The panel changes state only as the window is drawn, so every wait that checks it
 * calls drawFrame on each round.
 */
package com.mp3.freedownload.musicdownloader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.framework.notification.NotificationCenter;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.play.PlaylistManager;
import com.mp3.freedownload.musicdownloader.play.Song;
import com.mp3.freedownload.musicdownloader.searchrecord.SearchHistoryManager;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** From home to the search screen, a search on every platform, playing a result, downloading it. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlayDownloadTest {

    private ActivityController<? extends Activity> controller;
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void start() throws Exception {
        // Storage permissions are granted before launch, so the app does not ask for storage at
        // start the way it does in HomeDialogsTest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = StartAppTest.launch();
        main = (MainActivity) controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Waits up to 20 s of wall time. Each round advances the main looper 50 ms and sleeps 10
        // ms, and throws AssertionError once the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * One bitmap is reused across frames and recreated only when the decor view's size changes.
     */
    private static android.graphics.Bitmap frame;

    /** Draws the window once, as a display frame would (the panel slides as it is drawn). */
    static void drawFrame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        }
        root.draw(new android.graphics.Canvas(frame));
    }

    static <T extends View> List<T> find(View view, Class<T> type, List<T> into) {
        // Depth-first, with each view added before its children. It returns the same list it was
        // given, so callers can chain.
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    /** Home's search bar, then the keyword with the keyboard's search key. */
    private MusicSearchFragment search(String keyword) throws Exception {
        main.findViewById(R.id.search_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final MusicSearchFragment search = (MusicSearchFragment) main.getSupportFragmentManager().findFragmentByTag("MusicSearchFragment");
        assertTrue(search.isVisible());
        EditText field = search.getView().findViewById(R.id.et_search);
        field.setText(keyword);
        // IME_ACTION_SEARCH on the field acts like the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until at least three lists each have an adapter with two or more items and two or
        // more laid-out rows, meaning every platform tab is bound and drawn.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<RecyclerView> lists = resultLists(search);
                if (lists.size() < 3) return false;
                for (RecyclerView list : lists) {
                    if (list.getAdapter() == null || list.getAdapter().getItemCount() < 2 || list.getChildCount() < 2) return false;
                }
                return true;
            }
        });
        return search;
    }

    static List<RecyclerView> resultLists(MusicSearchFragment search) {
        List<RecyclerView> lists = new ArrayList<>();
        for (Fragment page : search.getChildFragmentManager().getFragments()) {
            // Pages whose view is not yet created are skipped.
            if (page instanceof SearchResultFragment && page.getView() != null) find(page.getView(), RecyclerView.class, lists);
        }
        return lists;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only laid-out children, not the whole adapter, and skips children without
            // result_item_title.
            TextView title = list.getChildAt(i).findViewById(R.id.result_item_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void aSearchForAnArtistListsItsTracksOnEveryPlatformTab() throws Exception {
        MusicSearchFragment search = search("Lena Hart");
        List<RecyclerView> lists = resultLists(search);
        // Every one of the three tabs must list both of the stub server's tracks for this artist.
        assertEquals(3, lists.size());
        for (RecyclerView list : lists) {
            List<String> titles = titles(list);
            assertTrue(titles.toString(), titles.contains("Summer Rain") && titles.contains("Blue Harbour"));
        }
        // The newest keyword sits at index 0 of the search history.
        assertEquals("Lena Hart", SearchHistoryManager.getHistory(main)[0]);
        // The guide gives way to the tabs.
        assertEquals(View.INVISIBLE, search.getView().findViewById(R.id.search_guide_layout).getVisibility());

        // Back from search goes home.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.isVisible());
    }

    @Test
    public void aPlatformChangeBeforeAnySearchLeavesThePagesOnTheirGuide() throws Exception {
        main.findViewById(R.id.search_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MusicSearchFragment search = (MusicSearchFragment) main.getSupportFragmentManager().findFragmentByTag("MusicSearchFragment");
        // The platforms refresh event comes before any search, so every page with a view must
        // still show its guide. The page count proves the loop checked at least one page.
        NotificationCenter.getInstance().publish("event_platforms_refresh", null);
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment page : search.getChildFragmentManager().getFragments()) {
            if (page instanceof SearchResultFragment && page.getView() != null) {
                pages++;
                assertEquals(View.VISIBLE, page.getView().findViewById(R.id.guide_layout).getVisibility());
            }
        }
        assertTrue(pages > 0);
    }

    @Test
    public void aHotWordIsSearchedOnTheSearchScreen() throws Exception {
        // Hot words arrive asynchronously, so the test waits for the first one.
        final ViewGroup hotWords = main.findViewById(R.id.hot_words_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hotWords.getChildCount() > 0;
            }
        });
        String word = ((TextView) hotWords.getChildAt(0)).getText().toString();
        hotWords.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final MusicSearchFragment search = (MusicSearchFragment) main.getSupportFragmentManager().findFragmentByTag("MusicSearchFragment");
        assertEquals(word, ((EditText) search.getView().findViewById(R.id.et_search)).getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<RecyclerView> lists = resultLists(search);
                return !lists.isEmpty() && titles(lists.get(0)).size() > 0;
            }
        });
        // The first tab's results include a track titled with the hot word itself.
        assertTrue(titles(resultLists(search).get(0)).contains(word));
    }

    @Test
    public void aTappedResultPlaysInThePanelAndItsDownloadGoesThroughDownloadActivity() throws Exception {
        MusicSearchFragment search = search("Lena Hart");
        RecyclerView list = resultLists(search).get(0);
        final View row = list.getChildAt(0);
        final String title = ((TextView) row.findViewById(R.id.result_item_title)).getText().toString();
        row.performClick();
        final SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // Polls until the panel is expanded and the playlist's current song has the tapped row's
        // title. drawFrame runs on each poll so the panel can finish sliding.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Song current = PlaylistManager.getInstance().getCurrentSong();
                drawFrame(main);
                return panel.getPanelState() == PanelState.EXPANDED && current != null && title.equals(current.title);
            }
        });
        // The current song's path lies under the stub server's /media/, so playback uses a
        // resolved stream rather than the search URL.
        assertTrue(PlaylistManager.getInstance().getCurrentSong().path.startsWith(System.getProperty("stub.server") + "/media/"));
        assertEquals(title, ((TextView) main.findViewById(R.id.control_title)).getText().toString());

        // Back collapses the panel first.
        main.onBackPressed();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawFrame(main);
                return panel.getPanelState() == PanelState.COLLAPSED;
            }
        });

        // The row's download button opens the download picker with the track.
        int before = FileDataSource.getInstance().getActiveCount() + FileDataSource.getInstance().getCompletedCount();
        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // Skips other started activities until DownloadActivity. picker ends null if none was
        // started.
        while (picker != null && !DownloadActivity.class.getName().equals(picker.getComponent().getClassName())) {
            picker = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(picker);
        // The track travels as the serializable extra extra_data_track.
        assertEquals(title, ((TrackBean) picker.getSerializableExtra("extra_data_track")).getTitle());

        // Robolectric does not run started activities, so the picker is built from the captured
        // intent.
        final DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, picker).setup().get();
        final List<TextView> rows = new ArrayList<>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows.clear();
                // The resource rows are the TextViews under main_layout that have a click
                // listener.
                for (TextView t : find(download.findViewById(R.id.main_layout), TextView.class, new ArrayList<TextView>())) {
                    if (t.hasOnClickListeners()) rows.add(t);
                }
                return !rows.isEmpty();
            }
        });
        rows.get(0).performClick();
        final int had = before;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FileDataSource.getInstance().getActiveCount() + FileDataSource.getInstance().getCompletedCount() > had;
            }
        });
        // Advances 300 ms so a finish posted with a delay has run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(download.isFinishing());
    }

    @Test
    public void aPlayingChangeOutsideLoopOrderRedrawsTheRowsWithoutAddingOne() throws Exception {
        MusicSearchFragment search = search("The Low Roads");
        RecyclerView list = resultLists(search).get(0);
        // The adapter's item count before playing. The playing change must leave both this count
        // and the child count unchanged.
        int rows = list.getAdapter().getItemCount();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Switches to loop-repeat and publishes the playing change, which is the case outside loop
        // order that redraws the rows.
        PlaylistManager.getInstance().setLoopRepeat();
        NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays out the list at its current size, so the rebound rows are in place
        // before the children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(rows, list.getChildCount());
        // PlaylistManager is a process-wide singleton, so loop order is restored for later tests.
        PlaylistManager.getInstance().setLoopOrder();
    }
}
