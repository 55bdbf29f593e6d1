/*
 * A gauge view that draws a battery icon scaled to the padded area: a small terminal on top, a
 * rounded body, a green fill rising from the bottom in proportion to progress over max, and the
 * percent centred on the body. The setters call invalidate directly, so they belong on the UI
 * thread, and neither value is clamped.
 */
package com.elbeno.batterysaver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge: a battery outline filled from the bottom to progress out of max, with the
 * percent written across it.
 */
public class CustomProgress extends View {
    /**
     * Defaults to 100 so progress can be passed as a percent.
     */
    private int max = 100;
    private int progress;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomProgress(Context context) {
        this(context, null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels converted to screen pixels.
        outlinePaint.setStrokeWidth(3 * density);
        outlinePaint.setColor(Color.DKGRAY);
        fillPaint.setColor(Color.rgb(67, 160, 71));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = outlinePaint.getStrokeWidth();
        // Inset by the stroke width so the outline is not clipped at the view's edges.
        float left = getPaddingLeft() + stroke;
        float right = getWidth() - getPaddingRight() - stroke;
        float top = getPaddingTop() + stroke;
        float bottom = getHeight() - getPaddingBottom() - stroke;
        // The terminal takes a twelfth of the height and the middle third of the width.
        float nub = (bottom - top) / 12;
        float width = right - left;

        // The terminal on top, then the body below it.
        rect.set(left + width / 3, top, right - width / 3, top + nub);
        canvas.drawRect(rect, outlinePaint);
        rect.set(left, top + nub, right, bottom);
        canvas.drawRoundRect(rect, stroke * 2, stroke * 2, outlinePaint);

        // Integer percent: progress 3 of max 4 gives 75; a max of 0 or less gives 0.
        int percent = max > 0 ? progress * 100 / max : 0;
        // Leaves a gap of one and a half strokes between the outline and the fill.
        float inner = stroke * 1.5f;
        float full = bottom - top - nub - 2 * inner;
        // At 0 % the fill has no height; at 100 % its top reaches the inner edge just under the
        // terminal.
        rect.set(left + inner, bottom - inner - full * percent / 100, right - inner, bottom - inner);
        canvas.drawRect(rect, fillPaint);

        // The text scales with the body, at a quarter of its width.
        textPaint.setTextSize(width / 4);
        // Centred on the body below the terminal; ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline down to centre the glyphs vertically.
        canvas.drawText(percent + "%", (left + right) / 2,
                (top + nub + bottom) / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
