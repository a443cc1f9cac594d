package com.renvenix.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The frequency knob: a RotateViewAmplitude whose listener takes the value as a float.
 */
public class RotateViewFreq extends RotateViewAmplitude {

	public interface OnFreqChangeListener {
		void change(float freq);
	}

	private OnFreqChangeListener freqListener;

	public RotateViewFreq(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFreqChangeListener(OnFreqChangeListener listener) {
		freqListener = listener;
	}

	@Override
	protected void notifyChange(int value) {
		if (freqListener != null) {
			freqListener.change(value);
		}
	}
}
