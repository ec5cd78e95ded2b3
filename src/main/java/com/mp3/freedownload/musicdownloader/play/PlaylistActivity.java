/*
 * Shows the shared playlist from PlaylistManager in a RecyclerView and lets the user pick a song,
 * delete or clear songs, and cycle a loop style stored in preferences. Picking a song makes it
 * PlaylistManager's current song and publishes a by-hand switch event. In the other direction, the
 * activity listens for "event_switch_current_playing_all" to redraw the highlight and scroll to
 * the playing row. The subscriber is registered in onCreate and removed in onDestroy. The
 * container height is recomputed after each change in list size.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.DeviceManager;
import com.briteria.framework.util.PrefsUtils;

import java.util.ArrayList;

public class PlaylistActivity extends BaseActivity implements View.OnClickListener {
    private PlaylistAdapter playlistAdapter;
    private ImageView loopImage;
    private TextView loopText;
    private LinearLayout playlistLayout;
    private RecyclerView playlistView;
    private SwitchCurrentPlaylistPlayingSubscriber playingSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        initImmersiveTitle();

        initViews();

        // The subscription is made after initViews, so events find a ready adapter. It is paired
        // with the unsubscribe in onDestroy so that the subscriber does not outlive the activity.
        playingSubscriber = new SwitchCurrentPlaylistPlayingSubscriber();
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", playingSubscriber);
    }

    private void initViews() {
        loopImage = (ImageView) findViewById(R.id.iv_loop);
        loopText = (TextView) findViewById(R.id.tv_loop);
        playlistLayout = (LinearLayout) findViewById(R.id.playlist_layout);
        playlistView = (RecyclerView) findViewById(R.id.rv_playlist);

        findViewById(R.id.blank).setOnClickListener(this);
        findViewById(R.id.iv_playlist_clear).setOnClickListener(this);
        loopImage.setOnClickListener(this);
        loopText.setOnClickListener(this);


        // The stored style is 0, 1 or 2, shown as order, shuffle or repeat by updateLoopStyle, and
        // defaults to 0 when nothing is saved. It is a separate value from PlaylistManager's own
        // loopStyle.
        int currentLoopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        updateLoopStyle(currentLoopStyle);


        playlistAdapter = new PlaylistAdapter(this);
        playlistAdapter.setOnHandleListener(new PlaylistAdapter.IOnHandleListener() {
            @Override
            public void onPlaylistChanged() {
                updatePlaylistHeight();
            }

            @Override
            public void onSongSelected(Song song) {
                switchToSong(song);
            }
        });

        playlistView.setAdapter(playlistAdapter);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistView.setHasFixedSize(true);

        updatePlaylistHeight();

        // The adapter receives PlaylistManager's own list object, not a copy. Removals made
        // through removeSong or clearSongs therefore appear after notifyDataSetChanged without
        // calling setSongs again.
        playlistAdapter.setSongs((ArrayList<Song>) PlaylistManager.getInstance().getSongs());
        // The index is -1 when the list is empty, there is no current song, or the current song is
        // not in the list. In those cases no scroll happens.
        if (playlistAdapter.getCurrentIndex() >= 0) {
            playlistView.smoothScrollToPosition(playlistAdapter.getCurrentIndex());
        }
    }

    /**
     * 设置播放列表View高度
     * <p/>
     * 播放列表数量
     * 5及以下: 高度248dp
     * 6 - 7:   高度自适应内容
     * 8及以上: 高度362dp
     */
    private void updatePlaylistHeight() {
        // The size is read live from PlaylistManager, so callers must change the list first and
        // call this afterwards, as the delete and clear paths do.
        ArrayList<Song> songList = (ArrayList<Song>) PlaylistManager.getInstance().getSongs();
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (songList.size() <= 5) {
            height = DeviceManager.dpToPx(this, 248.0F);
        } else if (songList.size() >= 8) {
            height = DeviceManager.dpToPx(this, 362.0F);
        }

        // New LayoutParams replace the ones from the XML layout. The width is always MATCH_PARENT,
        // and only the height varies.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        playlistLayout.setLayoutParams(params);
        playlistLayout.requestLayout();
    }

    private void switchToSong(Song song) {
        // A manual pick forces PlaylistManager into repeat mode before the song changes. It does
        // not touch the stored preference that the loop button shows.
        PlaylistManager.getInstance().setLoopRepeat();
        PlaylistManager.getInstance().setCurrentSong(song);
        // The event carries null data, so listeners read the new current song from
        // PlaylistManager.
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blank:
                // finishAfterTransition exists only from API 21, so older devices just finish.
                if (Build.VERSION.SDK_INT >= 21) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.iv_loop:
            case R.id.tv_loop:
                toggleLoopStyle();
                break;
            case R.id.iv_playlist_clear:
                // clearSongs empties the same list the adapter holds, so a refresh is enough to
                // show it empty. The current song is left as it was.
                PlaylistManager.getInstance().clearSongs();
                playlistAdapter.notifyDataSetChanged();
                updatePlaylistHeight();
                break;
        }
    }

    private void toggleLoopStyle() {
        int currentLoopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        // The style cycles 0, 1, 2, 0. For example, a stored 2 gives 3, which is above 2, so it
        // wraps to 0.
        int nextLoopStyle = currentLoopStyle + 1 > 2 ? 0 : currentLoopStyle + 1;
        PrefsUtils.putInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", nextLoopStyle);
        updateLoopStyle(nextLoopStyle);
    }

    private void updateLoopStyle(int loopStyle) {
        // A value outside 0 to 2 leaves the icon and text unchanged.
        switch (loopStyle) {
            case 0:
                loopImage.setImageResource(R.drawable.ic_loop_order_gray);
                loopText.setText(getString(R.string.loop_order));
                break;
            case 1:
                loopImage.setImageResource(R.drawable.ic_loop_shuffle_gray);
                loopText.setText(getString(R.string.loop_shuffle));
                break;
            case 2:
                loopImage.setImageResource(R.drawable.ic_loop_repeat_gray);
                loopText.setText(getString(R.string.loop_repeat));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", playingSubscriber);
        super.onDestroy();
    }

    /**
     * NotificationCenter的信息订阅者
     */
    class SwitchCurrentPlaylistPlayingSubscriber implements TopicSubscriber<Song> {

        @Override
        public void onEvent(String topic, Song data) {
            // Only this topic is handled, and only once the adapter exists.
            if ("event_switch_current_playing_all".equals(topic) && playlistAdapter != null) {
                // 刷新与PlaylistManager数据一致
                playlistAdapter.notifyDataSetChanged();
                // 滚动到当前播放歌曲位置
                if (playlistAdapter.getCurrentIndex() >= 0) {
                    playlistView.smoothScrollToPosition(playlistAdapter.getCurrentIndex());
                }
            }
        }
    }
}
