/*
 * A scrolling strip of tab titles, with an indicator layer stacked over them in one content frame
 * so both share the scroll offset and coordinates. notifyDataSetChanged rebuilds both from the
 * adapter. onLayout then records each title's bounds, which feed the indicator and the auto-scroll
 * in onPageScrolled. The selection is kept in selectedIndex; it is reapplied after every rebuild,
 * and the indicator is reset to it after every layout.
 */
package com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of titles from its adapter with the adapter's indicator laid over
 * them. The selected title is scrolled to scrollPivotX of the width (0.5 = centre).
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /**
     * Each title's rectangle in content coordinates, refilled on every layout; it is empty until
     * the first layout, which makes onPageScrolled skip its auto-scroll.
     */
    private final List<Rect> titleBounds = new ArrayList<>();
    /**
     * Where across the navigator's width the followed title's centre lands: 0 puts it at the left
     * edge, 0.5 in the middle.
     */
    private float scrollPivotX = 0.5f;
    /**
     * The last page given to onPageSelected; it survives adapter rebuilds and is clamped to the
     * new count.
     */
    private int selectedIndex;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the content to at least the viewport width when the titles are
        // narrower.
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(context);
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The indicator layer matches the content frame, which wraps the titles, so it spans the
        // whole title strip and the recorded title bounds are valid in its coordinates.
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /** Rebuilds the titles and the indicator from the adapter. */
    public void notifyDataSetChanged() {
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        // Cleared before the null check so that, with no adapter, no old indicator keeps receiving
        // calls.
        indicator = null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // Only titles that are Views can be added to the strip; anything else is left out.
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The old selection is reapplied with clamping: with 3 tabs and selectedIndex 5 it becomes
        // 2, and with 0 tabs Math.max keeps it at 0.
        onPageSelected(Math.min(selectedIndex, Math.max(0, adapter.getCount() - 1)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            // Bounds are relative to titleContainer, which sits at the left of the content frame,
            // so they match the indicator layer's coordinates.
            titleBounds.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
        }
        if (indicator != null) {
            // The indicator gets its own copy of the list, so the next layout's clear does not
            // empty the list it holds.
            indicator.onPositionDataProvide(new ArrayList<>(titleBounds));
            // After each layout the indicator is redrawn at the selected page with no offset.
            indicator.onPageScrolled(selectedIndex, 0f);
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
        // The title at position goes out by positionOffset while the following one comes in by the
        // same amount; past the last title, next is null.
        IPagerTitleView current = titleAt(position);
        IPagerTitleView next = titleAt(position + 1);
        if (current != null) {
            current.onLeave(positionOffset);
        }
        if (next != null && next != current) {
            next.onEnter(positionOffset);
        }
        // Auto-scroll runs only once bounds exist. The target centre moves between this title and
        // the next, and the last title pairs with itself. Example: centres 100 and 300, offset
        // 0.25 gives 150; with width 400 and pivot 0.5 that is scrollTo(-50), which
        // HorizontalScrollView clamps to 0.
        if (position < titleBounds.size()) {
            Rect from = titleBounds.get(position);
            Rect to = titleBounds.get(Math.min(position + 1, titleBounds.size() - 1));
            float center = from.centerX() + (to.centerX() - from.centerX()) * positionOffset;
            scrollView.scrollTo((int) (center - getWidth() * scrollPivotX), 0);
        }
    }

    public void onPageSelected(int position) {
        selectedIndex = position;
        // Each title is set to its final state: the selected one fully entered, all others fully
        // left, which clears partial values left by scrolling.
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            IPagerTitleView title = titleAt(i);
            if (i == position) {
                title.onSelected();
                title.onEnter(1f);
            } else {
                title.onDeselected();
                title.onLeave(1f);
            }
        }
        if (indicator != null) {
            // The indicator snaps to the selected title with zero offset.
            indicator.onPageScrolled(position, 0f);
        }
    }

    private IPagerTitleView titleAt(int index) {
        // Out-of-range indices, including position + 1 past the last title, give null so callers
        // can skip them.
        if (index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        View v = titleContainer.getChildAt(index);
        return v instanceof IPagerTitleView ? (IPagerTitleView) v : null;
    }
}
