/*
 * Opens PlaylistActivity over the three PlayerTesting songs, with song 0 current and the loop set
 * to order, then drives it through its views. Rows come from the RecyclerView's view holders, and
 * every change is checked both in PlaylistManager and in the list. tearDown destroys the activity
 * and resets the singleton playlist.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briteria.framework.util.PrefsUtils;
import com.mp3.freedownload.musicdownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.mp3.freedownload.musicdownloader.play.PlayerTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The playlist screen over PlaylistManager's list. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    private List<Song> songs;
    private ActivityController<PlaylistActivity> controller;
    private PlaylistActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        songs = PlayerTesting.threeSongs();
        PlayerTesting.playList(songs, 0);
        // Overrides the repeat style that playList sets, so the loop label starts at loop_order.
        PlaylistManager.getInstance().setLoopOrder();
        controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        activity = controller.get();
        // Runs what setup left posted on the looper before any row is read.
        idle(0);
        list = activity.findViewById(R.id.rv_playlist);
    }

    @After
    public void tearDown() {
        controller.destroy();
        PlayerTesting.resetPlaylist();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws a NullPointerException for it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void switchesDeletesAndClears() {
        PlayerTesting.Topic byHand = new PlayerTesting.Topic("event_switch_current_playing_by_hand");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Song 1", ((TextView) row(1).findViewById(R.id.result_item_title)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_current).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_current).getVisibility());

        // Choosing another row makes it current, leaves loop order and publishes one by-hand
        // switch; choosing the row that is already current publishes nothing more.
        row(1).performClick();
        idle(0);
        assertSame(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        assertFalse(PlaylistManager.getInstance().isLoopOrder());
        assertEquals(1, byHand.data.size());
        row(1).performClick();
        assertEquals(1, byHand.data.size());

        // Deleting row 2 removes song 2 from both the manager's list and the adapter, leaving two.
        row(2).findViewById(R.id.btn_delete).performClick();
        idle(0);
        assertEquals(2, PlaylistManager.getInstance().getSongs().size());
        assertFalse(PlaylistManager.getInstance().getSongs().contains(songs.get(2)));
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.iv_playlist_clear).performClick();
        idle(0);
        assertTrue(PlaylistManager.getInstance().getSongs().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.blank).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loopStyleCyclesOrderShuffleRepeat() {
        TextView loopText = activity.findViewById(R.id.tv_loop);
        assertEquals(activity.getString(R.string.loop_order), loopText.getText().toString());
        String[] expected = {activity.getString(R.string.loop_shuffle), activity.getString(R.string.loop_repeat),
                activity.getString(R.string.loop_order)};
        for (int i = 0; i < 3; i++) {
            (i == 1 ? loopText : activity.findViewById(R.id.iv_loop)).performClick();
            assertEquals(expected[i], loopText.getText().toString());
            assertEquals((i + 1) % 3, PrefsUtils.getInt(activity, "pref_playlist_loop_style", -1));
        }
    }

    @Test
    public void aSwitchMadeElsewhereMovesTheMark() {
        // The current song changes without a row click. The publish on
        // "event_switch_current_playing_all" is what the list is expected to follow, and 1000 ms
        // gives it time to redraw.
        PlaylistManager.getInstance().setCurrentSong(songs.get(2));
        com.briteria.framework.notification.NotificationCenter.getInstance()
                .publish("event_switch_current_playing_all", null);
        idle(1000);
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_current).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_current).getVisibility());
    }
}
