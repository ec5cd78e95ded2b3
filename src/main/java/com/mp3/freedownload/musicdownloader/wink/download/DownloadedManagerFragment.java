/*
 * Shows the list of completed downloads from FileDataSource, lets the user long-press into an edit
 * mode to select and delete entries, and fills a native ad slot above the list. Selection lives in
 * the static FileViewHolder.selectedItems map, which the row holders and the adapter share. Edit
 * mode lives in the adapter, and the delete bar follows both. onCreateView must find the views
 * before it builds the adapter and loads data, and it subscribes to NotificationCenter topics that
 * onDestroyView removes again. The hidden flag set by onHiddenChanged decides whether an arriving
 * ad is shown, cached or retried.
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
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.base.BaseFragment;
import com.mp3.freedownload.musicdownloader.util.AndroidUtil;
import com.mp3.freedownload.musicdownloader.util.DialogUtil;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.mp3.freedownload.musicdownloader.wink.EditChangeEvent;
import com.mp3.freedownload.musicdownloader.wink.FileChangeEvent;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.notification.TopicSubscriber;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.request.DownloadInfo;

import java.util.List;

public class DownloadedManagerFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, NativeAdCallback, Subscriber<FileChangeEvent> {

    private static final String logTag = "DownloadedManagerFragment";

    DownloadedAdapter downloadedAdapter;
    RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private View rootView;
    private RelativeLayout deleteLayout;
    private TextView deleteButton;
    private TextView titleView;
    private FrameLayout adLayout;

    /**
     * Kept as a field so onDestroyView can unsubscribe the same instance that onCreateView
     * subscribed.
     */
    private HawkAdSubscriber hawkAdSubscriber;

    /**
     * Holds the last value passed to onHiddenChanged; onResult and the retry task read it so no ad
     * is shown or re-requested while the fragment is hidden.
     */
    private boolean hidden = false;
    /**
     * Holds the latest scheduled ad retry so onDestroyView can cancel it; each new retry
     * overwrites the reference.
     */
    private Runnable adRetryRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloaded_manager, container, false);

        StatusBarUtil.adjustToolbar(activity, rootView.findViewById(R.id.custom_toolbar));

        // Views are looked up first because initRecyclerView and loadDownloadedFiles use
        // recyclerView, emptyView and titleView.
        initViews();
        initRecyclerView();
        loadDownloadedFiles();

        hawkAdSubscriber = new HawkAdSubscriber();
        // Each subscription here is paired with an unsubscribe in onDestroyView; the
        // FileChangeEvent subscription reloads the list whenever files change.
        NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config", hawkAdSubscriber);
        NotificationCenter.getInstance().subscribe(EditChangeEvent.class, editChangeSubscriber);
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, this);

        // Requests an ad at once if the ad manager allows this placement, otherwise hides the ad
        // slot.
        refreshAdVisibility();

        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
        ImageView back = (ImageView) rootView.findViewById(R.id.toolbar_left);
        rootView.findViewById(R.id.toolbar_right).setVisibility(View.GONE);

        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        titleView.setText(getString(R.string.downloaded));

        deleteButton = (TextView) rootView.findViewById(R.id.delete_btn);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.delete_layout);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.item_no_content);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        adLayout = (FrameLayout) rootView.findViewById(R.id.ad_hawk_layout);

        // Both buttons route to onClick, which switches on the view id.
        rootView.findViewById(R.id.delete_btn).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    private void initRecyclerView() {
        downloadedAdapter = new DownloadedAdapter(activity, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(downloadedAdapter);
    }

    /**
     * Reloads completed downloads and sets the title to match. An empty list shows the empty view
     * and the plain title, while 5 items give the text_downloaded string formatted with 5. The
     * adapter receives the list in both cases and redraws in full.
     */
    private void loadDownloadedFiles() {
        List<DownloadInfo> downloadItems = FileDataSource.getInstance().getCompletedInfos();

        if (CollectionUtils.isEmpty(downloadItems)) {
            emptyView.setVisibility(View.VISIBLE);

            titleView.setText(activity.getResources().getString(R.string.downloaded));
        } else {
            emptyView.setVisibility(View.GONE);

            titleView.setText(activity.getResources().getString(R.string.text_downloaded, downloadItems.size()));
        }

        downloadedAdapter.setItems(downloadItems);
        downloadedAdapter.notifyDataSetChanged();
    }

    /**
     * The first long press enters edit mode and selects the pressed row; during edit mode a long
     * press does nothing. Both branches return false, so the long press is not reported as
     * consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (isEditMode()) {
            return false;
        } else {
            setEditMode(true);
            handleItemLongClick(v);
            return false;
        }
    }

    /**
     * In edit mode, back leaves edit mode and drops the selection; otherwise it asks the main
     * layout to switch to home.
     */
    public void handleBackPress() {
        if (isEditMode()) {
            setEditMode(false);
            FileViewHolder.clearSelection();
        } else {
            goHome();
        }
    }

    private void goHome() {
        NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_home_layout");
    }

    public boolean isEditMode() {
        // The adapter is null until onCreateView runs, so callers before that see no edit mode.
        if (downloadedAdapter == null) {
            return false;
        }
        return downloadedAdapter.isEditMode();
    }

    private void setEditMode(boolean enabled) {
        if (downloadedAdapter != null) {
            downloadedAdapter.setEditMode(enabled);
        }
        // deleteLayout is assigned in initViews, so this must not run before onCreateView.
        deleteLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

    }

    private void handleItemLongClick(View view) {
        // Only a view tagged with a DownloadInfo selects a row; any other view just enters edit
        // mode with nothing selected.
        if (view.getTag() != null && view.getTag() instanceof DownloadInfo) {
            DownloadInfo item = (DownloadInfo) view.getTag();
            selectItem(item);
        }
    }

    protected void selectItem(DownloadInfo item) {
        // Selection is keyed by DownloadInfo.getKey(), the same key that deleteSelectedFiles
        // passes to FileDataSource.
        FileViewHolder.setItemSelected(item.getKey(), true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_btn:
                deleteSelected();
                break;
            case R.id.cancel_btn:
                cancelEditMode();
                break;
            default:
                break;
        }
    }

    public void deleteSelected() {
        if (isEditMode()) {
            // The dialog is offered only in edit mode, and confirmDelete ignores a zero count.
            confirmDelete(FileViewHolder.selectedItems.size());
        }
    }

    public void cancelEditMode() {
        if (isEditMode()) {
            setEditMode(false);
            FileViewHolder.clearSelection();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NLog.verbose(logTag, "onHiddenChanged = " + hidden);
        this.hidden = hidden;
        // Becoming visible again re-checks ad permission and requests a fresh ad. Hiding does not
        // cancel a pending retry, but the retry checks hidden before it requests.
        if (!hidden) {
            refreshAdVisibility();
        }
    }

    @Override
    public void onDestroyView() {
        // Leaves edit mode and clears the static selection, so a recreated view starts with
        // nothing selected.
        setEditMode(false);
        FileViewHolder.clearSelection();
        NotificationCenter.getInstance().unsubscribe(EditChangeEvent.class, editChangeSubscriber);
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, this);
        NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config", hawkAdSubscriber);
        // Cancels a pending ad retry so it cannot run against the destroyed view.
        rootView.removeCallbacks(adRetryRunnable);
        super.onDestroyView();
    }

    /**
     * Created together with the fragment instance, so the same object is used for both subscribe
     * and unsubscribe.
     */
    private Subscriber<EditChangeEvent> editChangeSubscriber = new Subscriber<EditChangeEvent>() {
        @Override
        public void onEvent(EditChangeEvent event) {
            updateDeleteButton();
        }
    };

    /**
     * Rebuilds the delete button from the current selection count. With 3 items it appends " (3)",
     * colours the text from the opening parenthesis to the end, enables the button and marks the
     * bar selected. With none it shows the bare label, disabled.
     */
    private void updateDeleteButton() {
        int size = FileViewHolder.selectedItems.size();
        String deleteText = getString(R.string.files_delete);
        if (size > 0) {
            deleteText += " (" + size + ")";
            deleteButton.setEnabled(true);
            deleteButton.setText(AndroidUtil.createColorText(deleteText, deleteText.indexOf("("), deleteText.length(), -12675100));
            deleteLayout.setSelected(true);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setText(deleteText);
            deleteLayout.setSelected(false);
        }
    }

    private void confirmDelete(int fileCount) {
        // Nothing is selected, so no dialog is shown.
        if (fileCount == 0) return;

        // No dialog is shown once the activity is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        DialogUtil.showDeleteDialog(activity, new DialogUtil.IOnConfirmListener() {
            @Override
            public void onConfirm() {
                // After confirmation the deletion runs 100 ms later on the root view's queue. It
                // deletes first and clears the selection afterwards, because deleteSelectedFiles
                // reads its keys from that selection.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteSelectedFiles();

                        setEditMode(false);
                        FileViewHolder.clearSelection();
                    }
                }, 100L);
            }
        });
    }

    public void deleteSelectedFiles() {
        NLog.info(logTag, "delete download size: %d", FileViewHolder.selectedItems.size());
        // Each selected key is removed from FileDataSource; the Boolean values in the map are not
        // read.
        for (String id : FileViewHolder.selectedItems.keySet()) {
            FileDataSource.getInstance().removeCompletedByKey(id);
        }
        downloadedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(FileChangeEvent event) {
        // Any file change reloads the whole list and the title.
        loadDownloadedFiles();
    }

    //ad hawk

    @Override
    public void onResult(HawkAdBean hawkAdBean, int errorCode) {
        // While the fragment is hidden, the ad goes into AdCache instead of being shown. The
        // analytics event then carries the name for code 6 rather than the received error code.
        if (hidden) {
            AdCache.getInstance().put(hawkAdBean);
            Bundle stringBundle = new Bundle();
            stringBundle.putString("downloaded_manager", AdErrorCode.getName(6));
            AnalyticsUtils.logEvent("ad_hawk", stringBundle);
            return;
        }
        Bundle stringBundle = new Bundle();
        stringBundle.putString("downloaded_manager", AdErrorCode.getName(errorCode));
        AnalyticsUtils.logEvent("ad_hawk", stringBundle);
        // Error code 4 schedules a new request after 20 seconds, which is skipped if the fragment
        // is hidden by then. Any other code goes to showAdView, which ignores a null bean.
        if (errorCode == 4) {
            // retry the request later
            adRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!hidden) {
                        requestHawkAd();
                    }
                }
            };
            rootView.postDelayed(adRetryRunnable, 20000L);
        } else {
            showAdView(hawkAdBean);
        }
    }

    /**
     * Builds a native ad view from the bean and puts it into adLayout, replacing any earlier ad.
     * The show time is stamped and the show event logged only when a view was actually added.
     */
    private void showAdView(HawkAdBean hawkAdBean) {
        if (hawkAdBean == null) {
            return;
        }
        View adView = NativeViewBuild.build(activity, hawkAdBean.getAd(), "YOUR_HAWK_AD_UNIT_ID", "downloaded_manager");
        if (adLayout != null && adView != null) {
            adLayout.removeAllViews();
            adLayout.addView(adView);

            hawkAdBean.setStartShowTime(System.currentTimeMillis());

            Bundle stringBundle = new Bundle();
            stringBundle.putString("downloaded_manager", "show");
            AnalyticsUtils.logEvent("ad_hawk_behavior", stringBundle);
        }
    }

    private class HawkAdSubscriber implements TopicSubscriber<Object> {

        @Override
        public void onEvent(String topic, Object event) {
            // The topic check keeps any other topic delivered to this subscriber from refreshing
            // the ad.
            if (topic.equals("event_update_ad_hawk_config")) {
                refreshAdVisibility();
            }
        }
    }

    /**
     * Called on view creation, on an ad config update and on becoming visible. Each allowed call
     * issues a new ad request, so the slot can be reloaded several times.
     */
    private void refreshAdVisibility() {
        if (HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "downloaded_manager")) {
            adLayout.setVisibility(View.VISIBLE);
            requestHawkAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }


    private void requestHawkAd() {
        // The fragment itself receives the result in onResult.
        HawkAdManager.getInstance().loadNativeAd(activity, "YOUR_HAWK_AD_UNIT_ID", "downloaded_manager", this);
    }
}
