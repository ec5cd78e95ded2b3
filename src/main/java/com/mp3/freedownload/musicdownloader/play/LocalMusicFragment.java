/*
 * Screen listing the songs stored on the device, with a native ad slot. Songs are read on a
 * background AsyncTask through SongProvider and handed to LocalMusicAdapter; a tap makes the whole
 * list the PlaylistManager queue with loop repeat and publishes a manual playback switch. Three
 * NotificationCenter subscribers, registered in onCreateView and removed in onDestroyView, refresh
 * the playing marker, delete a song that failed to play, and reload the ad when its config
 * changes. The loading flag keeps a single load task at a time, and the hidden flag decides
 * whether a loaded ad is shown or cached.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.ad.AdCache;
import com.mp3.freedownload.musicdownloader.ad.AdErrorCode;
import com.mp3.freedownload.musicdownloader.ad.HawkAdBean;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.mp3.freedownload.musicdownloader.ad.NativeAdCallback;
import com.mp3.freedownload.musicdownloader.ad.NativeViewBuild;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseFragment;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.mp3.freedownload.musicdownloader.widget.recyclewrapper.RecyclerWrapperView;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends BaseFragment implements NativeAdCallback, LocalMusicAdapter.SongClicked {

    private View rootView;
    LocalMusicAdapter adapter;
    private View emptyView;
    private RecyclerWrapperView recyclerView;
    /**
     * Last non-empty list from SongProvider; the same instance goes to the adapter and, on a tap,
     * to PlaylistManager.
     */
    private List<Song> songs;
    /**
     * True from loadLocalSongs until onSongsLoaded, so pull-to-refresh or showing the fragment
     * again cannot start a second task in the meantime.
     */
    private boolean loading;

    private FrameLayout adContainer;
    private SwitchCurrentLocalPlayingSubscriber playingSubscriber;
    private LocalDeleteSubscriber deleteSubscriber;
    private HawkAdSubscriber adSubscriber;

    /**
     * Follows onHiddenChanged; ads that arrive while hidden are cached instead of shown, and a
     * pending retry does nothing while hidden.
     */
    private boolean hidden = false;
    private Runnable adRetryRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);
        StatusBarUtil.adjustToolbar(context, rootView.findViewById(R.id.custom_toolbar));
        initViews();

        playingSubscriber = new SwitchCurrentLocalPlayingSubscriber();
        deleteSubscriber = new LocalDeleteSubscriber();
        adSubscriber = new HawkAdSubscriber();

        // Each subscription is paired with an unsubscribe of the same instance in onDestroyView,
        // so a recreated view does not leave old subscribers on these topics.
        NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config", adSubscriber);
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", playingSubscriber);
        NotificationCenter.getInstance().subscribe("event_play_error", deleteSubscriber);
        loadLocalSongs();
        refreshAdView();
        return rootView;
    }

    private void initViews() {
        TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        ImageView toolbarLeft = rootView.findViewById(R.id.toolbar_left);
        emptyView = rootView.findViewById(R.id.item_no_content);
        adContainer = (FrameLayout)rootView.findViewById(R.id.ad_hawk_layout);
        rootView.findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        toolbarLeft.setImageResource(R.drawable.ic_back);
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToHomeLayout();
            }
        });
        toolbarTitle.setText(getString(R.string.local_music));
        recyclerView = rootView.findViewById(R.id.rv_local_music);
        adapter = new LocalMusicAdapter(this);
        // Only pull-to-refresh is used, because one query returns the whole device list;
        // onLoadMore stays empty.
        recyclerView.disableLoadMore();//disable loadmore
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setRefreshCallBack(new RecyclerWrapperView.RefreshCallBack() {
            @Override
            public void onRefresh() {
                loadLocalSongs();
            }
            @Override
            public void onLoadMore() {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Becoming visible reloads songs and the ad, picking up files added or deleted while
        // another screen was showing.
        if(!hidden){//如果不是hidden的
            loadLocalSongs();
            refreshAdView();
        }
    }

    private void loadLocalSongs(){
        if(loading){
            return;
        }
        recyclerView.setRefreshing(true);
        loading = true;
        new LocalMusicTask(context).execute();
    }

    /**
     * 活动返回，要自己处理返回需求
     */
    public void navigateBack(){
        switchToHomeLayout();
    }

    private void switchToHomeLayout(){
        NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_home_layout");
    }


    @Override
    public void onSongClicked(Song song) {
        playSong(song, songs);
    }

    /**
     * The order matters: the queue is replaced before the current song is set, so the current song
     * belongs to the new queue, and the event goes out last, once PlaylistManager holds the new
     * state.
     */
    public void playSong(@NonNull Song song, @NonNull List<Song> songs) {
        PlaylistManager.getInstance().setLoopRepeat();
        PlaylistManager.getInstance().replaceSongs(songs);
        PlaylistManager.getInstance().setCurrentSong(song);
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", playingSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_play_error", deleteSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config", adSubscriber);
        // Cancels a pending 20-second ad retry so it cannot run loadAd after the view is gone.
        rootView.removeCallbacks(adRetryRunnable);
        super.onDestroyView();
    }

    class SwitchCurrentLocalPlayingSubscriber implements TopicSubscriber<Song> {

        @Override
        public void onEvent(String s, Song o) {
            // Redraws every row so the playing icon moves, sets load state 3 (the same state
            // onSongsLoaded sets), and scrolls to the new current song when it is in this list.
            if ("event_switch_current_playing_all".equals(s)) {
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                if (recyclerView != null) {
                    recyclerView.setLoadState(3);
                }

                if (adapter != null && adapter.getPlayingIndex() >= 0) {
                    recyclerView.smoothScrollToPosition(adapter.getPlayingIndex());
                }
            }
        }
    }

    class LocalDeleteSubscriber implements TopicSubscriber<Song>{
        @Override
        public void onEvent(String s, Song o) {
            if("event_play_error".equals(s)){
                // Only a song of this device list is deleted; other songs that fail (online
                // tracks, downloads) carry no MediaStore id of their own.
                if(o != null && adapter.indexOfSong(o) >= 0){
                    // The song's id string is parsed into the id that SongProvider.deleteSongs
                    // takes; the row leaves the list only when that deletion reports success.
                    long[] ids = new long[]{Long.valueOf(o.id)};
                    if(SongProvider.deleteSongs(context, ids)){
                        int delIndex = adapter.removeSong(o);
                        if(delIndex >= 0){
                            // The rows after it move up by one with the removal.
                            recyclerView.notifyItemRemoved(delIndex);//单个删除
                        }
                    }
                }
            }
        }
    }


    private class HawkAdSubscriber implements TopicSubscriber<Object>{
        @Override
        public void onEvent(String s, Object o) {
            if(s.equals("event_update_ad_hawk_config")){
                refreshAdView();
            }
        }
    }

    @Override
    public void onResult(HawkAdBean hawkAdBean, int code) {
        if (hidden) {
            AdCache.getInstance().put(hawkAdBean);
            Bundle bundle = new Bundle();
            bundle.putString("local", AdErrorCode.getName(6));
            AnalyticsUtils.logEvent("ad_hawk", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("local", AdErrorCode.getName(code));
            AnalyticsUtils.logEvent("ad_hawk", bundle);

            if(code == 4){
                adRetryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(!hidden){
                            loadAd();
                        }
                    }
                };
                rootView.postDelayed(adRetryRunnable, 20 *1000);
            }else {
                showAd(hawkAdBean);
            }
        }
    }

    private void showAd(HawkAdBean hawkAdBean) {
        if(hawkAdBean == null){
            return;
        }

        // Nothing changes when building returns null; otherwise the container's previous ad is
        // replaced, and the show time is stamped before the show event is logged.
        View adView = NativeViewBuild.build(context, hawkAdBean.getAd(), "YOUR_AD_PLACEMENT_ID", "local");
        if(null != adContainer && adView != null){
            adContainer.removeAllViews();
            adContainer.addView(adView);
            hawkAdBean.setStartShowTime(System.currentTimeMillis());
            Bundle bundle2 = new Bundle();
            bundle2.putString("local",  "show");
            AnalyticsUtils.logEvent("ad_hawk_behavior", bundle2);
        }
    }

    private void refreshAdView(){
        // Each call with ads allowed starts a new native ad load, so showing the fragment again or
        // a config update requests a fresh ad.
        if(HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "local")){
            adContainer.setVisibility(View.VISIBLE);
            loadAd();
        }else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void loadAd(){
        HawkAdManager.getInstance().loadNativeAd(context, "YOUR_AD_PLACEMENT_ID", "local", this);
    }

    public class LocalMusicTask extends AsyncTask<Void, Void, List<Song>> {

        private WeakReference<Context> contextRef;


        /**
         * Holds the context weakly so the query does not keep it alive; loadSongs then passes
         * whatever get() returns, which may be null.
         */
        LocalMusicTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return loadSongs(voids);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            onSongsLoaded(songs);
        }

        protected List<Song> loadSongs(Void... voids) {
            return SongProvider.getAllSongs(contextRef.get());
        }

        /**
         * Runs on the main thread after the query. An empty or null result shows the empty view
         * and keeps the previous songs field; either way refreshing stops and loading is cleared
         * so the next load can start.
         */
        protected void onSongsLoaded(List<Song> list) {
            recyclerView.setRefreshing(false);
            if (list != null && list.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                songs = list;
                adapter.setSongs((ArrayList) songs);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setLoadState(3);
            loading = false;
        }
    }

}
