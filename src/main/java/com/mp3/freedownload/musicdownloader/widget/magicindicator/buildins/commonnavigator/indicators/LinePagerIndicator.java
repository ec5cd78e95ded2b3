/*
 * Draws one rounded bar along the bottom edge, placed by interpolating between two title
 * rectangles. CommonNavigator sends title bounds after each layout, and the page index with a 0..1
 * offset on every scroll. Both calls only store their values and invalidate; onDraw does all the
 * geometry. Nothing is drawn until bounds arrive.
 */
package com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.mp3.freedownload.musicdownloader.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rounded line at the bottom of the selected title. While the pager scrolls, its start edge
 * moves along the start interpolator and its end edge along the end one, so the line stretches
 * and shrinks between two titles.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the title's width less xOffset on each side (the one mode written). */
    public static final int MODE_MATCH_EDGE = 0;

    private int mode = MODE_MATCH_EDGE;
    /**
     * Bar thickness in pixels, measured up from the bottom; it is 0 until set, so nothing shows
     * before that.
     */
    private float lineHeight;
    /**
     * Inset from each title edge; a negative value makes the bar wider than the title.
     */
    private float xOffset;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * Colours are picked by page index; when the list is null or empty the paint keeps its default
     * black.
     */
    private List<Integer> colors;
    /**
     * Starts empty so onDraw can return early before the first layout.
     */
    private List<Rect> titleBounds = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) {
            return;
        }
        // Both indices are clamped to the last title, so on the last page current and next are the
        // same rectangle and the bar stays still.
        Rect current = titleBounds.get(Math.min(position, titleBounds.size() - 1));
        Rect next = titleBounds.get(Math.min(position + 1, titleBounds.size() - 1));
        float startFrom = current.left + xOffset;
        float startTo = next.left + xOffset;
        float endFrom = current.right - xOffset;
        float endTo = next.right - xOffset;
        // Each edge follows its own interpolator on the same offset. Example: titles at 0–100 and
        // 120–260, xOffset 10, offset 0.5, both linear: left moves 10→130 to 70, right moves
        // 90→250 to 170.
        float left = startFrom + (startTo - startFrom) * startInterpolator.getInterpolation(positionOffset);
        float right = endFrom + (endTo - endFrom) * endInterpolator.getInterpolation(positionOffset);
        // The bar covers the bottom lineHeight pixels of this view, which fills the title strip's
        // height.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        if (colors != null && !colors.isEmpty()) {
            // The colour follows the page index, not the offset, so it switches when the index
            // changes: three colours on page 4 gives the second one.
            paint.setColor(colors.get(position % colors.size()));
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    public void setMode(int mode) {
        // Only MODE_MATCH_EDGE is drawn.
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // A null interpolator falls back to linear, so onDraw always has one to call.
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }
}
