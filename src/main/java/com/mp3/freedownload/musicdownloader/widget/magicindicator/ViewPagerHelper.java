/*
 * Subscribes the indicator to a pager's page-change callbacks and syncs it once with the pager's
 * current page.
 */
package com.mp3.freedownload.musicdownloader.widget.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * Ties a MagicIndicator to a ViewPager: every scroll and selection of the pager moves the tabs.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener reports only later changes, so the current page is pushed now; otherwise
        // the tabs would keep the navigator's last index, not the pager's page.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
