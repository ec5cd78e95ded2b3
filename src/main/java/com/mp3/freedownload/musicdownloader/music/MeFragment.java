/*
 * Drives the personal page: it counts completed downloads and device songs into two text views,
 * routes taps to other screens through NotificationCenter topics, and fills one ad slot.
 * onCreateView inflates the views, subscribes four listeners that onDestroyView removes again,
 * fills the counts and sets the ad slot's state. updateAdState either shows the Hawk card and
 * requests a native ad, which comes back through onResult, or shows the recommend item once it has
 * loaded. The flags visibleToUser and adRefreshEnabled are set by the visibility hint and the
 * main-show topic. They decide whether a delivered ad is shown and whether a retry fires.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.ad.AdCache;
import com.mp3.freedownload.musicdownloader.ad.AdErrorCode;
import com.mp3.freedownload.musicdownloader.ad.HawkAdBean;
import com.mp3.freedownload.musicdownloader.ad.HawkAdManager;
import com.mp3.freedownload.musicdownloader.ad.NativeAdCallback;
import com.mp3.freedownload.musicdownloader.ad.NativeViewBuild;
import com.mp3.freedownload.musicdownloader.ad.RecommendManager;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseFragment;
import com.mp3.freedownload.musicdownloader.play.Song;
import com.mp3.freedownload.musicdownloader.play.SongProvider;
import com.mp3.freedownload.musicdownloader.util.CommonUtils;
import com.mp3.freedownload.musicdownloader.util.PermissionUtil;
import com.mp3.freedownload.musicdownloader.util.ShareUtils;
import com.mp3.freedownload.musicdownloader.wink.FileChangeEvent;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.wink.request.DownloadInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The "Me" page shows the downloaded and local song counts plus one ad slot. The slot is filled
 * either by a native ad delivered through onResult or by the recommend item.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, NativeAdCallback {
    private View rootView;
    private TextView downloadedNumView;
    private TextView localNumView;
    private CardView adHawkLayout;

    private LinearLayout adRecommendLayout;

    private PermissionRequestSubscriber permissionSubscriber;
    private PageShowSubscriber pageShowSubscriber;
    private HawkAdSubscriber hawkAdSubscriber;

    /**
     * Becomes true only as the last step of onCreateView, so setUserVisibleHint never reaches the
     * views before they are bound.
     */
    private boolean viewCreated = false;
    /**
     * Mirrors the last visibility hint. While it is false, onResult caches a delivered ad instead
     * of showing it, and the retry runnable does nothing.
     */
    private boolean visibleToUser = false;
    /**
     * Follows the inverse of the last event_main_show value; the retry runnable requests a new ad
     * only while this is true.
     */
    private boolean adRefreshEnabled = true;
    /**
     * Keeps the most recently posted retry so onDestroyView can take it off the ad card's message
     * queue.
     */
    private Runnable adRetryRunnable;

    public MeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(rootView);
        // The downloaded count comes from FileDataSource right away, while the local count waits
        // for the background task.
        updateDownloadedCount();

        permissionSubscriber = new PermissionRequestSubscriber();
        pageShowSubscriber = new PageShowSubscriber();
        hawkAdSubscriber = new HawkAdSubscriber();

        // Each of these four subscriptions has a matching unsubscribe in onDestroyView, which uses
        // the same subscriber instances created just above.
        NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config", hawkAdSubscriber);
        NotificationCenter.getInstance().subscribe("permission_request_for_me_fragment", permissionSubscriber);
        NotificationCenter.getInstance().subscribe("event_main_show", pageShowSubscriber);
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, fileChangeSubscriber);

        // Local songs load here only if storage permission is already granted; otherwise the
        // permission_request_for_me_fragment subscriber loads them when that topic arrives.
        if (PermissionUtil.checkStoragePermission(context, 1005)) {
            loadLocalMusic();
        }

        // This runs whether or not the page is visible, so an ad may be requested here; if it
        // arrives while hidden, onResult caches it.
        updateAdState();

        viewCreated = true;
        return rootView;
    }

    private void initViews(View view) {
        downloadedNumView = (TextView) view.findViewById(R.id.downloaded_num);
        localNumView = (TextView) view.findViewById(R.id.local_num);
        adHawkLayout = (CardView) view.findViewById(R.id.ad_hawk_layout);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.downloaded).setOnClickListener(this);
        view.findViewById(R.id.local_music).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);
        view.findViewById(R.id.downloads).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);

        adRecommendLayout = (LinearLayout) view.findViewById(R.id.ad_recommend_item);
        adRecommendLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three storage-based entries (downloaded, downloads, local music) each check
        // permission with their own request code, and only then log and publish the layout switch.
        // Rate, settings and share act without a check.
        switch (v.getId()) {
            case R.id.ad_recommend_item:
                Bundle bundle = new Bundle();
                // The analytics bundle tags the event with the slot name "personal", the same name
                // used for the ad requests.
                bundle.putString("position", "personal");
                AnalyticsUtils.logEvent("ad_recommend", bundle);
                CommonUtils.openRecommendApp(context);
                break;
            case R.id.downloaded:
                if (PermissionUtil.checkStoragePermission(context, 1004)) {
                    AnalyticsUtils.logEvent("main_download_manager", new Bundle());
                    NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_downloaded_manager_layout");

                }
                break;
            case R.id.downloads:
                if (PermissionUtil.checkStoragePermission(context, 1003)) {
                    AnalyticsUtils.logEvent("drawer_layout_download_manager", new Bundle());
                    NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_download_manager_layout");

                }
                break;
            case R.id.local_music:
                if (PermissionUtil.checkStoragePermission(context, 1002)) {
                    AnalyticsUtils.logEvent("main_local_music", new Bundle());
                    NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_local_music_layout");
                }
                break;
            case R.id.rate:
                NotificationCenter.getInstance().publish("event_main_layout_switch", "show_rating_dialog");
                AnalyticsUtils.logEvent("drawer_layout_rate", new Bundle());
                break;
            case R.id.settings:
                // Settings is the only entry that starts an activity directly; the other screens
                // are reached by publishing event_main_layout_switch.
                Intent i = new Intent(context, SettingsActivity.class);
                startActivity(i);
                AnalyticsUtils.logEvent("drawer_layout_setting", new Bundle());
                break;
            case R.id.share:
                ShareUtils.shareApp(context, v);
                AnalyticsUtils.logEvent("drawer_layout_share", new Bundle());
                break;
        }
    }

    /**
     * A null completed list is shown as 0. This runs once on creation and again on every
     * FileChangeEvent, so the count follows file changes.
     */
    private void updateDownloadedCount() {
        List<DownloadInfo> completedInfos = FileDataSource.getInstance().getCompletedInfos();
        if (completedInfos == null) {
            downloadedNumView.setText(context.getResources().getString(R.string.number_formated, 0));
        } else {
            downloadedNumView.setText(context.getResources().getString(R.string.number_formated, completedInfos.size()));
        }
    }

    private void loadLocalMusic() {
        // Each call builds a fresh task, because an AsyncTask instance can be executed only once.
        final LocalMusicTask localMusicTask = new LocalMusicTask(context);
        localMusicTask.execute();
    }

    /**
     * Queries every song off the main thread, then writes the count on the main thread in
     * onPostExecute. The query uses a weakly held context, while the text update goes through the
     * enclosing fragment's context.
     */
    public class LocalMusicTask extends AsyncTask<Void, Void, List<Song>> {
        private WeakReference<Context> contextRef;

        LocalMusicTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return loadSongs(voids);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            showSongCount(songs);
        }

        protected List<Song> loadSongs(Void... voids) {
            return SongProvider.getAllSongs(contextRef.get());
        }

        protected void showSongCount(List<Song> songs) {
            // A null result shows 0. A list of 12 songs is formatted through number_formated with
            // 12.
            if (songs == null) {
                localNumView.setText(MeFragment.this.context.getResources().getString(R.string.number_formated, 0));
            } else {
                localNumView.setText(MeFragment.this.context.getResources().getString(R.string.number_formated, songs.size()));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // Both flags are needed because the hint can arrive before onCreateView, while the view
        // fields are still null.
        if (viewCreated && this.visibleToUser) {
            updateAdState();
            checkPermissionAndLoad();
        }
    }

    private void checkPermissionAndLoad() {
        if (PermissionUtil.checkStoragePermission(context, 1005)) {
            loadLocalMusic();
        }
    }

    /**
     * This is set at construction, so it already exists when onCreateView subscribes it to
     * FileChangeEvent.
     */
    private Subscriber<FileChangeEvent> fileChangeSubscriber = new Subscriber<FileChangeEvent>() {
        @Override
        public void onEvent(FileChangeEvent event) {
            updateDownloadedCount();
        }
    };

    @Override
    public void onDestroyView() {
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, fileChangeSubscriber);
        NotificationCenter.getInstance().unsubscribe("permission_request_for_me_fragment", permissionSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_main_show", pageShowSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config", hawkAdSubscriber);
        // Cancels a pending 20-second retry so it cannot fire after the view is torn down.
        adHawkLayout.removeCallbacks(adRetryRunnable);
        super.onDestroyView();
    }

    class PermissionRequestSubscriber implements TopicSubscriber<Object> {

        @Override
        public void onEvent(String topic, Object event) {
            if ("permission_request_for_me_fragment".equals(topic)) {
                loadLocalMusic();
            }
        }
    }

    private class PageShowSubscriber implements TopicSubscriber<Boolean> {
        @Override
        public void onEvent(String topic, Boolean event) {
            // The flag is set before the topic test. A true event disables retries; a false one
            // re-enables them and, if the page is visible, refreshes the ad state and the local
            // count.
            adRefreshEnabled = !event;
            if (topic.equals("event_main_show") && !event) {
                if (visibleToUser) {
                    updateAdState();
                    checkPermissionAndLoad();
                }
            }
        }
    }

    private class HawkAdSubscriber implements TopicSubscriber<Object> {
        @Override
        public void onEvent(String topic, Object event) {
            if (topic.equals("event_update_ad_hawk_config")) {
                updateAdState();
            }
        }
    }

    @Override
    public void onResult(HawkAdBean ad, int status) {
        // While the page is hidden, the delivered ad goes into AdCache and the log records
        // AdErrorCode 6 instead of the delivered status.
        if (!visibleToUser) {
            AdCache.getInstance().put(ad);
            Bundle bundle = new Bundle();
            bundle.putString("personal", AdErrorCode.getName(6));
            AnalyticsUtils.logEvent("ad_hawk", bundle);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("personal", AdErrorCode.getName(status));
        AnalyticsUtils.logEvent("ad_hawk", bundle);

        // Status 4 schedules a new request; any other status goes to showAdView, which returns
        // early on a null ad.
        if (status == 4) {
            // Retry later while the page is still shown and visible
            adRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (adRefreshEnabled && visibleToUser) {
                        requestHawkAd();
                    }
                }
            };
            // The delay is 20000 ms, i.e. 20 seconds. Posting on the card runs the retry on the
            // main thread and lets onDestroyView remove it.
            adHawkLayout.postDelayed(adRetryRunnable, 20000L);
        } else {
            showAdView(ad);
        }
    }

    private void showAdView(HawkAdBean ad) {
        if (ad == null) {
            return;
        }
        View adView = NativeViewBuild.build(context, ad.getAd(), "YOUR_HAWK_AD_UNIT_ID", "personal");
        // The card's contents are replaced only when a view was built. The show time is stamped
        // and logged right after the view is added.
        if (adHawkLayout != null && adView != null) {
            adHawkLayout.removeAllViews();
            adHawkLayout.addView(adView);
            ad.setStartShowTime(System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("personal", "show");
            AnalyticsUtils.logEvent("ad_hawk_behavior", bundle);
        }
    }

    private void updateAdState() {
        // Uses the application context from GlobalContext and the slot name "personal". When ads
        // are not allowed, the recommend item shows only if RecommendManager reports it loaded.
        boolean isAdAllowed = HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "personal");
        if (isAdAllowed) {
            adHawkLayout.setVisibility(View.VISIBLE);
            adRecommendLayout.setVisibility(View.GONE);
            requestHawkAd();
        } else {
            adHawkLayout.setVisibility(View.GONE);
            boolean isRecommendLoaded = RecommendManager.getInstance().getRecommendLoaded();
            adRecommendLayout.setVisibility(isRecommendLoaded ? View.VISIBLE : View.GONE);
        }
    }

    private void requestHawkAd() {
        // The request returns at once; its result arrives later through onResult with this
        // fragment as the callback.
        HawkAdManager.getInstance().loadNativeAd(context, "YOUR_HAWK_AD_UNIT_ID", "personal", this);
    }
}
