/*
 * Edits one setting of an ItemParams for channel 1: the amplitude in mV or the frequency in Hz,
 * chosen by type. The user can change it through an EditText, a SeekBar whose progress is a
 * percentage of the min to max range, or two buttons that step the value down or up by a unit.
 * Each path writes the new value into mParams, mirrors it to the other control, and posts
 * MSG_SEND_ALL carrying mParams to the handler. The flag field keeps these listeners from reacting
 * to the fragment's own control updates.
 */
package com.renvenix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvenix.common.CommParams;
import com.renvenix.common.ItemParams;
import com.renvenix.signal.R;

import java.text.DecimalFormat;

@SuppressLint("InflateParams")
public class Fragment1 extends Fragment implements View.OnClickListener{
	public static final byte TYPE_AMPLITUDE = 0;
	public static final byte TYPE_FREQ = 1;
	private View view;
	private SeekBar sb_1;
	private TextView tv_name_1,tv_value_1;
	private EditText et_value_1;
	private ItemParams mParams;
	private Handler mHandler;
	private ImageView iv_zoomout_1,iv_zoomin_1;
	private Context mContext;
	/**
	 * TYPE_AMPLITUDE or TYPE_FREQ; every listener branches on it.
	 */
	private byte type;
	/**
	 * Listeners return at once while this is false. It starts false, so events raised before
	 * initView are ignored. setSeekbarProgress and set_value_1 lower it around their own writes,
	 * so those writes do not loop back into the handlers.
	 */
	private boolean flag;
	
	public Fragment1(ItemParams params,Handler handler,Context context,byte type) {
		mParams = params;
		mHandler = handler;
		mContext = context;
		this.type = type;
		flag = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Listeners are attached before initView fills the controls, but flag is still false
		// during that first fill.
		view = inflater.inflate(R.layout.item_fragment_1, null);
		initTools();
		toolsListen();
		initView();
		return view;
	}

	private void initTools(){
		sb_1 = (SeekBar) view.findViewById(R.id.sb_item_1);
		tv_name_1 = (TextView) view.findViewById(R.id.tv_item_name_1);
		tv_value_1 = (TextView) view.findViewById(R.id.tv_item_value_1);
		et_value_1 = (EditText) view.findViewById(R.id.et_item_value_1);
		iv_zoomout_1 = (ImageView) view.findViewById(R.id.iv_item_zoomout_1);
		iv_zoomin_1 = (ImageView) view.findViewById(R.id.iv_item_zoomin_1);
	}
	
	private void toolsListen(){
		iv_zoomout_1.setOnClickListener(this);
		iv_zoomin_1.setOnClickListener(this);
		et_value_1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(null == mParams || !flag) return;
				
				// Commas become dots so input such as "12,5" parses. A lone "." is rejected before
				// Float.valueOf is reached.
				String str = et_value_1.getText().toString().trim().replace(',', '.');
				// Empty or negative input only resets the slider to 0; mParams keeps its old
				// value.
				if(!TextUtils.isEmpty(str) && !str.equals(".") && !(Float.valueOf(str) < 0)){
					int progress;
					if(type == TYPE_AMPLITUDE){//幅值
						short amplitude_max = mParams.getCh1_vmax();
						short amplitude_min = mParams.getCh1_vmin();
						short val = (short) (amplitude_max - amplitude_min);
						// Fractions are truncated, so "12.7" becomes 12.
						int amplitude = Float.valueOf(str).intValue();
						// Input below vmin only moves the slider to 0. The focus listener later
						// replaces such text with the minimum.
						if(amplitude < amplitude_min){
							setSeekbarProgress(sb_1, 0);
						}else {
							if(amplitude > amplitude_max){
								amplitude = amplitude_max;
								// flag is still true here, so this setText re-enters
								// afterTextChanged with the clamped text before the outer call
								// continues.
								et_value_1.setText(String.valueOf(amplitude));
							}
							mParams.setCh1_amplitude((short)amplitude);
							if(amplitude > 0){
								// Progress is amplitude above vmin over one percent of the range;
								// with vmax 2000 and vmin 0, 500 mV gives 500 / 20 = 25.
								progress = (int) ((amplitude - amplitude_min) / (val / 100f));
								setSeekbarProgress(sb_1, progress);
							}
							sendMsg(CommParams.MSG_SEND_ALL);
						}
					}else {//频率
						float freq_max = mParams.getCh1_fmax();
						float freq_min = mParams.getCh1_fmin();
						float freq_val = freq_max - freq_min;
						float freq = Float.valueOf(str);
						if(freq < freq_min){
							setSeekbarProgress(sb_1, 0);
						}else {
							if(freq > freq_max){
								freq = freq_max;
								// The clamped maximum is shown as an integer, dropping any
								// fraction.
								et_value_1.setText(String.valueOf((int)freq));
							}
							mParams.setCh1_freq(freq);
							// With fmin 0 and fmax 1000, an input of 250 gives (250 / 1000) * 100
							// = 25.
							progress = (int) (((freq - freq_min) / freq_val) * 100f);
							setSeekbarProgress(sb_1, progress);
							sendMsg(CommParams.MSG_SEND_ALL);
						}
					}
				}else {
					setSeekbarProgress(sb_1, 0);
				}
			}
		});
		et_value_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both focus gain and loss, and corrects only empty, lone-dot or
				// below-minimum text.
				if(null == mParams || !flag) return;
				
				String str = et_value_1.getText().toString().trim().replace(',', '.');
				if(type == TYPE_AMPLITUDE){
					short amplitude_min = mParams.getCh1_vmin();
					if(TextUtils.isEmpty(str) || str.equals(".") || Float.valueOf(str).intValue() < amplitude_min){
						et_value_1.setText(String.valueOf(amplitude_min));
						mParams.setCh1_amplitude(amplitude_min);
						setSeekbarProgress(sb_1, 0);
						sendMsg(CommParams.MSG_SEND_ALL);
					}
				}else {
					float freq_min = mParams.getCh1_fmin();
					if(TextUtils.isEmpty(str) || str.equals(".") || (Float.valueOf(str)) < freq_min){
						et_value_1.setText(String.valueOf(freq_min));
						mParams.setCh1_freq(freq_min);
						setSeekbarProgress(sb_1, 0);
						sendMsg(CommParams.MSG_SEND_ALL);
					}
				}
			}
		});
		sb_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(null == mParams || !flag) return;
				
				if(type == TYPE_AMPLITUDE){//幅值
					short amplitude_max = mParams.getCh1_vmax();
					short amplitude_min = mParams.getCh1_vmin();
					short val = (short)(amplitude_max - amplitude_min);
					// Inverse of the text mapping: with vmin 0 and vmax 2000, progress 25 gives 0
					// + 25 * 20 = 500 mV.
					short amplitude = (short) (amplitude_min + progress * (val / 100f));
					mParams.setCh1_amplitude(amplitude);
					set_value_1(amplitude);
				}else {//频率
					// Works in hundredths of a Hz. With fmin 0.5 and fmax 100, progress 50 gives
					// (50 * 99.5 + 50) / 100 = 50.25 Hz.
					int freq_max = (int) (mParams.getCh1_fmax() * 100);
					int freq_min = (int) (mParams.getCh1_fmin() * 100);
					int freq_val = freq_max - freq_min;
					float freq = (progress * (freq_val / 100f) + freq_min) / 100f;
					mParams.setCh1_freq(freq);
					set_value_1(freq);
				}
				sendMsg(CommParams.MSG_SEND_ALL);
			}
		});
	}
	
	/**
	 * The message carries the same mParams object the fragment keeps editing, not a snapshot.
	 */
	private void sendMsg(int what){
		Message msg = new Message();
		msg.what = what;
		msg.obj = mParams;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Leaves flag true afterwards, whatever its value before the call.
	 */
	private void setSeekbarProgress(SeekBar seekBar,int progress){
		flag = false;
		seekBar.setProgress(progress);
		flag = true;
	}
	
	/**
	 * Also sets the unit label, so the mode's unit appears once a value is first shown.
	 */
	private void set_value_1(short amplitude){
		flag = false;
		et_value_1.setText(String.valueOf(amplitude));
		tv_value_1.setText("mV");
		flag = true;
	}
	
	private void set_value_1(float freq){
		flag = false;
		String str_freq;
		// The cast binds to freq first. For 12.5, 1250 differs from 1200, so the text is "12.50";
		// for 12.0 the text is "12".
		if(freq * 100 != (int) freq * 100){
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			str_freq = decimalFormat.format(freq);
		}else {
			str_freq = String.valueOf((int)freq);
		}
		et_value_1.setText(str_freq);
		tv_value_1.setText("Hz");
		flag = true;
	}
	
	private void initView(){
		if(type == TYPE_AMPLITUDE){//幅值
			tv_name_1.setText(mContext.getResources().getString(R.string.str_amplitude_ch1));
			short amplitude = mParams.getCh1_amplitude();
			set_value_1(amplitude);
			short amplitude_max = mParams.getCh1_vmax();
			short amplitude_min = mParams.getCh1_vmin();
			short val = (short)(amplitude_max - amplitude_min);
			int progress = 0;
			// An amplitude of 0 or less leaves the slider at 0.
			if(amplitude > 0){
				progress = (short) ((amplitude - amplitude_min) / (val / 100f));
			}
			setSeekbarProgress(sb_1, progress);
			tv_value_1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}else {//频率
			tv_name_1.setText(mContext.getResources().getString(R.string.str_freq_ch1));
			float f_freq = mParams.getCh1_freq();
			set_value_1(f_freq);
			// Converted to hundredths like fmin and fmax, so the percentage uses the same integer
			// scale as the slider listener.
			int freq = (int) (mParams.getCh1_freq() * 100);
			int freq_max = (int) (mParams.getCh1_fmax() * 100);
			int freq_min = (int) (mParams.getCh1_fmin() * 100);
			int freq_val = freq_max - freq_min;
			short progress = 0;
			if(freq > 0){
				progress = (short) (((float)(freq-freq_min) / freq_val) * 100);
			}
			setSeekbarProgress(sb_1, progress);
			tv_value_1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Stays -1 for any view other than the two step buttons, so no message is sent.
		int what = -1;
		switch (v.getId()) {
		case R.id.iv_item_zoomout_1:
			if(type == TYPE_AMPLITUDE){//幅值
				short amplitude_max = mParams.getCh1_vmax();
				short amplitude_min = mParams.getCh1_vmin();
				short val = (short)(amplitude_max - amplitude_min);
				short vunit = mParams.getCh1_vunit();
				short amplitude = mParams.getCh1_amplitude();
				// Steps down by vunit and clamps at vmin: 1000 with a unit of 100 gives 900.
				amplitude -= vunit;
				if(amplitude < amplitude_min){
					amplitude = amplitude_min;
				}
				mParams.setCh1_amplitude(amplitude);
				set_value_1(amplitude);
				int progress = (int) ((amplitude - amplitude_min) / (val / 100f));
				setSeekbarProgress(sb_1, progress);
			}else {//频率
				int freq_max = (int) (mParams.getCh1_fmax() * 100);
				int freq_min = (int) (mParams.getCh1_fmin() * 100);
				int freq_val = freq_max - freq_min;
				int funit = (int) (mParams.getCh1_funit() * 100);
				int freq = (int) (mParams.getCh1_freq() * 100);
				// In hundredths: 10.25 Hz with a 0.5 Hz unit gives 1025 - 50 = 975, which is 9.75
				// Hz.
				freq -= funit; 
				if(freq < freq_min){
					freq = freq_min;
				}
				float f_freq = freq / 100f;
				mParams.setCh1_freq(f_freq);
				set_value_1(f_freq);
				int progress = 0;
				if(freq > 0){
					progress = (int) (((float)(freq-freq_min) / freq_val) * 100);
				}
				setSeekbarProgress(sb_1, progress);
			}
			what = CommParams.MSG_SEND_ALL;
			break;
		case R.id.iv_item_zoomin_1:
			if(type == TYPE_AMPLITUDE){//幅值
				short amplitude_max = mParams.getCh1_vmax();
				short amplitude_min = mParams.getCh1_vmin();
				short val = (short)(amplitude_max - amplitude_min);
				short vunit = mParams.getCh1_vunit();
				short amplitude = mParams.getCh1_amplitude();
				// Steps up by vunit and clamps at vmax.
				amplitude += vunit;
				if(amplitude > amplitude_max){
					amplitude = amplitude_max;
				}
				mParams.setCh1_amplitude(amplitude);
				set_value_1(amplitude);
				int progress = (int) ((amplitude - amplitude_min) / (val / 100f));
				setSeekbarProgress(sb_1, progress);
			}else {//频率
				int freq_max = (int) (mParams.getCh1_fmax() * 100);
				int freq_min = (int) (mParams.getCh1_fmin() * 100);
				int freq_val = freq_max - freq_min;
				int funit = (int) (mParams.getCh1_funit() * 100);
				int freq = (int) (mParams.getCh1_freq() * 100);
				// Steps up by funit in hundredths and clamps at fmax.
				freq += funit; 
				if(freq > freq_max){
					freq = freq_max;
				}
				float f_freq = freq / 100f;
				mParams.setCh1_freq(f_freq);
				set_value_1(f_freq);
				int progress = 0;
				if(freq > 0){
					progress = (short) (((float)(freq-freq_min) / freq_val) * 100);
				}
				setSeekbarProgress(sb_1, progress);
			}
			what = CommParams.MSG_SEND_ALL;
			break;
		}
		if(what != -1){
			sendMsg(what);
		}
	}

}
