/*
 * Shows the list of active downloads, with a toolbar title that counts them, plus one ad slot that
 * holds either a loaded native ad or a recommend-app banner. onCreateView builds the views, fills
 * the list from FileDataSource and subscribes to FileChangeEvent and to the ad-config topic. Each
 * file change re-runs refreshData, and each config update or return from hidden re-runs
 * updateAdVisibility. Ad loads report back through onResult, which caches the ad while the
 * fragment is hidden, schedules a retry on code 4 and otherwise shows the ad. onDestroyView undoes
 * both subscriptions and the pending retry, so the handlers only touch views between these two
 * calls.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.mp3.freedownload.musicdownloader.util.CommonUtils;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.mp3.freedownload.musicdownloader.wink.FileChangeEvent;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.request.DownloadInfo;

import java.util.List;

public class DownloadManagerFragment extends BaseFragment implements View.OnClickListener, NativeAdCallback , Subscriber<FileChangeEvent> {
    private static final String TAG = "DownloadManagerFragment";

    View rootView;

    DownloadAdapter adapter;

    RecyclerView recyclerView;

    private TextView titleView;
    private RelativeLayout noContentLayout;
    private FrameLayout hawkAdLayout;
    View recommendLayout;
    /**
     * Mirrors the last onHiddenChanged value; onResult and the retry runnable read it to choose
     * between showing, caching or skipping an ad.
     */
    private boolean hidden = false;
    /**
     * Holds the most recently scheduled retry so that onDestroyView can remove it from rootView;
     * only the runnable stored here is removed.
     */
    private Runnable adRetryRunnable;
    /**
     * Kept as a field so the same instance can be passed to unsubscribe in onDestroyView.
     */
    private HawkAdSubscriber hawkAdSubscriber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download_manager, container, false);
        StatusBarUtil.adjustToolbar(context, rootView.findViewById(R.id.custom_toolbar));
        // Order matters: initViews assigns the views, initRecyclerView creates the adapter, and
        // refreshData uses both, so reordering these calls would dereference null fields.
        initViews();
        initRecyclerView();
        refreshData();
        hawkAdSubscriber = new HawkAdSubscriber();
        // Subscriptions are made only after the views exist, because both handlers update them.
        NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config",hawkAdSubscriber);
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class,this);
        // Chooses the ad slot once at creation; later changes come from hawkAdSubscriber and
        // onHiddenChanged.
        updateAdVisibility();
        return rootView;
    }

    private void initViews(){
        titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
        ImageView leftBtn = (ImageView) rootView.findViewById(R.id.toolbar_left);
        rootView.findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Placeholder title; refreshData replaces it with a counted or plain title right after.
        titleView.setText(getString(R.string.downloading));

        noContentLayout = (RelativeLayout)rootView.findViewById(R.id.item_no_content);
        noContentLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        hawkAdLayout = (FrameLayout) rootView.findViewById(R.id.ad_hawk_layout);
        recommendLayout = rootView.findViewById(R.id.ad_recommend_layout);
        // The install button belongs to the recommend banner and is handled by this fragment's
        // onClick.
        rootView.findViewById(R.id.ad_btn_install).setOnClickListener(this);
    }

    private void initRecyclerView() {
        adapter = new DownloadAdapter(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-empty list puts its size into the title format, so three active downloads fill
     * R.string.text_downloading with 3; a null or empty list shows the no-content layout and the
     * plain title.
     */
    private void refreshData(){
        List<DownloadInfo> datas = FileDataSource.getInstance().getActiveInfos();
        if(!CollectionUtils.isEmpty(datas)) {
            noContentLayout.setVisibility(View.GONE);
            titleView.setText(context.getResources().getString(R.string.text_downloading, datas.size()));
        }else{
            noContentLayout.setVisibility(View.VISIBLE);
            titleView.setText(context.getResources().getString(R.string.downloading));
        }
        // The adapter receives the list in both cases, null included, and then the whole list is
        // redrawn.
        adapter.setDownloads(datas);
        adapter.notifyDataSetChanged();
    }

    public void goBack(){
        switchToLastFragment();
    }

    /**
     * Navigation is done by publishing to the event_main_layout_switch topic; whoever subscribes
     * to it performs the actual switch.
     */
    private void switchToLastFragment(){
        NotificationCenter.getInstance().publish("event_main_layout_switch","switch_last_fragment");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NLog.log(TAG,"onHiddenChanged = "+hidden);
        this.hidden = hidden;
        // Only becoming visible reloads the ad slot; hiding just records the flag, so ad results
        // that arrive meanwhile are cached.
        if(!hidden){
            updateAdVisibility();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the selection shared through FileViewHolder so it does not carry over to a new
        // view, then drops both subscriptions and any pending retry before the views go away.
        FileViewHolder.clearSelection();
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, this);
        NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config",hawkAdSubscriber);
        rootView.removeCallbacks(adRetryRunnable);
        super.onDestroyView();
    }

    @Override
    public void onEvent(FileChangeEvent fileChangeEvent) {
        refreshData();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Logs the click with position "downloading" before opening the recommended app.
            case R.id.ad_btn_install:
                Bundle data = new Bundle();
                data.putString("position","downloading");
                AnalyticsUtils.logEvent("ad_recommend",data);
                CommonUtils.openRecommendApp(context);
                break;
        }
    }

    @Override
    public void onResult(HawkAdBean bean, int code) {

        // While hidden the loaded ad is cached for later instead of being shown
        if(hidden){
            AdCache.getInstance().put(bean);
            Bundle data = new Bundle();
            // Logs code 6 in place of the code that was received.
            data.putString("downloading_manager", AdErrorCode.getName(6));
            AnalyticsUtils.logEvent("ad_hawk",data);
            return;
        }

        // While visible, the received code is logged by name; code 4 then schedules a retry and
        // any other code tries to show the bean.
        Bundle data = new Bundle();
        data.putString("downloading_manager", AdErrorCode.getName(code));
        AnalyticsUtils.logEvent("ad_hawk",data);
        if(code == 4){
            // Try loading again after a delay
            adRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    // A retry that fires while hidden does nothing, so loading resumes only
                    // through onHiddenChanged or a config update.
                    if(!hidden) {
                        loadHawkAd();
                    }
                }
            };
            // Posted on rootView with a 20000 ms (20 second) delay so that onDestroyView can
            // cancel it.
            rootView.postDelayed(adRetryRunnable, 20000);
        }else{
            // showHawkAd returns early on a null bean, so a result without an ad leaves the slot
            // as it was.
            showHawkAd(bean);
        }
    }

    /**
     * Replaces whatever the ad slot held with the built view and stamps the show time on the bean;
     * if the builder returns null, or the slot is null, nothing changes and no show event is
     * logged.
     */
    private void showHawkAd(HawkAdBean bean){
        if(bean == null) return;
        View v = NativeViewBuild.build(context,bean.getAd(),"YOUR_HAWK_AD_UNIT_ID","downloading_manager");
        if(hawkAdLayout != null && v != null){
            hawkAdLayout.removeAllViews();
            hawkAdLayout.addView(v);
            bean.setStartShowTime(System.currentTimeMillis());
            Bundle data = new Bundle();
            data.putString("downloading_manager", "show");
            AnalyticsUtils.logEvent("ad_hawk_behavior",data);
        }
    }

    /**
     * When ads are allowed for downloading_manager, the ad slot is shown and a load starts;
     * otherwise the ad slot hides and the recommend banner appears only if RecommendManager
     * enables it, so the two are never both visible after this runs.
     */
    private void updateAdVisibility(){
        boolean allowed = HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "downloading_manager");
        if(allowed){
            hawkAdLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.GONE);
            loadHawkAd();
        }else{
            hawkAdLayout.setVisibility(View.GONE);
            boolean allow = RecommendManager.getInstance().getRecommendEnabled();
            recommendLayout.setVisibility(allow ? View.VISIBLE : View.GONE);
        }
    }

    private void loadHawkAd(){
        // The result arrives through this fragment's onResult.
        HawkAdManager.getInstance().loadNativeAd(context,"YOUR_HAWK_AD_UNIT_ID","downloading_manager",this);
    }

    /**
     * A separate subscriber is needed because the fragment itself already subscribes to
     * FileChangeEvent; this one reacts only to the ad-config topic.
     */
    private class HawkAdSubscriber implements TopicSubscriber<Object>{

        @Override
        public void onEvent(String topic, Object o) {
            if(topic.equals("event_update_ad_hawk_config")){
                updateAdVisibility();
            }
        }
    }
}
