/*
 * Holds the settings for a two-channel wave sequence and persists them in SharedPreferences. The
 * settings are a frame count, a frequency, an amplitude per channel, one wave array of MAX_FRAME
 * entries per channel, and a start frame. The constructor loads every value at once, falling back
 * to defaults for missing keys. Setters and direct writes to the public arrays change memory only,
 * until saveParams writes every field and commits. setDefault resets memory to the same defaults
 * the loader uses, without saving.
 */
package com.renvenix.common;

import android.content.SharedPreferences;

import com.renvenix.util.ByteUtil;

public class ZsParams {
	private static final String s_freq = "freq";
	private static final String s_frame = "frame";
	private static final String s_ch1_amplitude = "ch1_amplitude;";
	private static final String s_ch2_amplitude = "ch2_amplitude;";
	private static final String s_ch1_wave = "ch1_wave;";
	private static final String s_startFrame = "startFrame;";
	private static final String s_ch2_wave = "ch2_wave;";
	public static final String PARAMS_ZS = "PARAMS_ZSWAVE";
	/**
	 * Length of each wave array; a stored wave string is loaded only when its length equals this
	 * value.
	 */
	public static final int MAX_FRAME = 120;
	private short freq, frame;
	/**
	 * Public and returned by reference from the getters, so callers that change entries change
	 * what saveParams later writes.
	 */
	public byte[] ch1_wave, ch2_wave;
	private short ch1_amplitude, ch2_amplitude;
	private SharedPreferences mPreferences;
	private short startFrame;
	
	
	public ZsParams(SharedPreferences preferences) {
		mPreferences = preferences;
		getParams();
	}
	
	private void getParams(){
		// Stored ints are narrowed to short, so values outside the short range wrap.
		frame = (short) mPreferences.getInt(s_frame, 60);
		freq = (short) mPreferences.getInt(s_freq, 500);
		ch1_amplitude = (short) mPreferences.getInt(s_ch1_amplitude, 1000); 
		ch2_amplitude = (short) mPreferences.getInt(s_ch2_amplitude, 1000);
		String str_ch1 = mPreferences.getString(s_ch1_wave, "");
		// A missing key or a stored string of any other length gives a fresh array with every
		// frame set to WAVE_SQUARE_Z.
		if(str_ch1.length() != MAX_FRAME){
			ch1_wave = new byte[MAX_FRAME];
			for(int i = 0; i < MAX_FRAME; i++){
				ch1_wave[i] = CommParams.WAVE_SQUARE_Z;
			}
		}else {
			ch1_wave = ByteUtil.getBytes(str_ch1);	
		}
		String str_ch2 = mPreferences.getString(s_ch2_wave, "");
		// Same fallback for channel 2, filled with WAVE_SINE_Z instead.
		if(str_ch2.length() != MAX_FRAME){
			ch2_wave = new byte[MAX_FRAME];
			for(int i = 0; i < MAX_FRAME; i++){
				ch2_wave[i] = CommParams.WAVE_SINE_Z;
			}
		}else {
			ch2_wave = ByteUtil.getBytes(str_ch2);
		}
		startFrame = (short) mPreferences.getInt(s_startFrame, 0);
	}
	
	/**
	 * Mirrors the fallbacks in getParams: 60 frames, 500, amplitude 1000, square on channel 1 and
	 * sine on channel 2.
	 */
	public void setDefault(){
		frame = 60;
		freq = 500;
		ch1_amplitude = 1000; 
		ch2_amplitude = 1000;
		ch1_wave = new byte[MAX_FRAME];
		for(int i = 0; i < MAX_FRAME; i++){
			ch1_wave[i] = CommParams.WAVE_SQUARE_Z;
		}
		ch2_wave = new byte[MAX_FRAME];
		for(int i = 0; i < MAX_FRAME; i++){
			ch2_wave[i] = CommParams.WAVE_SINE_Z;
		}
		startFrame = 0;
	}
	
	/**
	 * Writes each field under the key getParams reads, so values saved here come back on the next
	 * construction.
	 */
	public void saveParams(){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(s_frame, frame);
		editor.putInt(s_freq, freq);
		editor.putInt(s_ch1_amplitude, ch1_amplitude);
		editor.putInt(s_ch2_amplitude, ch2_amplitude);
		String str_ch1 = ByteUtil.getString(ch1_wave);
		editor.putString(s_ch1_wave, str_ch1);
		String str_ch2 = ByteUtil.getString(ch2_wave);
		editor.putString(s_ch2_wave, str_ch2);
		editor.putInt(s_startFrame, startFrame);
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();
	}

	public byte[] getCh1_wave() {
		return ch1_wave;
	}

	public void setCh1_wave(byte[] ch1_wave) {
		this.ch1_wave = ch1_wave;
	}

	public byte[] getCh2_wave() {
		return ch2_wave;
	}

	public void setCh2_wave(byte[] ch2_wave) {
		this.ch2_wave = ch2_wave;
	}

	public short getFrame() {
		return frame;
	}

	public void setFrame(short frame) {
		this.frame = frame;
	}

	public short getFreq() {
		return freq;
	}

	public void setFreq(short freq) {
		this.freq = freq;
	}

	public short getCh1_amplitude() {
		return ch1_amplitude;
	}

	public void setCh1_amplitude(short ch1_amplitude) {
		this.ch1_amplitude = ch1_amplitude;
	}

	public short getCh2_amplitude() {
		return ch2_amplitude;
	}

	public void setCh2_amplitude(short ch2_amplitude) {
		this.ch2_amplitude = ch2_amplitude;
	}

	public short getStartFrame() {
		return startFrame;
	}

	public void setStartFrame(short startFrame) {
		this.startFrame = startFrame;
	}
}
