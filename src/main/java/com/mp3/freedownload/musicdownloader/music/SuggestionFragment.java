/*
 * Shows the suggestion screen: a tappable cloud of hot search words, a search bar, and a native ad
 * card whose visibility follows the ad manager's permission for the "suggesting" slot.
 * onCreateView binds the views, starts the hot-word request, checks ad permission and requests an
 * ad, then subscribes to two notification topics that re-run that check. Ad results come back
 * through onResult, which caches them while the page is hidden, schedules a retry when the reason
 * is 4, and otherwise shows them. The flags viewCreated, visibleToUser and adEnabled are shared by
 * the lifecycle callbacks, the subscribers and the delayed retry to decide whether an ad request
 * may run.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mp3.freedownload.musicdownloader.hotwords.HotWordsPresenter;
import com.mp3.freedownload.musicdownloader.widget.flowlayout.FlowLayout;
import com.mp3.freedownload.musicdownloader.widget.flowlayout.TagAdapter;
import com.mp3.freedownload.musicdownloader.widget.flowlayout.TagFlowLayout;
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;

public class SuggestionFragment extends BaseFragment implements View.OnClickListener, NativeAdCallback {

    private TagFlowLayout hotWordsLayout;
    private TextView popularSearchesText;

    /**
     * Holds the native ad view; refreshAdVisibility and onDestroyView use it without a null check,
     * so it must be bound before either runs.
     */
    private CardView adCard;
    /**
     * Set only at the end of onCreateView, so visibility changes that arrive earlier do not touch
     * the views before they exist.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Cleared while the main page reports itself shown; only the delayed retry reads it.
     */
    private boolean adEnabled = true;
    /**
     * Only the most recently scheduled retry is kept here, and that is the one onDestroyView
     * cancels.
     */
    private Runnable adRetryRunnable;

    private PageShowSubscriber pageShowSubscriber;
    private HawkAdSubscriber hawkAdSubscriber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_suggestion, container, false);

        bindViews(view);

        // Runs before viewCreated is set, so an ad is requested on every view creation even if the
        // page is not yet visible; onResult then caches it instead of showing it.
        refreshAdVisibility();

        pageShowSubscriber = new PageShowSubscriber();
        hawkAdSubscriber = new HawkAdSubscriber();
        // Both subscriptions are undone in onDestroyView; each new view gets fresh subscriber
        // objects.
        NotificationCenter.getInstance().subscribe("event_update_ad_hawk_config", hawkAdSubscriber);
        NotificationCenter.getInstance().subscribe("event_main_show", pageShowSubscriber);

        viewCreated = true;

        return view;
    }

    /**
     * Records visibility and, once the view exists, re-checks ad permission each time the page
     * becomes visible, which can issue a new ad request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        NLog.log("SuggestionFragment", "setUserVisibleHint.isVisibleToUser = " + isVisibleToUser);

        this.visibleToUser = isVisibleToUser;

        if(viewCreated && this.visibleToUser) {
            refreshAdVisibility();
        }
    }

    private void bindViews(View parent) {

        hotWordsLayout = (TagFlowLayout) parent.findViewById(R.id.hot_words_list);

        popularSearchesText = (TextView) parent.findViewById(R.id.txt_popular_searches);

        adCard = (CardView) parent.findViewById(R.id.ad_hawk_layout);

        View searchLayout = parent.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        
        // The hot-word request is started as part of binding, so it happens once per created view.
        loadHotWords();
    }

    private void loadHotWords() {
        HotWordsPresenter presenter = new HotWordsPresenter();
        presenter.setCallback(new HotWordsPresenter.IOnHotWordCallback() {
            @Override
            public void onHotWordsLoaded(final String[] words) {

                // Empty, null or late results are ignored, leaving the popular-searches label in
                // its default state.
                if (words != null && words.length > 0 && !isFragmentInvalid()) {

                    popularSearchesText.setVisibility(View.VISIBLE);

                    TagAdapter<String> hotWordsAdapter = new TagAdapter<String>(words) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_hot_word_layout, hotWordsLayout, false);
                            textView.setText(s);
                            return textView;
                        }
                    };
                    hotWordsLayout.setAdapter(hotWordsAdapter);
                    hotWordsLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            // Guards against a position beyond the captured array, for example
                            // position 5 with 5 words.
                            if (words.length > position) {
                                String keyword = words[position];
                                // The keyword is stored before the switch event is published, so
                                // it is already set when the search layout is shown.
                                MusicSearchFragment.setPendingKeyword(keyword);
                                NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_search_layout");

                                Bundle bundle = new Bundle();
                                bundle.putString("word", keyword);
                                AnalyticsUtils.logEvent("hot_word", bundle);
                            }
                            // Returns true for every tap, including the out-of-range case.
                            return true;
                        }
                    });
                }
            }
        });
        presenter.requestHotWords();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.search_layout) {
            // Switch search layout.
            NotificationCenter.getInstance().publish("event_main_layout_switch", "switch_search_layout");

            Bundle bundle = new Bundle();
            bundle.putString("event_key", "search_pv");
            AnalyticsUtils.logEvent("common_id", bundle);
        }
    }

    @Override
    public void onDestroyView() {

        NotificationCenter.getInstance().unsubscribe("event_main_show", pageShowSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_update_ad_hawk_config", hawkAdSubscriber);
        // Cancels the pending 20-second retry so it cannot fire on a destroyed view.
        adCard.removeCallbacks(adRetryRunnable);

        super.onDestroyView();
    }

    /**
     * Uses the reason code both for analytics and to choose between retrying and showing the ad.
     */
    @Override
    public void onResult(HawkAdBean adBean, int reason) {
        // While hidden, the result is cached and logged under code 6 rather than the reason
        // actually received.
        if(!visibleToUser) {
            // Not visible, cache the ad instead of showing it.
            AdCache.getInstance().put(adBean);
            Bundle bundle = new Bundle();
            bundle.putString("suggesting", AdErrorCode.getName(6));
            AnalyticsUtils.logEvent("ad_hawk", bundle);
            return;
        }

        // Visible, log ad load result.
        Bundle bundle = new Bundle();
        bundle.putString("suggesting", AdErrorCode.getName(reason));
        AnalyticsUtils.logEvent("ad_hawk", bundle);

        // A retry is not queued through any loop: each failure with reason 4 posts one new
        // runnable, which requests again only if ads are still enabled and the page is visible.
        if(reason == 4) {
            // Request again after 20 seconds.
            adRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if(adEnabled && visibleToUser) {
                        requestAd();
                    }
                }
            };
            // Posting on the ad card ties the delayed call to that view's message queue.
            adCard.postDelayed(adRetryRunnable, 20000);
        } else {
            // Else, show ad.
            showNativeAd(adBean);
        }
    }

    private void showNativeAd(HawkAdBean adBean) {
        if(adBean == null) {
            return;
        }
        View adView = NativeViewBuild.build(context, adBean.getAd(), "YOUR_SUGGESTION_AD_UNIT_ID", "suggesting");
        if(adCard != null && adView != null) {
            adCard.removeAllViews();
            adCard.addView(adView);
            // The display start time is stamped on the bean only when the view was actually added.
            adBean.setStartShowTime(System.currentTimeMillis());

            Bundle bundle = new Bundle();
            bundle.putString("suggesting", "show");
            AnalyticsUtils.logEvent("ad_hawk_behavior", bundle);
        }
    }

    /**
     * Hides the card entirely when the slot is not allowed; when it is allowed, every call issues
     * a fresh ad request.
     */
    private void refreshAdVisibility() {
        // Check ad status.
        boolean enabled = HawkAdManager.getInstance().isAdAllowed(GlobalContext.getInstance().getContext(), "suggesting");
        if(enabled) {
            adCard.setVisibility(View.VISIBLE);
            requestAd();
        } else {
            adCard.setVisibility(View.GONE);
        }
    }

    private void requestAd() {
        HawkAdManager.getInstance().loadNativeAd(context, "YOUR_SUGGESTION_AD_UNIT_ID", "suggesting", this);
    }

    private class PageShowSubscriber implements TopicSubscriber<Boolean> {

        @Override
        public void onEvent(String topic, Boolean show) {
            // Updated for any topic before the topic check, so the retry gate follows every event
            // this subscriber gets.
            adEnabled = !show;
            if(topic.equals("event_main_show")) {
                // Ad permission is re-checked only when the main page is hidden and this page is
                // visible.
                if(!show && visibleToUser) {
                    // Visible to user, refresh ad visibility.
                    refreshAdVisibility();
                }
            }
        }
    }

    /**
     * Re-applies ad permission whenever the ad configuration topic fires, showing or hiding the
     * card and possibly requesting a new ad.
     */
    private class HawkAdSubscriber implements TopicSubscriber<Object> {

        @Override
        public void onEvent(String s, Object o) {
            if(s.equals("event_update_ad_hawk_config")) {
                // Update ad configs, refresh ad card visibility.
                refreshAdVisibility();
            }
        }
    }
}
