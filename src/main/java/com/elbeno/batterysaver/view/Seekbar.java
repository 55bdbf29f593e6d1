/*
 * Draws a horizontal slider whose value runs from 0 to MAX and lets a touch set it. The
 * constructor sizes the thumb and strokes from screen density. onDraw maps the value to an x
 * between insets of one thumb radius at each end. onTouchEvent maps a touch x back with the
 * inverse formula and clamps it; only on a change does it store the value through setValue, which
 * redraws, and then tell the listener.
 */
package com.elbeno.batterysaver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider on a 0 to 255 scale: a track, its filled part and a round thumb. A touch
 * moves the thumb to the touched point and tells the listener.
 */
public class Seekbar extends View {
	private static final int MAX = 255;

	private int value;
	private OnValueChangedListener listener;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Also the inset at each end of the track, so the thumb at 0 or at MAX stays inside the view.
	 */
	private final float thumbRadius;

	public interface OnValueChangedListener {
		void onValueChanged(int value);
	}

	public Seekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		trackPaint.setColor(0xFFBDBDBD);
		trackPaint.setStrokeWidth(4 * density);
		fillPaint.setColor(0xFF1565C0);
		fillPaint.setStrokeWidth(4 * density);
	}

	public int getValue() {
		return value;
	}

	/**
	 * Stores the value as given and asks for a redraw; unlike a touch, it does not call the
	 * listener.
	 */
	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks for 20 thumbs of width, so a dialog that wraps its content still gives room to slide.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With density 2 the radius is 24 px, so it asks for 480 by 96; resolveSize lets an exact
		// or at-most parent spec cut that down.
		setMeasuredDimension(resolveSize((int) (thumbRadius * 20), widthMeasureSpec),
				resolveSize((int) (thumbRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float left = thumbRadius;
		float right = getWidth() - thumbRadius;
		// Example: width 500 and radius 24 give left 24 and right 476, so value 128 puts the thumb
		// at 24 + 452 * 128 / 255, about 250.9.
		float x = left + (right - left) * value / MAX;
		canvas.drawLine(left, cy, right, cy, trackPaint);
		canvas.drawLine(left, cy, x, cy, fillPaint);
		canvas.drawCircle(x, cy, thumbRadius, fillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			float span = getWidth() - 2 * thumbRadius;
			// Inverse of onDraw: on that 500-wide view a touch at 250.9 gives 226.9 * 255 / 452,
			// which rounds to 128. Touches past either end give values below 0 or above MAX, which
			// the next line clamps.
			int touched = Math.round((event.getX() - thumbRadius) * MAX / span);
			touched = Math.max(0, Math.min(MAX, touched));
			if (touched != value) {
				setValue(touched);
				if (listener != null) {
					listener.onValueChanged(touched);
				}
			}
		}
		// Returns true for every action, so the view keeps getting the moves that follow a down.
		return true;
	}
}
