/*
 * Shows two adjustable rows, each with a seek bar, an editable value, a unit label and
 * zoom-out/zoom-in buttons, and keeps them in step with an ItemParams object. With TYPE_V_V the
 * rows hold channel 1 and channel 2 amplitudes in mV. With TYPE_V_F they hold channel 1 amplitude
 * and channel 1 frequency in Hz. Every typed edit, drag or button press writes the new value into
 * mParams, redraws the linked widgets and posts message 1 carrying mParams to mHandler. When
 * getSelected() returns 3 or 4, a channel 1 amplitude change also rewrites channel 2, and the
 * reverse, either mirrored across the range or halved/doubled; the flag field keeps the code's own
 * widget updates from feeding back into the listeners.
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

/**
 * 01.第二个fragment，类型为“show value”和四个按钮(zoomin zoomout）
 * 02.电压 频率
 * **/
@SuppressLint("InflateParams")
public class Fragment2 extends Fragment implements View.OnClickListener{

	/**类型 电压 频率	 */
	public static final byte TYPE_V_V = 0x00;
	/**
	 * Under this type the second row edits channel 1 frequency instead of channel 2 amplitude;
	 * under both types the first row is channel 1 amplitude.
	 */
	public static final byte TYPE_V_F = 0x01;
	/**
	 * Only TYPE_V_V and TYPE_V_F are handled; with any other value initView sets no labels and the
	 * text, focus and seek bar listeners do nothing.
	 */
	private byte type;
	
	/**
	 * Progress is a percentage 0-100 of the matching parameter's min..max range, converted both
	 * ways by the listeners below.
	 */
	private SeekBar sb_1;
	private SeekBar sb_2;
	private TextView tv_name_1;
	private TextView tv_name_2;
	private TextView tv_value_1;
	private TextView tv_value_2;
	/**
	 * Amplitudes are read as whole millivolts; under TYPE_V_F the second field is read as hertz
	 * with an optional decimal part.
	 */
	private EditText et_value_1;
	private EditText et_value_2;
	/**
	 * zoomout steps the row's value down by its unit and zoomin steps it up, clamped to the range;
	 * see onClick.
	 */
	private ImageView iv_zoomout_1;
	private ImageView iv_zoomin_1;
	private ImageView iv_zoomout_2;
	private ImageView iv_zoomin_2;

	private View view;
	
	/**
	 * The same instance is changed by every listener and handed to mHandler as msg.obj, so the
	 * receiver sees later edits too.
	 */
	private ItemParams mParams;//信号信息参数
	/**
	 * Receives message 1 after every accepted change; sendMsg dereferences it without a check, so
	 * a null handler would throw there.
	 */
	private Handler mHandler;
	/**
	 * Used only for string and drawable lookups in initView.
	 */
	private Context mContext;
	
	//EditText的监听，当程序中修改导致EditText变化时，不触发监听
	private boolean flag;

	
	/**
	 * @param type 
	 * 		0-电压 电压
	 *  	1-电压 频率
	 * */
	public Fragment2(ItemParams itemParams,Handler handler, Context context,byte type){
		this.mParams = itemParams;
		this.mHandler = handler;
		this.mContext = context;
		this.type = type;
		// Starting false makes every listener ignore events until the first helper call in
		// initView leaves flag true.
		flag = false;
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout root's own layout_* attributes are not resolved against
        // container; the InflateParams lint warning is suppressed at class level for this reason.
        view = inflater.inflate(R.layout.item_fragment_2, null);
        // Order matters: initTools fills the widget fields that toolsListen and initView
        // dereference, and initView fills the widgets after the listeners exist, relying on the
        // helpers' flag guard so loading writes nothing back and sends no message.
        initTools();
        toolsListen();
        initView();
        return view;
    }


	private void initTools() {
		sb_1 = (SeekBar) view.findViewById(R.id.sb_item_1);
		sb_2 = (SeekBar) view.findViewById(R.id.sb_item_2);
		tv_name_1 = (TextView) view.findViewById(R.id.tv_item_name_1);
		tv_name_2 = (TextView) view.findViewById(R.id.tv_item_name_2);
		tv_value_1 = (TextView) view.findViewById(R.id.tv_item_value_1);
		tv_value_2 = (TextView) view.findViewById(R.id.tv_item_value_2);
		et_value_1 = (EditText) view.findViewById(R.id.et_item_value_1);
		et_value_2 = (EditText) view.findViewById(R.id.et_item_value_2);
		iv_zoomout_1 = (ImageView) view.findViewById(R.id.iv_item_zoomout_1);
		iv_zoomin_1 = (ImageView) view.findViewById(R.id.iv_item_zoomin_1);
		iv_zoomout_2 = (ImageView) view.findViewById(R.id.iv_item_zoomout_2);
		iv_zoomin_2 = (ImageView) view.findViewById(R.id.iv_item_zoomin_2);
	}


	private void toolsListen() {
		iv_zoomout_1.setOnClickListener(this);
		iv_zoomin_1.setOnClickListener(this);
		iv_zoomout_2.setOnClickListener(this);
		iv_zoomin_2.setOnClickListener(this);
		//EditText内容变化监听
		et_value_1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Text written by set_value_amplitude arrives here with flag false and is ignored
				// by the next check.
				if(mParams==null) return;
				if (!flag) return;//取消响应
				String tmp = et_value_1.getText().toString().trim();
				// Empty or negative text only resets the bar to 0; the stored amplitude is left as
				// it was.
				if (TextUtils.isEmpty(tmp)|| Float.valueOf(tmp) < 0) {
					setSeekbarProgress(sb_1, 0);
				}else {
					if(type == TYPE_V_V || type == TYPE_V_F ){
						short vmax =mParams.getCh1_vmax();
						short vmin =mParams.getCh1_vmin();
						// Range width in mV, used as the percentage divisor: vmin 0 and vmax 5000
						// give 5000, so one percent is 50 mV.
						short v_value =(short) (vmax-vmin);
						int value = Float.valueOf(tmp).intValue();
						// Values below vmin move the bar to 0 but are not stored; the focus
						// listener later replaces such text with vmin.
						if (value < vmin) {
							setSeekbarProgress(sb_1,0);
						} else {
							if (value > vmax){
								value = vmax;
								// flag is still true, so this setText runs this watcher again with
								// the clamped text, which passes the checks and is stored before
								// this outer call continues.
								et_value_1.setText(String.valueOf(value));
							}
							mParams.setCh1_amplitude((short)value);//设置参数
							// Percentage of the range: with vmin 0 and vmax 5000, 1250 / (5000 / 100)
							// gives 25.
							int progress = (int) ((float) (value - vmin) / ((float)v_value /100));
                            setSeekbarProgress(sb_1, progress);
							// Coupled mode: channel 2 follows channel 1, mirrored across its own
							// range for 3 and halved for 4.
							if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
								if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
									vmax = mParams.getCh2_vmax();
								    vmin = mParams.getCh2_vmin();
								    v_value =(short) (vmax-vmin);
									// Mirror: with channel 2 range 0..5000, a channel 1 value of
									// 1000 gives 5000 - 1000 + 0 = 4000, which is 80 percent
									// below.
									value = (short) (vmax - value + vmin);
								}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
									vmax = mParams.getCh2_vmax();
								    vmin = mParams.getCh2_vmin();
								    v_value =(short) (vmax-vmin);
									// Integer halving, so 1001 becomes 500.
									value = (short) (value/2);
								}
								mParams.setCh2_amplitude((short)value);//设置参数
								set_value_amplitude(et_value_2, tv_value_2, (short)value);
								// When the coupled value is 0 or less, sb_2 receives channel 1's
								// percentage unchanged.
								if(value>0){
									progress = (short) ((value-vmin)*100 / v_value);
								}
								setSeekbarProgress(sb_2, progress);
							}
							// Sent once per accepted value, after both channels are updated.
							sendMsg(CommParams.MSG_SEND_ALL);
                        }
					}
				}
			}
		});
		
		//EditText焦点变化，监听获取失去焦点
		et_value_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mParams==null) return;
				if (!flag) return;//取消响应
				String value = et_value_1.getText().toString().trim();
				if(type == TYPE_V_V || type == TYPE_V_F ){
					// Whole-number text at or above vmin is kept as typed; empty or lower text
					// falls through to a reset to vmin.
					short tmp = mParams.getCh1_vmin();
					if (!TextUtils.isEmpty(value)) {
						if(Float.valueOf(value).intValue()>=tmp) return;//符合要求且不为空，不需下面操作
					}
					// flag is true here, so this setText also runs the text watcher with vmin
					// before the lines below override its bar and coupled results.
					et_value_1.setText(String.valueOf(tmp));
					mParams.setCh1_amplitude(tmp);//设置参数
					setSeekbarProgress(sb_1, 0);
					// tmp is reused for the coupled channel 2 value: in mode 3 a channel 1 minimum
					// pairs with the channel 2 maximum (bar 100), in mode 4 with the channel 2
					// minimum (bar 0).
					tmp = 0;
					if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
						if(mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3){
    						tmp = mParams.getCh2_vmax();
							setSeekbarProgress(sb_2, 100);
    					}else if(mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4){
    						tmp = mParams.getCh2_vmin();
							setSeekbarProgress(sb_2, 0);
    					}
						mParams.setCh2_amplitude(tmp);//设置参数
						set_value_amplitude(et_value_2, tv_value_2, tmp);
					}
					sendMsg(CommParams.MSG_SEND_ALL);
				}
			}
		});
		
		//EditText内容变化监听
		et_value_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (mParams==null) return;
				if (!flag) return;//取消响应
				// Commas become dots so a comma decimal separator parses, e.g. 12,5 becomes 12.5.
				String tmp = et_value_2.getText().toString().trim().replace(',', '.');
				if (TextUtils.isEmpty(tmp)|| tmp.equals(".") || Float.valueOf(tmp) < 0) {
					setSeekbarProgress(sb_2, 0);
				}else {
					// This row is channel 2 amplitude and follows the channel 1 watcher with the
					// channels swapped.
					if(type == TYPE_V_V){
						short vmax = mParams.getCh2_vmax();
						short vmin = mParams.getCh2_vmin();
						short v_value = (short) (vmax - vmin);
						int value = Float.valueOf(tmp).intValue();
						if (value < vmin) {
							setSeekbarProgress(sb_2, 0);
						}else {
							if (value > vmax){
								value = vmax;
								et_value_2.setText(String.valueOf(value));
							}
							mParams.setCh2_amplitude((short)value);//设置参数
							int progress = 0;
				    		// A value of 0 is stored but leaves sb_2 where it was.
				    		if(value>0){
								progress = (int) ((float) (value - vmin) / ((float) v_value / 100));
								setSeekbarProgress(sb_2, progress);
							}
				    		if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
								if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
									vmax = mParams.getCh1_vmax();
								    vmin = mParams.getCh1_vmin();
								    v_value = (short) (vmax-vmin);
									value = (short) (vmax - value + vmin);
								}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
									vmax = mParams.getCh1_vmax();
								    vmin = mParams.getCh1_vmin();
								    v_value = (short) (vmax-vmin);
									// Going from channel 2 to channel 1, mode 4 doubles, the
									// inverse of the halving in the channel 1 paths: 450 gives
									// 900.
									value = (short) (value*2);
								}
								mParams.setCh1_amplitude((short)value);//设置参数
								set_value_amplitude(et_value_1, tv_value_1, (short)value);
								if(value>0){
									progress = (short) ((value-vmin)*100 / v_value);
								}
								setSeekbarProgress(sb_1, progress);
							}
				    		sendMsg(CommParams.MSG_SEND_ALL);
						}
					}else {
						float vmax = mParams.getCh1_fmax();
						float vmin = mParams.getCh1_fmin();
						float v_value = vmax - vmin;
						float value = Float.valueOf(tmp);
						// Frequencies below fmin are ignored here; the focus listener later
						// replaces them with fmin.
						if (!(value < vmin)) {
							if (value > vmax){
								value = vmax;
								// The cast drops the fraction from the shown text, e.g. 99.5 shows
								// as 99; flag is still true, so this setText runs the watcher once
								// more on that text before this call stores vmax.
								et_value_2.setText(String.valueOf((int)value));
							}
							mParams.setCh1_freq(value);//设置参数
							int progress = 0;//注意设置的是百分比
				    		if(value>0){
								// Percentage measured from fmin: with fmin 1 and fmax 100, 50.5 Hz
								// gives (49.5 / 99) * 100 = 50.
								progress = (int) (((value-vmin) / v_value) * 100);
								setSeekbarProgress(sb_2, progress);
							}
				    		sendMsg(CommParams.MSG_SEND_ALL);
						}
					}
				}
			}
		});
		
		//EditText焦点变化，监听获取失去焦点
		et_value_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mParams==null) return;
				if (!flag) return;//取消响应
				String value = et_value_2.getText().toString().trim().replace(',', '.');
				if(type == TYPE_V_V){
					short tmp = mParams.getCh2_vmin();
					if (!TextUtils.isEmpty(value) && !value.equals(".")) {
						if(Float.valueOf(value).intValue()>=tmp) return;
					}
					et_value_2.setText(String.valueOf(tmp));
					mParams.setCh2_amplitude(tmp);//设置参数
					setSeekbarProgress(sb_2, 0);
					tmp = 0;
					if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
						if(mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3){
    						tmp = mParams.getCh1_vmax();
							setSeekbarProgress(sb_1, 100);
    					}else if(mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4){
    						tmp = mParams.getCh1_vmin();
							setSeekbarProgress(sb_1, 0);
    					}
						mParams.setCh1_amplitude(tmp);//设置参数
						set_value_amplitude(et_value_1, tv_value_1, tmp);
					}
					sendMsg(CommParams.MSG_SEND_ALL);
				} else {//type==TYPE_V_F
					float tmp = mParams.getCh1_fmin();
    				if (TextUtils.isEmpty(value) || value.equals(".") || Float.valueOf(value) < tmp) {
						// String.valueOf on a float always keeps a decimal part, so fmin 1 shows
						// as 1.0, unlike the text set_value_freq writes.
						et_value_2.setText(String.valueOf(tmp));
						mParams.setCh1_freq(tmp);//设置参数
						setSeekbarProgress(sb_2, 0);
						sendMsg(CommParams.MSG_SEND_ALL);
					}
				}
			}
		});
		
		sb_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mParams==null) return;
				// fromUser is not checked; programmatic setProgress calls are filtered only
				// because setSeekbarProgress clears flag around them.
				if (!flag) return;//取消响应
				if(type == TYPE_V_V || type == TYPE_V_F ){
					short vmax = mParams.getCh1_vmax();
					short vmin = mParams.getCh1_vmin();
					short v_value =(short) (vmax-vmin);
					// Percentage back to mV: with vmin 0 and vmax 5000, progress 25 gives 0 + 25 *
					// 50 = 1250; the short cast truncates any fraction.
					short tmp = (short)(vmin+progress*((float)v_value/100));
					mParams.setCh1_amplitude(tmp);//设置参数
					set_value_amplitude(et_value_1, tv_value_1, tmp);
					if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
						if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
							vmax = mParams.getCh2_vmax();
							vmin = mParams.getCh2_vmin();
							v_value =(short) (vmax-vmin);
							tmp = (short) (vmax - tmp + vmin);
						}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
							vmax = mParams.getCh2_vmax();
							vmin = mParams.getCh2_vmin();
							v_value =(short) (vmax-vmin);
							// Mode 4 halves: 1250 becomes 625.
							tmp = (short) (tmp/2);
						}
						mParams.setCh2_amplitude(tmp);//设置参数
						set_value_amplitude(et_value_2, tv_value_2, tmp);
						// progress is reused for sb_2; a coupled value of 0 or less leaves it at
						// 0.
						progress = 0;
						if(tmp>0){
							progress = (short) ((tmp-vmin)*100 / v_value);
						}
						setSeekbarProgress(sb_2, progress);
					}
					sendMsg(CommParams.MSG_SEND_ALL);
				}
			}
		});
		
		sb_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mParams==null) return;
				if (!flag) return;//取消响应
				// Under TYPE_V_V this bar drives channel 2 amplitude; under TYPE_V_F it drives
				// channel 1 frequency.
				if(type == TYPE_V_V ){
					short vmax = mParams.getCh2_vmax();
					short vmin = mParams.getCh2_vmin();
					short v_value = (short) (vmax - vmin);
					short tmp = (short)(vmin + progress*((float)v_value/100));
					mParams.setCh2_amplitude(tmp);//设置参数
					set_value_amplitude(et_value_2, tv_value_2, tmp);
					if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
						if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
							vmax = mParams.getCh1_vmax();
							vmin = mParams.getCh1_vmin();
							v_value = (short) (vmax - vmin);
							tmp = (short) (vmax - tmp + vmin);
						}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
							vmax = mParams.getCh1_vmax();
							vmin = mParams.getCh1_vmin();
							v_value = (short) (vmax - vmin);
							tmp = (short) (tmp*2);
						}
						mParams.setCh1_amplitude(tmp);//设置参数
						set_value_amplitude(et_value_1, tv_value_1, tmp);
						progress = 0;
						if(tmp > 0){
							progress = (short) ((tmp - vmin)*100 / v_value);
						}
						setSeekbarProgress(sb_1, progress);
					}
					sendMsg(CommParams.MSG_SEND_ALL);
				}else if (type == TYPE_V_F) {
					// Frequencies are scaled to hundredths of a hertz as ints, so fmin 1 and fmax
					// 100 become 100 and 10000.
					int vmax = (int) (mParams.getCh1_fmax()*100);
					int vmin = (int) (mParams.getCh1_fmin()*100);
					int v_value = vmax - vmin;
					// Progress 50 with a range of 9900 gives 50 * 99 + 100 = 5050 hundredths,
					// stored as 50.5 Hz.
					float tmp = progress*((float)v_value/100) + vmin;//单位分
					float value = tmp/100;
					mParams.setCh1_freq(value);
					set_value_freq(et_value_2, tv_value_2, value);
					sendMsg(CommParams.MSG_SEND_ALL);
				}
			}
		});

	}
	
	//progress 0-100
	private void setSeekbarProgress(SeekBar seekBar,int progress){
		// Clearing flag around setProgress keeps this update from re-running the bar's listener;
		// flag is always left true afterwards, which is what enables the listeners once initView
		// has run.
		flag = false;
		seekBar.setProgress(progress);
		flag =true;
	}
	
	/**
	 * Writes an amplitude and its mV unit without triggering et's text watcher, then leaves flag
	 * true.
	 */
	private void set_value_amplitude(EditText et,TextView tv,short value){
		flag = false;
		et.setText(String.valueOf(value));
		tv.setText("mV");
		flag = true;
	}
	
	private void set_value_freq(EditText et,TextView tv,float value){
		flag = false;
		String tmp_value;
		// True only when value has a fractional part, because the cast applies before the
		// multiply: 9.5 gives 950 vs 900 and shows 9.50, while 10.0 gives 1000 vs 1000 and shows
		// 10.
		if (value*100 != (int)value*100) {
			DecimalFormat df = new DecimalFormat("0.00");
			tmp_value =df.format(value);
		} else {
			tmp_value = String.valueOf((int) value);
		}
		et.setText(tmp_value);
		tv.setText("Hz");
		flag = true;
	}
	
	/**
	 * Loads channel 1 amplitude into the first row; both types share it because the first row is
	 * always channel 1 amplitude.
	 */
	private void viewVCH1(){
		short value = mParams.getCh1_amplitude();
		set_value_amplitude(et_value_1, tv_value_1, value);
		short vmax = mParams.getCh1_vmax();
		short vmin = mParams.getCh1_vmin();
		short v_value = (short) (vmax-vmin);
		int progress = 0;
		// Offset from vmin over the range: vmin 0, vmax 5000 and amplitude 1000 give 20; an
		// amplitude of 0 or less leaves the bar at 0.
		if(value>0){
			progress = (short) ((value-vmin)*100 / v_value);
		}
		setSeekbarProgress(sb_1, progress);
	}

	//View 显示初始化
	private void initView() {
		// Fills labels, values and bars from mParams; every write goes through the flag-clearing
		// helpers, so nothing is written back or sent.
		if (type == TYPE_V_V) {
			tv_name_1.setText(mContext.getResources().getString(R.string.str_amplitude_ch1));
			tv_name_2.setText(mContext.getResources().getString(R.string.str_amplitude_ch2));
			sb_2.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seek_bar_bg_ch2));
			//CH1
			viewVCH1();
			//CH2
			short value = mParams.getCh2_amplitude();
			set_value_amplitude(et_value_2,tv_value_2, value);
			short vmin = mParams.getCh2_vmin();
			short vmax = mParams.getCh2_vmax();
			short v_value = (short) (vmax-vmin);
			int progress = 0;
			if(value>0){
				progress = (short) ((value-vmin)*100 / v_value);
			}
			setSeekbarProgress(sb_2, progress);
			// Both unit labels get InputType.TYPE_NULL, so no soft keyboard opens for them.
			tv_value_1.setInputType(InputType.TYPE_NULL);
			tv_value_2.setInputType(InputType.TYPE_NULL);
		} else if(type == TYPE_V_F){
			tv_name_1.setText(mContext.getResources().getString(R.string.str_amplitude_ch1));
			tv_name_2.setText(mContext.getResources().getString(R.string.str_freq_ch1));		
			//CH1
			viewVCH1();
			//CH2
			float f_freq = mParams.getCh1_freq();
			set_value_freq(et_value_2, tv_value_2, f_freq);
			// Compared in hundredths as in sb_2's listener: 50.5 Hz with fmin 1 and fmax 100 gives
			// (5050 - 100) / 9900 * 100 = 50.
			int freq = (int) (mParams.getCh1_freq()*100);
			int vmax = (int) (mParams.getCh1_fmax()*100);
			int vmin = (int) (mParams.getCh1_fmin()*100);
			int v_value = vmax - vmin;
			int progress = 0;
			if(freq>0){
				progress = (short)((float)(freq-vmin)/v_value*100);
			}
			setSeekbarProgress(sb_2, progress);
			tv_value_1.setInputType(InputType.TYPE_NULL);
			// Under TYPE_V_F the second unit label gets a decimal-number input type instead of
			// TYPE_NULL.
			tv_value_2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	//给主界面发消息
	private void sendMsg(int what) {
		// msg.obj holds the live mParams reference, so the receiver sees the same object the
		// listeners keep changing.
		Message msg = new Message();
		msg.what = what;
		msg.obj = mParams;
		mHandler.sendMessage(msg);
	}


	@Override
	public void onClick(View v) {
		// what stays -1 for an unknown view id, so no message is sent.
		int what = -1;
		short vmax = 0;
		short vmin = 0;
		short v_value = 0;
		short vunit = 0;
		short volt = 0;
		switch (v.getId()) {

		case R.id.iv_item_zoomout_1:
			if(type == TYPE_V_V || type == TYPE_V_F ){
				vmax = mParams.getCh1_vmax();
				vmin = mParams.getCh1_vmin();
				v_value =(short) (vmax-vmin);
				vunit = mParams.getCh1_vunit();
				// Step down by the channel's unit and clamp at vmin: amplitude 1000, unit 100 and
				// vmin 0 give 900, which is 18 percent of a 0..5000 range.
				volt = mParams.getCh1_amplitude();
				volt = (short) (volt-vunit);
				if(volt < vmin) volt = vmin;
				mParams.setCh1_amplitude(volt);//设置参数
				set_value_amplitude(et_value_1, tv_value_1, volt);
				int progress = (short) ((volt-vmin)*100 / v_value);
				setSeekbarProgress(sb_1, progress);
			}
			// volt now holds the new channel 1 value and is reused for channel 2: in mode 4, 900
			// becomes 450.
			if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
				if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
					vmax = mParams.getCh2_vmax();
					vmin = mParams.getCh2_vmin();
					v_value =(short) (vmax-vmin);
					volt = (short) (vmax - volt + vmin);
				}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
					vmax = mParams.getCh2_vmax();
					vmin = mParams.getCh2_vmin();
					v_value =(short) (vmax-vmin);
					volt = (short)(volt/2);
				}
				mParams.setCh2_amplitude(volt);//设置参数
				set_value_amplitude(et_value_2, tv_value_2, volt);
				int progress = (short) ((volt-vmin)*100 / v_value);
				setSeekbarProgress(sb_2, progress);
			}
			what = CommParams.MSG_SEND_ALL;
			break;
		case R.id.iv_item_zoomin_1:
			if(type == TYPE_V_V || type == TYPE_V_F ){
				vmax = mParams.getCh1_vmax();
				vmin = mParams.getCh1_vmin();
				v_value =(short) (vmax-vmin);
				vunit = mParams.getCh1_vunit();
				volt = mParams.getCh1_amplitude();
				volt = (short) (volt+vunit);
				if(volt > vmax) volt = vmax;
				mParams.setCh1_amplitude(volt);//设置参数
				set_value_amplitude(et_value_1, tv_value_1, volt);
				int progress = (short) ((volt-vmin)*100 / v_value);
				setSeekbarProgress(sb_1, progress);
			}
			if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
				if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
					vmax = mParams.getCh2_vmax();
					vmin = mParams.getCh2_vmin();
					v_value =(short) (vmax-vmin);
					volt = (short) (vmax - volt +vmin);
				}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
					vmax = mParams.getCh2_vmax();
					vmin = mParams.getCh2_vmin();
					v_value =(short) (vmax-vmin);
					volt = (short) (volt/2);
				}
				mParams.setCh2_amplitude(volt);//设置参数
				set_value_amplitude(et_value_2, tv_value_2, volt);
				int progress = (short) ((volt-vmin)*100 / v_value);
				setSeekbarProgress(sb_2, progress);
			}
			what = CommParams.MSG_SEND_ALL;
			break;
		case R.id.iv_item_zoomout_2:
			if(type == TYPE_V_V ){
				vmax = mParams.getCh2_vmax();
				vmin = mParams.getCh2_vmin();
				v_value =(short) (vmax-vmin);
				vunit = mParams.getCh2_vunit();
				volt = mParams.getCh2_amplitude();
				volt = (short) (volt-vunit);
				if(volt < vmin) volt = vmin;
				mParams.setCh2_amplitude(volt);//设置参数
				set_value_amplitude(et_value_2, tv_value_2, volt);
				int progress = (short) ((volt-vmin)*100 / v_value);
				setSeekbarProgress(sb_2, progress);
				if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
					if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
						vmax = mParams.getCh1_vmax();
						vmin = mParams.getCh1_vmin();
						v_value =(short) (vmax-vmin);
						volt = (short) (vmax - volt + vmin);
					}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
						vmax = mParams.getCh1_vmax();
						vmin = mParams.getCh1_vmin();
						v_value =(short) (vmax-vmin);
						// Mode 4 doubles toward channel 1, so one channel 2 step of one unit moves
						// channel 1 by two units.
						volt = (short)(volt*2);
					}
					mParams.setCh1_amplitude(volt);//设置参数
					set_value_amplitude(et_value_1, tv_value_1, volt);
					progress = (short) ((volt-vmin)*100 / v_value);
					setSeekbarProgress(sb_1, progress);
				}
			}else if (type == TYPE_V_F) {
				// Steps work in hundredths as ints: freq 10 Hz and funit 0.5 give 1000 - 50 = 950,
				// stored as 9.5 Hz, which is (950 - 100) / 9900 * 100 = 8 percent when fmin is 1
				// and fmax is 100.
				int fmax = (int) (mParams.getCh1_fmax()*100);
				int fmin = (int) (mParams.getCh1_fmin()*100);
				int f_value = fmax - fmin;
				int funit = (int) (mParams.getCh1_funit()*100);
				int freq = (int) (mParams.getCh1_freq()*100);
				freq = freq-funit;
				if(freq < fmin) freq = fmin;
				float value = (float)freq/100;
				mParams.setCh1_freq(value);
				set_value_freq(et_value_2, tv_value_2, value);
				int progress = 0;
				if(freq>0){
					progress = (short)((float)(freq-fmin)/f_value*100);
				}
				setSeekbarProgress(sb_2, progress);
			}
			what = CommParams.MSG_SEND_ALL;
			break;
		case R.id.iv_item_zoomin_2:
			if(type == TYPE_V_V ){
				vmax = mParams.getCh2_vmax();
				vmin = mParams.getCh2_vmin();
				v_value =(short) (vmax-vmin);
				vunit = mParams.getCh2_vunit();
				volt = mParams.getCh2_amplitude();
				volt = (short) (volt+vunit);
				if(volt > vmax) volt = vmax;
				mParams.setCh2_amplitude(volt);//设置参数
				set_value_amplitude(et_value_2,tv_value_2, volt);
				int progress = 0;
				if(volt>0){
					progress = (short) ((volt-vmin)*100 / v_value);
				}
				setSeekbarProgress(sb_2, progress);
				if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3 || mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
					if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_3) {
						vmax = mParams.getCh1_vmax();
						vmin = mParams.getCh1_vmin();
						v_value =(short) (vmax-vmin);
						volt = (short) (vmax - volt + vmin);
					}else if (mParams.getSelected() == ItemParams.CGQ_DC_ITEM_4) {
						vmax = mParams.getCh1_vmax();
						vmin = mParams.getCh1_vmin();
						v_value =(short) (vmax-vmin);
						volt = (short)(volt*2);
					}
					mParams.setCh1_amplitude(volt);
					set_value_amplitude(et_value_1, tv_value_1, volt);
					progress = (short) ((volt-vmin)*100 / v_value);
					setSeekbarProgress(sb_1, progress);
				}
			}else if (type == TYPE_V_F) {
				int fmax = (int) (mParams.getCh1_fmax()*100);
				int fmin = (int) (mParams.getCh1_fmin()*100);
				int f_value = fmax - fmin;
				int funit = (int) (mParams.getCh1_funit()*100);
				int freq = (int) (mParams.getCh1_freq()*100);
				// Step up and clamp at fmax, both in hundredths.
				freq = freq+funit;
				if(freq > fmax) freq = fmax;
				float value = (float)freq/100;
				mParams.setCh1_freq(value);
				set_value_freq(et_value_2, tv_value_2, value);
				int progress = 0;
				if(freq>0){
					progress = (short)((float)(freq-fmin)/f_value*100);
				}
				setSeekbarProgress(sb_2, progress);
			}
			what = CommParams.MSG_SEND_ALL;
			break;
		}
		// All four buttons set what to 1, so exactly one message follows each press.
		if (what != -1)
			sendMsg(what);
	}

}
