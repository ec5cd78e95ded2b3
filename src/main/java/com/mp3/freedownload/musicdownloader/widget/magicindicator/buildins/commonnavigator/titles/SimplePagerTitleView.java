/*
 * A centred single-line text tab that reacts to selection by switching between two colours. It
 * ignores enter and leave progress, leaving those to subclasses.
 */
package com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.UIUtil;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A text tab: drawn in the normal colour, in the selected colour while its page is selected.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    /**
     * Both colours start as 0, which is fully transparent, until set.
     */
    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // 10dp of horizontal padding, rounded to pixels, spaces the tabs because the strip gives
        // each title wrap-content width.
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    @Override
    public void onSelected() {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(normalColor);
    }

    @Override
    public void onEnter(float enterPercent) {
    }

    @Override
    public void onLeave(float leavePercent) {
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Applied at once, so the text is coloured before the first selection call arrives;
        // setSelectedColor does not repaint.
        setTextColor(normalColor);
    }
}
