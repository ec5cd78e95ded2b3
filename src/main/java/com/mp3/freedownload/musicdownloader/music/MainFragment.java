/*
 * Builds the home screen: a two-page ViewPager fed by MainFragmentAdapter, a tab strip that reads
 * the same adapter, and a toolbar whose left button opens the download manager and whose right
 * button shares the app. A badge shows the count of active downloads from FileDataSource. It is
 * refreshed on every FileChangeEvent while the view exists, because the subscription is made in
 * onCreateView and removed in onDestroyView. Screen changes are requested by publishing on the
 * "event_main_layout_switch" topic that MainActivity handles, and visibility changes are announced
 * on "event_main_show".
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.base.BaseFragment;
import com.mp3.freedownload.musicdownloader.util.PermissionUtil;
import com.mp3.freedownload.musicdownloader.util.ShareUtils;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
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
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private MainFragmentAdapter pagerAdapter;
    private TextView downloadTaskPointView;

    /**
     * Any file change, whatever it contains, just recounts active downloads; the event data is
     * never read.
     */
    private Subscriber<FileChangeEvent> fileChangeSubscriber = new Subscriber<FileChangeEvent>() {
        @Override
        public void onEvent(FileChangeEvent data) {
            updateDownloadTaskPoint();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        StatusBarUtil.adjustToolbar(activity, rootView.findViewById(R.id.custom_toolbar));
        // initViews must run first, because initViewPager and updateDownloadTaskPoint use the
        // views it finds. The badge is also set once here, so it is right before any file change
        // arrives.
        initViews(rootView);
        initViewPager();
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, fileChangeSubscriber);
        updateDownloadTaskPoint();
        return rootView;
    }

    private void initViews(View rootView) {
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.main_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.main_view_pager);
        downloadTaskPointView = (TextView) rootView.findViewById(R.id.download_task_top_point);

        View leftLayout = rootView.findViewById(R.id.toolbar_left_layout);
        View rightVew = rootView.findViewById(R.id.toolbar_right);

        leftLayout.setOnClickListener(this);
        rightVew.setOnClickListener(this);
    }

    private void initViewPager() {
        // The child fragment manager ties the pages to this fragment. An offscreen limit of 1
        // keeps one page on each side alive, so with two pages both stay created while swiping.
        pagerAdapter = new MainFragmentAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(activity);
        // The tab strip takes its count and titles from the same adapter as the pager, so tabs and
        // pages line up; tapping a tab moves the pager to that index.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setTextSize(18);
                titleView.setNormalColor(activity.getResources().getColor(R.color.color_main_indicator_normal));
                titleView.setSelectedColor(activity.getResources().getColor(R.color.color_main_indicator_selected));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Sizes are given in dp and converted to pixels: a 4 dp line with 2 dp rounded
                // corners, offset 25 dp along x. The line accelerates out of the old tab and
                // decelerates into the new one.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(0);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setXOffset(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(activity.getResources().getColor(R.color.color_main_indicator));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NLog.log("SuggestionFragment", "MainFragment.onHiddenChanged = " + hidden);
        NotificationCenter.getInstance().publish("event_main_show", hidden);
        if (!hidden) {
            // request code for the personal page storage permission
            if (PermissionUtil.checkStoragePermission(activity, 1005)) {
                NotificationCenter.getInstance().publish("permission_request_for_me_fragment", null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Code 1003 ties this check to MainActivity's result handler, which opens the download
            // manager after a grant. When the check already passes, the switch is requested here
            // directly and the event is logged.
            case R.id.toolbar_left_layout:
                // request code for the download manager storage permission
                if (PermissionUtil.checkStoragePermission(activity, 1003)) {
                    AnalyticsUtils.logEvent("drawer_layout_download_manager", new Bundle());
                    NotificationCenter.getInstance().publish("event_main_layout_switch",
                            MainActivity.SWITCH_DOWNLOAD_MANAGER_LAYOUT);
                }
                break;
            case R.id.toolbar_right:
                ShareUtils.shareApp(activity, v);
                AnalyticsUtils.logEvent("drawer_layout_share", new Bundle());
                break;
        }
    }

    /**
     * Index 1 is the personal page in MainFragmentAdapter's order; the result is false before the
     * view exists.
     */
    public boolean isPersonalPageSelected() {
        return viewPager != null && viewPager.getCurrentItem() == 1;
    }

    public void showPersonalPage() {
        // Both page methods do nothing before the view exists or when the adapter has fewer than
        // two pages; the page change is animated.
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(1, true);
        }
    }

    public void showForYouPage() {
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Example: 3 active downloads shows "3"; 0 hides the badge instead of showing zero.
     */
    private void updateDownloadTaskPoint() {
        int count = FileDataSource.getInstance().getActiveCount();
        downloadTaskPointView.setText(String.valueOf(count));
        downloadTaskPointView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing when the view is torn down stops file events from touching
        // downloadTaskPointView after the view is gone.
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, fileChangeSubscriber);
        super.onDestroyView();
    }
}
