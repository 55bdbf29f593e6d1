/*
 * A custom view drawn as two stroked arcs on one square centred in the padded area: the full grey
 * rim, then a green arc starting at the top and sweeping clockwise by progress degrees. Both
 * setters store the value and call postInvalidate, which is why they can be called from a
 * background thread; progress is volatile so the UI thread sees the latest value when it draws. It
 * is clickable so it takes taps like a button.
 */
package com.elbeno.batterysaver.quickcharger.fastercharger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round START/STOP control of the fast-charge page: a grey ring with a green arc filled to
 * {@code progress} degrees out of 360. Progress may change from any thread.
 */
public class ProgressWheel extends View {

    /**
     * Used both as the stroke width and to shrink the square, so the whole stroke stays inside the
     * view.
     */
    private static final int RING_WIDTH = 20;

    private volatile int progress = 0;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(RING_WIDTH);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(RING_WIDTH);
        barPaint.setColor(Color.rgb(67, 160, 71));
    }

    /**
     * Sets the filled part in degrees, 0 to 360.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Fills one more degree.
     */
    public void incrementProgress() {
        // Not clamped; a sweep of 360 or more draws as a full ring.
        progress++;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so half of RING_WIDTH spills out on each side.
        // Example: 300×200 with no padding gives size 180, left 60 and top 10, and the stroke
        // reaches from y 0 to 200.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - RING_WIDTH;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Angle 0 is three o'clock and positive sweeps go clockwise, so starting at -90 fills from
        // twelve o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
