/*
 * Keeps at most one navigator as its only child, filling the frame, and forwards the pager's
 * scroll and selection to it. With no navigator the forwarded calls do nothing.
 */
package com.mp3.freedownload.musicdownloader.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab bar of a pager: hosts one navigator and hands it the pager's scroll and selection
 * (see ViewPagerHelper.bind).
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Setting the same navigator again does nothing; otherwise the old one is removed even
        // when the new one is null.
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            // The pixel offset is dropped: the navigator works only from the page index and the
            // 0..1 fraction.
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
