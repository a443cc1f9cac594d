/*
 * Keeps a two-channel set of wave settings (wave id, frequency, amplitude, offset, phase, zkb)
 * plus a view and a selection index, backed by the SharedPreferences given to it. The constructor
 * loads every value right away; setters change only the fields in memory, and nothing reaches
 * storage until saveParams writes all fields back in one commit.
 */
package com.renvenix.common;

import android.content.SharedPreferences;

public class DefinedParams {
	public final static String PARAMS_DEFINED = "PARAMS_DEFINED";
	
	/**
	 * getParams reads a missing view as 0, which is VIEW_USER.
	 */
	public final static byte VIEW_USER = 0;
	public final static byte VIEW_HAND = 1;
	
	/**
	 * Stored values are looked up by these exact strings, trailing characters included; changing
	 * any of them makes earlier saved values unreachable, so they load as defaults.
	 */
	private final static String s_view = "view";
	private final static String s_selected = "selected";
	private final static String s_ch1_waveID = "ch1_waveID ";
	private final static String s_ch2_waveID = "ch2_waveID ";
	private final static String s_ch1_freq = "ch1_frequency";
	private final static String s_ch1_amplitude = "ch1_amplitude;";
	private final static String s_ch1_offset = "ch1_offset";
	private final static String s_ch1_phase = "ch1_phase";
	private final static String s_ch1_zkb = "ch1_zkb";
	private final static String s_ch2_freq = "ch2_frequency";
	private final static String s_ch2_amplitude = "ch2_amplitude;";
	private final static String s_ch2_offset = "ch2_offset";
	private final static String s_ch2_phase = "ch2_phase";
	private final static String s_ch2_zkb = "ch2_zkb";
	//--------------
	private SharedPreferences mPreferences;
	private byte view;
	private byte selected;
	private short ch1_waveID;
	private short ch1_freq;
	private short ch1_amplitude;
	private short ch1_offset;
	private short ch1_phase;
	private short ch1_zkb;
	private short ch2_waveID;
	private short ch2_freq;
	private short ch2_amplitude;
	private short ch2_offset;
	private short ch2_phase;
	private short ch2_zkb;
	
	/**
	 * Loading happens here, so the preferences must be ready before the object is built.
	 */
	public DefinedParams(SharedPreferences preferences){
		mPreferences = preferences;
		getParams();
	}
	
	/**
	 * On empty preferences: frequency and amplitude 1000, zkb 50, everything else 0. Values are
	 * stored as int and narrowed by a cast, so a stored 40000 loads as (short) -25536.
	 */
	private void getParams() {
		view = (byte) mPreferences.getInt(s_view, 0);
		selected = (byte) mPreferences.getInt(s_selected, 0);
		ch1_waveID = (short) mPreferences.getInt(s_ch1_waveID, 0);
		ch1_freq = (short) mPreferences.getInt(s_ch1_freq, 1000);
		ch1_amplitude = (short) mPreferences.getInt(s_ch1_amplitude, 1000);
		ch1_offset = (short) mPreferences.getInt(s_ch1_offset, 0);
		ch1_phase = (short) mPreferences.getInt(s_ch1_phase, 0);
		ch1_zkb = (short) mPreferences.getInt(s_ch1_zkb, 50);
		ch2_waveID = (short) mPreferences.getInt(s_ch2_waveID, 0);
		ch2_freq = (short) mPreferences.getInt(s_ch2_freq, 1000);
		ch2_amplitude = (short) mPreferences.getInt(s_ch2_amplitude, 1000);
		ch2_offset = (short) mPreferences.getInt(s_ch2_offset, 0);	
		ch2_phase = (short) mPreferences.getInt(s_ch2_phase, 0);
		ch2_zkb = (short) mPreferences.getInt(s_ch2_zkb, 50);
	} 
	
	/**
	 * Writes all 14 keys through one editor; commit() is synchronous, so the values are on disk
	 * once the call returns. Byte and short fields widen to int with their sign kept, so negative
	 * values read back unchanged.
	 */
	public void saveParams() {
		SharedPreferences.Editor mEditor = mPreferences.edit();	
		mEditor.putInt(s_view, view);
		mEditor.putInt(s_selected, this.selected);
		mEditor.putInt(s_ch1_waveID, this.ch1_waveID);
		mEditor.putInt(s_ch1_freq, this.ch1_freq);
		mEditor.putInt(s_ch1_amplitude, this.ch1_amplitude);
		mEditor.putInt(s_ch1_offset, this.ch1_offset);	
		mEditor.putInt(s_ch1_phase, this.ch1_phase);	
		mEditor.putInt(s_ch1_zkb, this.ch1_zkb);
		mEditor.putInt(s_ch2_waveID, this.ch2_waveID);
		mEditor.putInt(s_ch2_freq, this.ch2_freq);
		mEditor.putInt(s_ch2_amplitude, this.ch2_amplitude);
		mEditor.putInt(s_ch2_offset, this.ch2_offset);
		mEditor.putInt(s_ch2_phase, this.ch2_phase);
		mEditor.putInt(s_ch2_zkb, this.ch2_zkb);
		
		mEditor.commit();
	}

	/**
	 * Getters and setters act only on the in-memory fields; call saveParams to persist changes.
	 */
	public byte getView() {
		return view;
	}

	public void setView(byte view) {
		this.view = view;
	}

	public byte getSelected() {
		return selected;
	}

	public void setSelected(byte selected) {
		this.selected = selected;
	}

	public short getCh1_waveID() {
		return ch1_waveID;
	}

	public void setCh1_waveID(short ch1WaveID) {
		ch1_waveID = ch1WaveID;
	}

	public short getCh2_waveID() {
		return ch2_waveID;
	}

	public void setCh2_waveID(short ch2WaveID) {
		ch2_waveID = ch2WaveID;
	}

	public short getCh1_freq() {
		return ch1_freq;
	}

	public void setCh1_freq(short ch1Freq) {
		ch1_freq = ch1Freq;
	}

	public short getCh1_amplitude() {
		return ch1_amplitude;
	}

	public void setCh1_amplitude(short ch1Amplitude) {
		ch1_amplitude = ch1Amplitude;
	}

	public short getCh1_offset() {
		return ch1_offset;
	}

	public void setCh1_offset(short ch1Offset) {
		ch1_offset = ch1Offset;
	}

	public short getCh1_phase() {
		return ch1_phase;
	}

	public void setCh1_phase(short ch1Phase) {
		ch1_phase = ch1Phase;
	}

	public short getCh1_zkb() {
		return ch1_zkb;
	}

	public void setCh1_zkb(short ch1Zkb) {
		ch1_zkb = ch1Zkb;
	}

	public short getCh2_freq() {
		return ch2_freq;
	}

	public void setCh2_freq(short ch2Freq) {
		ch2_freq = ch2Freq;
	}

	public short getCh2_amplitude() {
		return ch2_amplitude;
	}

	public void setCh2_amplitude(short ch2Amplitude) {
		ch2_amplitude = ch2Amplitude;
	}

	public short getCh2_offset() {
		return ch2_offset;
	}

	public void setCh2_offset(short ch2Offset) {
		ch2_offset = ch2Offset;
	}

	public short getCh2_phase() {
		return ch2_phase;
	}

	public void setCh2_phase(short ch2Phase) {
		ch2_phase = ch2Phase;
	}

	public short getCh2_zkb() {
		return ch2_zkb;
	}

	public void setCh2_zkb(short ch2Zkb) {
		ch2_zkb = ch2Zkb;
	}
	
}
