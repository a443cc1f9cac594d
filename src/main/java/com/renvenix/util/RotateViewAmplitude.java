package com.renvenix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob: turning it by touch moves its value in steps within min..max, one step each 15 degrees,
 * and tells the listener. setValue only shows a value and tells no one.
 */
public class RotateViewAmplitude extends View {
	private static final float DEGREES_PER_STEP = 15f;

	public interface OnTempChangeListener {
		void change(int temp);
	}

	private OnTempChangeListener tempListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean canRotate;
	private String title = "";
	private int color = Color.YELLOW;
	private int min, max = 100, value, step = 1;
	private double lastAngle;
	private float turned;

	public RotateViewAmplitude(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanRotate(boolean canRotate) {
		this.canRotate = canRotate;
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setValue(int min, int max, int value, int step) {
		this.min = min;
		this.max = max;
		this.value = Math.max(min, Math.min(max, value));
		this.step = step;
		invalidate();
	}

	public void setOnTempChangeListener(OnTempChangeListener listener) {
		tempListener = listener;
	}

	/** Tells the listener of a value turned by touch. */
	protected void notifyChange(int value) {
		if (tempListener != null) {
			tempListener.change(value);
		}
	}

	private double angleOf(MotionEvent event) {
		return Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canRotate || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastAngle = angleOf(event);
			turned = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			double angle = angleOf(event);
			double delta = angle - lastAngle;
			// Crossing the +-180 degree line is a small turn, not almost a whole one.
			if (delta > 180) {
				delta -= 360;
			} else if (delta < -180) {
				delta += 360;
			}
			lastAngle = angle;
			turned += delta;
			int steps = (int) (turned / DEGREES_PER_STEP);
			if (steps != 0) {
				turned -= steps * DEGREES_PER_STEP;
				int newValue = Math.max(min, Math.min(max, value + steps * step));
				if (newValue != value) {
					value = newValue;
					invalidate();
					notifyChange(value);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Room is left above the knob for the title and below it for the value.
		float radius = Math.min(cx, cy) * 0.6f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 8);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, radius, paint);
		// The pointer sweeps 270 degrees from min to max.
		double rate = max > min ? (value - min) / (double) (max - min) : 0;
		double pointer = Math.toRadians(135 + 270 * rate);
		canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(pointer)), cy + (float) (radius * Math.sin(pointer)), paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius / 3);
		canvas.drawText(title, cx, cy - radius - radius / 6, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(value), cx, cy + radius + radius * 0.45f, paint);
	}
}
