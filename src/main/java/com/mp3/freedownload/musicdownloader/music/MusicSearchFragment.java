/*
 * Runs the music search screen: a keyword typed into the search box is broadcast on the
 * "event_search_now" topic and saved to search history. Meanwhile the screen swaps between a guide
 * panel of past searches and a tabbed pager of per-server results. showGuide and showResults
 * decide which half is visible. Emptying the box returns to the guide, and a successful
 * startSearch switches to results. A static pending keyword lets other code queue a search that
 * runs when the view is built or the fragment is shown again. NotificationCenter subscriptions
 * drive the download badge and ad reloads, and onResult routes native ad results through the
 * hidden flag.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;
import com.mp3.freedownload.musicdownloader.searchrecord.SearchHistoryManager;
import com.mp3.freedownload.musicdownloader.util.DialogUtil;
import com.mp3.freedownload.musicdownloader.util.InputMethodUtils;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.mp3.freedownload.musicdownloader.widget.flowlayout.FlowLayout;
import com.mp3.freedownload.musicdownloader.widget.flowlayout.TagAdapter;
import com.mp3.freedownload.musicdownloader.widget.flowlayout.TagFlowLayout;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.MagicIndicator;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.ScaleTransitionPagerTitleView;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.ViewPagerHelper;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.UIUtil;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.mp3.freedownload.musicdownloader.wink.FileChangeEvent;
import com.mp3.freedownload.musicdownloader.wink.FileDataSource;
import com.mp3.freedownload.musicdownloader.yt.DownloadUrlCache;
import com.briteria.framework.log.NLog;
import com.briteria.framework.network.NetworkHelper;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.notification.TopicSubscriber;

public class MusicSearchFragment extends BaseFragment implements View.OnClickListener, NativeAdCallback {

    private static final String TAG = "DownloadManagerFragment";

    /**
     * Static, so a keyword set through setPendingKeyword outlives fragment instances. Only
     * submitSearch nulls it, so a search refused for empty input or no network is tried again the
     * next time the fragment is shown.
     */
    private static String pendingKeyword;

    private View rootView;
    private EditText searchInput;
    private TextView downloadBadgeView;
    private View guideLayout;
    private LinearLayout historyTitleLayout;
    private TagFlowLayout historyTagLayout;
    private MagicIndicator platformIndicator;
    private ViewPager platformViewPager;
    private FrameLayout adLayout;

    private HawkAdSubscriber adSubscriber;
    /**
     * Mirrors the last onHiddenChanged value; onResult and the ad retry runnable read it to decide
     * whether an ad may be displayed.
     */
    private boolean hidden = false;
    /**
     * Holds only the most recently scheduled ad retry, which is the one onDestroyView removes from
     * rootView's queue.
     */
    private Runnable adRetryRunnable;

    /**
     * Every FileChangeEvent recounts active downloads for the toolbar badge.
     */
    private Subscriber<FileChangeEvent> fileChangeSubscriber = new Subscriber<FileChangeEvent>() {
        @Override
        public void onEvent(FileChangeEvent event) {
            updateDownloadBadge();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, because initViews looks up the ad
        // layout through rootView rather than through its parameter.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
        StatusBarUtil.adjustToolbar(activity, rootView.findViewById(R.id.search_layout));
        // This subscriber turns updates on the ad config topic into refreshAd calls.
        adSubscriber = new HawkAdSubscriber();
        NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config", adSubscriber);
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, fileChangeSubscriber);
        updateDownloadBadge();
        // showGuide also loads search history, so the guide panel starts populated.
        showGuide();
        refreshAd();
        return rootView;
    }

    private void initViews(View view) {
        searchInput = view.findViewById(R.id.et_search);
        downloadBadgeView = view.findViewById(R.id.download_task_top_point);
        final ImageView clearSearchIcon = view.findViewById(R.id.btn_clear);
        guideLayout = view.findViewById(R.id.search_guide_layout);
        historyTitleLayout = view.findViewById(R.id.history_title);
        historyTagLayout = view.findViewById(R.id.search_history_list);
        platformIndicator = view.findViewById(R.id.platform_indicator);
        platformViewPager = view.findViewById(R.id.platform_view_pager);
        adLayout = rootView.findViewById(R.id.ad_hawk_layout);

        clearSearchIcon.setOnClickListener(this);
        view.findViewById(R.id.iv_search_back).setOnClickListener(this);
        view.findViewById(R.id.iv_download_manager).setOnClickListener(this);
        view.findViewById(R.id.btn_history_clear).setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other actions return false so
                // the editor's default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text, and emptying the box by any
                // means, not just the clear button, falls back to the guide.
                clearSearchIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (TextUtils.isEmpty(s)) {
                    showGuide();
                }
            }
        });

        SearchResultFragmentAdapter pagerAdapter = new SearchResultFragmentAdapter(getChildFragmentManager());
        // A limit of count minus one keeps every result page attached; with 3 pages the limit is
        // 2, so switching servers never drops a page.
        platformViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        platformViewPager.setAdapter(pagerAdapter);
        setupNavigator();
        // With a queued keyword the box is filled and the search runs 500 ms later. Otherwise the
        // box takes focus, the caret moves to the end and the keyboard opens.
        if (!TextUtils.isEmpty(pendingKeyword)) {
            searchInput.setText(pendingKeyword);
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSearch();
                }
            }, 500);
        } else {
            searchInput.requestFocus();
            searchInput.setSelection(searchInput.getText().length());
            InputMethodUtils.showKeyboard(activity, searchInput);
        }
    }

    private void refreshSearchHistory() {
        final String[] history = SearchHistoryManager.getHistory(GlobalContext.getInstance().getContext());
        // Null or empty history, or an invalid fragment, hides the history title and tags instead
        // of building an adapter.
        if (history == null || history.length <= 0 || isFragmentInvalid()) {
            historyTitleLayout.setVisibility(View.INVISIBLE);
            historyTagLayout.setVisibility(View.INVISIBLE);
            return;
        }
        historyTitleLayout.setVisibility(View.VISIBLE);
        historyTagLayout.setVisibility(View.VISIBLE);
        historyTagLayout.setAdapter(new TagAdapter<String>(history) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_search_history_layout, historyTagLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        // The click listener reads from the same array the adapter was built on. The bounds check
        // skips positions outside it, and a hit fills the box, searches and logs a
        // "search_history" event.
        historyTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (history.length > position) {
                    String item = history[position];
                    searchInput.setText(item);
                    startSearch();
                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "search_history");
                    AnalyticsUtils.logEvent("common_id", bundle);
                }
                return true;
            }
        });
    }

    private void setupNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The tab count comes from SearchPlatformManager.PLATFORM_COUNT, separately from
                // the pager adapter's own page count.
                return SearchPlatformManager.PLATFORM_COUNT;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // Tabs are numbered from 1: index 0 is formatted into the server string as 1,
                // index 1 as 2.
                titleView.setText(String.format(context.getString(R.string.server), index + 1));
                titleView.setTextSize(14);
                titleView.setNormalColor(activity.getResources().getColor(R.color.text_color_indicator_normal));
                titleView.setSelectedColor(activity.getResources().getColor(R.color.text_color_indicator_selected));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the pager, and ViewPagerHelper.bind below carries
                        // pager swipes back to the indicator.
                        platformViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(0);
                // The line height of 2 dp, horizontal offset of 25 dp and corner radius of 1 dp
                // are converted to pixels for the current screen density.
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setXOffset(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(activity.getResources().getColor(R.color.text_color_indicator_selected));
                return indicator;
            }
        });
        platformIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(platformIndicator, platformViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_manager:
                // Opening the download manager is done by publishing on the main layout switch
                // topic, with an analytics event logged afterwards.
                NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_download_manager_layout");
                Bundle bundle = new Bundle();
                bundle.putString("event_key", "search_download_manager");
                AnalyticsUtils.logEvent("common_id", bundle);
                break;
            case R.id.btn_clear:
                clearSearchInput();
                break;
            case R.id.iv_search_back:
                InputMethodUtils.hideKeyboardAndClearFocus(activity, searchInput);
                goBack();
                break;
            case R.id.btn_history_clear:
                // The delete dialog is skipped when the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                DialogUtil.showDeleteDialog(activity, new DialogUtil.IOnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming clears the stored history and hides both history views
                        // directly, without going through refreshSearchHistory.
                        SearchHistoryManager.clearHistory(activity);
                        historyTitleLayout.setVisibility(View.INVISIBLE);
                        historyTagLayout.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void clearSearchInput() {
        // The text watcher also reacts to this empty text by calling showGuide.
        searchInput.setText("");
        showGuide();
    }

    private void startSearch() {
        // The keyword is trimmed, so input of only spaces counts as empty and only shows a hint
        // toast.
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.search_empty_hint, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The keyboard is hidden before the network check, so it closes even when the search is
        // refused for lack of network.
        InputMethodUtils.hideKeyboardAndClearFocus(activity, searchInput);
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Results are made visible before the keyword is published, so the pager is already on
        // screen when "event_search_now" goes out.
        showResults();
        submitSearch(keyword);
    }

    private void submitSearch(String keyword) {
        // The keyword is published, then recorded in history, then the pending keyword is cleared
        // so the same search does not run again on the next show.
        NotificationCenter.getInstance().publish("event_search_now", keyword);
        SearchHistoryManager.addHistory(GlobalContext.getInstance().getContext(), keyword);
        pendingKeyword = null;
    }

    /**
     * Queues a keyword for this screen; it is consumed when the view is created or when the
     * fragment is next un-hidden.
     */
    public static void setPendingKeyword(String keyword) {
        pendingKeyword = keyword;
    }

    public void goBack() {
        switchToHomeLayout();
    }

    private void switchToHomeLayout() {
        NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_home_layout");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NLog.debug(TAG, "onHiddenChanged = " + hidden, new Object[0]);
        this.hidden = hidden;
        if (!hidden) {
            refreshAd();
            // searchInput is looked up from rootView if it has not been set yet.
            if (searchInput == null) {
                searchInput = rootView.findViewById(R.id.et_search);
            }
            // Unlike initViews, a queued keyword here searches at once with no delay. History is
            // refreshed afterwards in both branches.
            if (!TextUtils.isEmpty(pendingKeyword)) {
                searchInput.setText(pendingKeyword);
                startSearch();
            } else {
                searchInput.requestFocus();
                searchInput.setSelection(searchInput.getText().length());
                InputMethodUtils.showKeyboard(activity, searchInput);
            }
            refreshSearchHistory();
        } else {
            // On hiding, the keyboard is closed 300 ms later through the input view's message
            // queue.
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.hideKeyboardAndClearFocus(activity, searchInput);
                }
            }, 300);
        }
    }

    private void showGuide() {
        guideLayout.setVisibility(View.VISIBLE);
        platformIndicator.setVisibility(View.INVISIBLE);
        platformViewPager.setVisibility(View.INVISIBLE);
        refreshSearchHistory();
    }

    private void showResults() {
        guideLayout.setVisibility(View.INVISIBLE);
        platformIndicator.setVisibility(View.VISIBLE);
        platformViewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Clears the DownloadUrlCache when the view goes, then drops both subscriptions taken in
        // onCreateView.
        DownloadUrlCache.setKey(null);
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, fileChangeSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config", adSubscriber);
        rootView.removeCallbacks(adRetryRunnable);
        super.onDestroyView();
    }

    private void updateDownloadBadge() {
        // For example, 3 active downloads shows "3" on the badge, while 0 hides the badge
        // entirely.
        int downs = FileDataSource.getInstance().getActiveCount();
        downloadBadgeView.setText(String.valueOf(downs));
        downloadBadgeView.setVisibility(downs == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResult(HawkAdBean hawkAdBean, int code) {
        // While hidden, the loaded ad is stored in AdCache instead of shown. The event is logged
        // under AdErrorCode.getName(6) rather than the received code.
        if (hidden) {
            AdCache.getInstance().put(hawkAdBean);
            Bundle bundle = new Bundle();
            bundle.putString("search", AdErrorCode.getName(6));
            AnalyticsUtils.logEvent("ad_hawk", bundle);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("search", AdErrorCode.getName(code));
        AnalyticsUtils.logEvent("ad_hawk", bundle);
        // Code 4 schedules a retry 20000 ms (20 s) later, which reloads only if the fragment is
        // still visible. Any other code goes to showAd, which ignores a null bean.
        if (code == 4) {
            // Retry loading after a delay while the fragment is visible
            adRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!hidden) {
                        loadAd();
                    }
                }
            };
            rootView.postDelayed(adRetryRunnable, 20000);
        } else {
            showAd(hawkAdBean);
        }
    }

    private void showAd(HawkAdBean messenger) {
        if (messenger == null) {
            return;
        }
        View view = NativeViewBuild.build(activity,
                messenger.getAd(),
                "YOUR_AD_UNIT_ID",
                "search");
        // The container is replaced, the show time stamped and a "show" event logged only when
        // both the container and the built view exist.
        if (adLayout != null && view != null) {
            adLayout.removeAllViews();
            adLayout.addView(view);
            messenger.setStartShowTime(System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("search", "show");
            AnalyticsUtils.logEvent("ad_hawk_behavior", bundle);
        }
    }

    private void refreshAd() {
        // Ads for the "search" placement load only when HawkAdManager allows them; otherwise the
        // container is collapsed with GONE.
        if (HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "search")) {
            adLayout.setVisibility(View.VISIBLE);
            loadAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void loadAd() {
        // Results arrive later through onResult, since this fragment is passed as the callback.
        HawkAdManager.getInstance().loadNativeAd(
                activity,
                "YOUR_AD_UNIT_ID",
                "search",
                this);
    }

    /**
     * Listens on the ad config topic and reruns refreshAd, which re-checks whether ads are allowed
     * and reloads.
     */
    private class HawkAdSubscriber implements TopicSubscriber<Object> {

        @Override
        public void onEvent(String s, Object object) {
            if (s.equals("event_update_ad_hawk_config")) {
                refreshAd();
            }
        }
    }
}
