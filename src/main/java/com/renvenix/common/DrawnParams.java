/*
 * Holds the hand-drawn wave setup of two channels: a frame count, an edit frame, a position, a
 * frequency, per-frame wave/amplitude/offset records, and a sample buffer of totalframe × 100
 * shorts. Scalars live in SharedPreferences, the frame records as one comma-joined string, and the
 * samples in files read and written through FileStorage. The constructor loads everything and
 * repairs buffers of the wrong size, setCh?_totalframe resets a channel when its frame count
 * changes, and saveParams writes all of it back.
 */
package com.renvenix.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvenix.usb.FileStorage;

import java.io.IOException;

public class DrawnParams {
	public final static String PARAMS_DRAWN = "DRAWN_PARAMS";
	
	/**
	 * Samples per frame; a channel buffer must hold totalframe × PER_BUF_SIZE values.
	 */
	public final static int PER_BUF_SIZE = 100;
	public final static int MAX_TOTAL_FRAME = 50;
	/**
	 * Default and reset value of the edit frame fields.
	 */
	public final static int EDIT_FRAME_ALL = -1;
	
	private final static String FILE_DRAWN_DATA_CH1 = "DRAWN_DATA_CH1.dat";
	private final static String FILE_DRAWN_DATA_CH2 = "DRAWN_DATA_CH2.dat";
	
	private final static String s_selected = "selected";
	private final static String s_ch1_totalframe = "ch1_totalframe";
	private final static String s_ch1_editframe = "ch1_editframe";
	private final static String s_ch1_pos = "ch1_pos";
	private final static String s_ch1_freq = "ch1_frequency";
	/**
	 * Stored as three numbers per frame, waveID, amplitude, offset, each followed by a comma.
	 */
	private final static String s_ch1_chparams = "ch1_chparams";
	private final static String s_ch2_totalframe = "ch2_totalframe";
	private final static String s_ch2_editframe = "ch2_editframe";
	private final static String s_ch2_pos = "ch2_pos";
	private final static String s_ch2_freq = "ch2_frequency";
	private final static String s_ch2_chparams = "ch2_chparams";
	//--------------
	private SharedPreferences mPreferences;
	private byte selected;
	private short ch1_totalframe;
	private short ch1_editframe;
	private short ch1_pos;
	private short ch1_freq;
	private CHParams[] ch1_chparams;
	private short[] ch1_handwave;
	private short ch2_totalframe;
	private short ch2_editframe;
	private short ch2_pos;
	private short ch2_freq;
	private CHParams[] ch2_chparams;
	private short[] ch2_handwave;
	
	/**
	 * An inner (non-static) class, so each instance is tied to a DrawnParams. A new record means a
	 * hand-drawn wave with amplitude 1000 and offset 0.
	 */
	public class CHParams{
		private short waveID = CommParams.WAVE_HAND;
		private short amplitude = 1000;
		private short offset = 0;
		
		public short getWaveID() {
			return waveID;
		}
		public void setWaveID(short waveID) {
			this.waveID = waveID;
		}
		public short getAmplitude() {
			return amplitude;
		}
		public void setAmplitude(short amplitude) {
			this.amplitude = amplitude;
		}
		public short getOffset() {
			return offset;
		}
		public void setOffset(short offset) {
			this.offset = offset;
		}
	}
	
	public DrawnParams(SharedPreferences preferences){
		mPreferences = preferences;
		getParams();
	}
	
	/**
	 * The frame count is read before anything is sized, because the record array and the expected
	 * buffer length both depend on it.
	 */
	private void getParams() {
		selected = (byte) mPreferences.getInt(s_selected, 0);
		ch1_pos = (short) mPreferences.getInt(s_ch1_pos, 0);
		ch1_totalframe = (short) mPreferences.getInt(s_ch1_totalframe, 3);
		ch1_editframe = (short) mPreferences.getInt(s_ch1_editframe, DrawnParams.EDIT_FRAME_ALL);
		ch1_freq = (short) mPreferences.getInt(s_ch1_freq, 1000);

		// Every slot is filled with defaults first, so the array is complete even when no string
		// is stored.
		ch1_chparams = new CHParams[ch1_totalframe];
		for (int i = 0; i < ch1_totalframe; i++) {
			ch1_chparams[i] = new CHParams();
		}
		String str_ch1params = mPreferences.getString(s_ch1_chparams, "");
		if (!TextUtils.isEmpty(str_ch1params)) {
			String[] tempArray = str_ch1params.split(",");
			// i moves three tokens per frame: frame j takes tokens 3j, 3j+1 and 3j+2.
			for (int i = 0, j = 0; j < ch1_totalframe; j++) {
				ch1_chparams[j].setWaveID(Short.valueOf(tempArray[i++]));
				ch1_chparams[j].setAmplitude(Short.valueOf(tempArray[i++]));
				ch1_chparams[j].setOffset(Short.valueOf(tempArray[i++]));
			}
		}
		// An IOException leaves ch1_handwave null, which the length check below turns into a
		// filled buffer.
		try {
			ch1_handwave = FileStorage.readToShortsArray(FILE_DRAWN_DATA_CH1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With the default 3 frames, a channel has 300 samples. If the file is missing, unreadable
		// or its length does not match totalframe * 100, it is replaced with a buffer filled with
		// 0x32.
		int len = ch1_totalframe * PER_BUF_SIZE;
		if (ch1_handwave == null || ch1_handwave.length != len) {
			ch1_handwave = new short[len];
			for (int i = 0; i < len; i++) {
				ch1_handwave[i] = 0x32;
			}
		}
		
		// Channel 2 is loaded exactly like channel 1, from its own keys and file.
		ch2_pos = (short) mPreferences.getInt(s_ch2_pos, 0);
		ch2_totalframe = (short) mPreferences.getInt(s_ch2_totalframe, 3);
		ch2_editframe = (short) mPreferences.getInt(s_ch2_editframe, DrawnParams.EDIT_FRAME_ALL);
		ch2_freq = (short) mPreferences.getInt(s_ch2_freq, 1000);
		ch2_chparams = new CHParams[ch2_totalframe];
		for (int i = 0; i < ch2_totalframe; i++) {
			ch2_chparams[i] = new CHParams();
		}
		String str_ch2params = mPreferences.getString(s_ch2_chparams, "");
		if (!TextUtils.isEmpty(str_ch2params)) {
			String[] tempArray = str_ch2params.split(",");
			for (int i = 0, j = 0; j < ch2_totalframe; j++) {
				ch2_chparams[j].setWaveID(Short.valueOf(tempArray[i++]));
				ch2_chparams[j].setAmplitude(Short.valueOf(tempArray[i++]));
				ch2_chparams[j].setOffset(Short.valueOf(tempArray[i++]));
			}
		}
		try {
			ch2_handwave = FileStorage.readToShortsArray(FILE_DRAWN_DATA_CH2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// len is reused for channel 2's expected sample count.
		len = ch2_totalframe * PER_BUF_SIZE;
		if (ch2_handwave == null || ch2_handwave.length != len) {
			ch2_handwave = new short[len];
			for (int i = 0; i < len; i++) {
				ch2_handwave[i] = 0x32;
			}
		}
	}
	
	/**
	 * Sample buffers go to their files through FileStorage, while every other value goes into the
	 * preferences in the single commit at the end.
	 */
	public void saveParams() {
		SharedPreferences.Editor mEditor = mPreferences.edit();	
		mEditor.putInt(s_selected, selected);
		mEditor.putInt(s_ch1_pos, ch1_pos);
		mEditor.putInt(s_ch1_totalframe, ch1_totalframe);
		mEditor.putInt(s_ch1_editframe, ch1_editframe);
		mEditor.putInt(s_ch1_freq, ch1_freq);
		FileStorage.createFileWithByte(FILE_DRAWN_DATA_CH1, ch1_handwave);
		// Example: two default frames give "20,1000,0,20,1000,0,". On load, split(",") drops the
		// trailing empty token, leaving six numbers.
		String str_ch1params = "";
		for(int i = 0; i < ch1_chparams.length; i++){
			str_ch1params += String.valueOf(ch1_chparams[i].getWaveID()) + ",";
			str_ch1params += String.valueOf(ch1_chparams[i].getAmplitude()) + ",";
			str_ch1params += String.valueOf(ch1_chparams[i].getOffset()) + ",";
		}
		mEditor.putString(s_ch1_chparams, str_ch1params);
		
		mEditor.putInt(s_ch2_pos, ch2_pos);
		mEditor.putInt(s_ch2_totalframe, ch2_totalframe);
		mEditor.putInt(s_ch2_editframe, ch2_editframe);
		mEditor.putInt(s_ch2_freq, ch2_freq);
		FileStorage.createFileWithByte(FILE_DRAWN_DATA_CH2, ch2_handwave);
		String str_ch2params = "";
		for(int i = 0; i < ch2_chparams.length; i++){
			str_ch2params += String.valueOf(ch2_chparams[i].getWaveID()) + ",";
			str_ch2params += String.valueOf(ch2_chparams[i].getAmplitude()) + ",";
			str_ch2params += String.valueOf(ch2_chparams[i].getOffset()) + ",";
		}
		mEditor.putString(s_ch2_chparams, str_ch2params);
		
		mEditor.commit();
	}
	
	
	public byte getSelected() {
		return selected;
	}
	public void setSelected(byte selected) {
		this.selected = selected;
	}
	public short getCh1_totalframe() {
		return ch1_totalframe;
	}
	/**
	 * A new count discards the channel's samples and frame records and resets pos to 0, editframe
	 * to EDIT_FRAME_ALL and freq to 1000; the same count changes nothing. Example: 3 → 5 gives 500
	 * samples of 0x32 and five default records.
	 */
	public void setCh1_totalframe(short totalframe) {
		if(ch1_totalframe != totalframe){
			int len = totalframe*PER_BUF_SIZE;
			ch1_handwave = new short[len];
			for (int i = 0; i < len; i++) {
				ch1_handwave[i] = 0x32;
			}
			ch1_chparams = new CHParams[totalframe];
			for (int i = 0; i < totalframe; i++) {
				ch1_chparams[i] = new CHParams();
			}
			ch1_pos = 0;
			ch1_editframe = DrawnParams.EDIT_FRAME_ALL;
			ch1_freq = 1000;
			
		    ch1_totalframe = totalframe;
		}
	}
	public short getCh1_pos() {
		return ch1_pos;
	}
	public void setCh1_pos(short ch1Pos) {
		ch1_pos = ch1Pos;
	}

	public short getCh1_editframe() {
		return ch1_editframe;
	}

	public void setCh1_editframe(short ch1Editframe) {
		ch1_editframe = ch1Editframe;
	}
	public short getCh1_freq() {
		return ch1_freq;
	}
	public void setCh1_freq(short ch1Freq) {
		ch1_freq = ch1Freq;
	}
	/**
	 * Returns the stored array itself, so changes to its records are seen by saveParams.
	 */
	public CHParams[] getCh1_chparams() {
		return ch1_chparams;
	}
	/**
	 * Copies the array slots but not the records, so the caller's CHParams objects are shared.
	 * saveParams writes one triple per element, whatever the frame count.
	 */
	public void setCh1_chparams(CHParams[] ch1Chparams) {
		ch1_chparams = new CHParams[ch1Chparams.length];
		for (int i = 0; i < ch1_chparams.length; i++) {
			ch1_chparams[i] = ch1Chparams[i];
		}
	}
	public short getCh2_totalframe() {
		return ch2_totalframe;
	}
	/**
	 * Same reset rules as setCh1_totalframe, applied to channel 2.
	 */
	public void setCh2_totalframe(short totalframe) {
		if(ch2_totalframe != totalframe){
			int len = totalframe*PER_BUF_SIZE;
			ch2_handwave = new short[len];
			for (int i = 0; i < len; i++) {
				ch2_handwave[i] = 0x32;
			}
			ch2_chparams = new CHParams[totalframe];
			for (int i = 0; i < totalframe; i++) {
				ch2_chparams[i] = new CHParams();
			}
			ch2_pos = 0;
			ch2_editframe = DrawnParams.EDIT_FRAME_ALL;
			ch2_freq = 1000;
			
		    ch2_totalframe = totalframe;
		}
	}
	public short getCh2_pos() {
		return ch2_pos;
	}
	public void setCh2_pos(short ch2Pos) {
		ch2_pos = ch2Pos;
	}
	public short getCh2_editframe() {
		return ch2_editframe;
	}
	public void setCh2_editframe(short ch2Editframe) {
		ch2_editframe = ch2Editframe;
	}
	public short getCh2_freq() {
		return ch2_freq;
	}
	public void setCh2_freq(short ch2Freq) {
		ch2_freq = ch2Freq;
	}
	public CHParams[] getCh2_chparams() {
		return ch2_chparams;
	}
	public void setCh2_chparams(CHParams[] ch2Chparams) {
		ch2_chparams = new CHParams[ch2Chparams.length];
		for (int i = 0; i < ch2_chparams.length; i++) {
			ch2_chparams[i] = ch2Chparams[i];
		}
	}
	/**
	 * The buffer is handed out and taken in by reference, so writes by the caller go straight into
	 * the next saveParams.
	 */
	public short[] getCh1_handwave() {
		return ch1_handwave;
	}
	public void setCh1_handwave(short[] ch1Handwave) {
		ch1_handwave = ch1Handwave;
	}
	public short[] getCh2_handwave() {
		return ch2_handwave;
	}
	public void setCh2_handwave(short[] ch2Handwave) {
		ch2_handwave = ch2Handwave;
	}
}
