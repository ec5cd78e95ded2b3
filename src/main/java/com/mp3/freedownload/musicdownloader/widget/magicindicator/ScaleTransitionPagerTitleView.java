package com.mp3.freedownload.musicdownloader.widget.magicindicator;

import android.content.Context;

import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A title that grows to full size while its page comes in and shrinks while it goes out.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    private static final float MIN_SCALE = 0.8f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setScale(MIN_SCALE);
    }

    @Override
    public void onEnter(float enterPercent) {
        super.onEnter(enterPercent);
        setScale(MIN_SCALE + (1f - MIN_SCALE) * enterPercent);
    }

    @Override
    public void onLeave(float leavePercent) {
        super.onLeave(leavePercent);
        setScale(1f + (MIN_SCALE - 1f) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
