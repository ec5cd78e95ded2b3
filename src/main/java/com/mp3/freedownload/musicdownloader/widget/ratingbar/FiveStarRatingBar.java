/*
 * A five-star rating control. onMeasure asks for five 40dp cells in a row. onTouchEvent maps the x
 * where the finger lifts to a rating from 1 to 5. onDraw fills the stars up to the rating and
 * greys the rest. Only touch changes the rating.
 */
package com.mp3.freedownload.musicdownloader.widget.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars in a row; a tap on the n-th star sets the rating to n, and stars up to the rating
 * are drawn filled. Starts at 0.
 */
public class FiveStarRatingBar extends View {

    private static final int STARS = 5;
    private static final int FILLED = Color.parseColor("#FFC107");
    private static final int EMPTY = Color.parseColor("#D6D6D6");

    private int rating;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public FiveStarRatingBar(Context context) {
        this(context, null);
    }

    public FiveStarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public int getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40dp per star, truncated to whole pixels; resolveSize lets the parent's spec override
        // the five-by-one cell request.
        int starSize = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(starSize * STARS, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The x is scaled into five equal cells. Example: width 500 and a lift at x 230 give
            // 1150 / 500 = 2, so the rating is 3. A lift outside the view is clamped to 1 or 5.
            int index = (int) (event.getX() * STARS / getWidth());
            rating = Math.max(1, Math.min(STARS, index + 1));
            invalidate();
            performClick();
        }
        // Every event is consumed, including ACTION_DOWN, which is what lets the later ACTION_UP
        // arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        // The outer radius is 45% of the smaller of cell width and view height, so each star fits
        // its cell with a small margin.
        float radius = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            paint.setColor(i < rating ? FILLED : EMPTY);
            drawStar(canvas, cell * i + cell / 2, getHeight() / 2f, radius);
        }
    }

    private void drawStar(Canvas canvas, float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        star.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points at 36° steps, starting straight up and alternating between the outer and
            // the 0.4 inner radius, trace a five-pointed star.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
        canvas.drawPath(star, paint);
    }
}
