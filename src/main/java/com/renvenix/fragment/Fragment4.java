/*
 * Builds a four-row parameter editor for two signal channels, where each row has a seek bar, an
 * editable value, a unit label and minus/plus buttons, and the byte passed as type decides which
 * ItemParams values the rows edit. Every change from a bar, a text field or a button is written
 * into the shared ItemParams and then posted to the Handler, with msg.what 1 for TYPE_XY, 2 for a
 * ZXQ channel-1 change and 3 for a ZXQ channel-2 change. The boolean flag stops listener callbacks
 * while the code itself updates widgets. onCreateView must find the widgets before listeners are
 * attached and initial values are shown.
 */
package com.renvenix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
public class Fragment4 extends Fragment implements View.OnClickListener {

	/**
	 * With TYPE_XY the rows edit ch1 amplitude, ch1 frequency, ch1_x and ch1_y. With TYPE_ZXQ they
	 * edit ch1_zkb, ch1 frequency, ch2_zkb and ch2 frequency.
	 */
	public static final byte TYPE_XY = 1;// 相位
	public static final byte TYPE_ZXQ = 0;// 正相曲

	private View view;
	/**
	 * Shared mutable parameter object: every listener writes its new value here before sending it,
	 * and the same instance travels as msg.obj.
	 */
	private ItemParams mParams;
	private Handler mHandler;
	private Context mContext;
	private byte type;// 标志为点阵图还是正相曲
	/**
	 * It stays false until initView makes its first setSeekbarProgress or set_value_* call, which
	 * leaves it true, so the initial amplitude and frequency writes do not echo back as messages.
	 */
	private boolean flag; // false 时,设置 UI 不触发任何事件

	private SeekBar sb_1;
	private SeekBar sb_2;
	private SeekBar sb_4;
	private SeekBar sb_3;
	private TextView tv_name_1;
	private TextView tv_name_2;
	private TextView tv_name_3;
	private TextView tv_name_4;
	private TextView tv_value_1;
	private TextView tv_value_2;
	private TextView tv_value_4;
	private TextView tv_value_3;
	private ImageView iv_zoomout_1;
	private ImageView iv_zoomin_1;
	private ImageView iv_zoomout_2;
	private ImageView iv_zoomin_2;
	private ImageView iv_zoomout_3;
	private ImageView iv_zoomin_3;
	private ImageView iv_zoomout_4;
	private ImageView iv_zoomin_4;
	private EditText et_value_1;
	private EditText et_value_2;
	private EditText et_value_4;
	private EditText et_value_3;

	public Fragment4(ItemParams itemParams, Handler mHandler, Context context, byte type) {
		this.mParams = itemParams;
		this.mHandler = mHandler;
		this.mContext = context;
		this.type = type;
		this.flag = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from container are not applied.
		view = inflater.inflate(R.layout.item_fragment_4, null);
		// initTools has to run first, because toolsListen and initView dereference the widget
		// fields it fills.
		initTools();
		toolsListen();
		initView();

		return view;
	}

	private void initTools() {
		sb_1 = (SeekBar) view.findViewById(R.id.sb_item_1);
		sb_2 = (SeekBar) view.findViewById(R.id.sb_item_2);
		sb_3 = (SeekBar) view.findViewById(R.id.sb_item_3);
		sb_4 = (SeekBar) view.findViewById(R.id.sb_item_4);

		tv_name_1 = (TextView) view.findViewById(R.id.tv_item_name_1);
		tv_name_2 = (TextView) view.findViewById(R.id.tv_item_name_2);
		tv_name_3 = (TextView) view.findViewById(R.id.tv_item_name_3);
		tv_name_4 = (TextView) view.findViewById(R.id.tv_item_name_4);

		tv_value_1 = (TextView) view.findViewById(R.id.tv_item_value_1);
		tv_value_2 = (TextView) view.findViewById(R.id.tv_item_value_2);
		tv_value_3 = (TextView) view.findViewById(R.id.tv_item_value_3);
		tv_value_4 = (TextView) view.findViewById(R.id.tv_item_value_4);

		et_value_1 = (EditText) view.findViewById(R.id.et_item_value_1);
		et_value_2 = (EditText) view.findViewById(R.id.et_item_value_2);
		et_value_3 = (EditText) view.findViewById(R.id.et_item_value_3);
		et_value_4 = (EditText) view.findViewById(R.id.et_item_value_4);

		iv_zoomout_1 = (ImageView) view.findViewById(R.id.iv_item_zoomout_1);
		iv_zoomin_1 = (ImageView) view.findViewById(R.id.iv_item_zoomin_1);
		iv_zoomout_2 = (ImageView) view.findViewById(R.id.iv_item_zoomout_2);
		iv_zoomin_2 = (ImageView) view.findViewById(R.id.iv_item_zoomin_2);
		iv_zoomout_3 = (ImageView) view.findViewById(R.id.iv_item_zoomout_3);
		iv_zoomin_3 = (ImageView) view.findViewById(R.id.iv_item_zoomin_3);
		iv_zoomout_4 = (ImageView) view.findViewById(R.id.iv_item_zoomout_4);
		iv_zoomin_4 = (ImageView) view.findViewById(R.id.iv_item_zoomin_4);
	}

	private void toolsListen() {
		iv_zoomout_1.setOnClickListener(this);
		iv_zoomin_1.setOnClickListener(this);
		iv_zoomout_2.setOnClickListener(this);
		iv_zoomin_2.setOnClickListener(this);
		iv_zoomout_3.setOnClickListener(this);
		iv_zoomin_3.setOnClickListener(this);
		iv_zoomout_4.setOnClickListener(this);
		iv_zoomin_4.setOnClickListener(this);

		et_value_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mParams == null || !flag)
					return;
				String trim = et_value_1.getText().toString().trim();
				// Empty or negative text only resets the bar; the stored amplitude stays as it was
				// until focus changes or a valid number arrives.
				if (TextUtils.isEmpty(trim) || Float.valueOf(trim) < 0) {// 空
					setSeekbarProgress(sb_1, 0);
					return;
				}
				if (type == TYPE_XY) {// 相位
					short vmax = mParams.getCh1_vmax();
					short vmin = mParams.getCh1_vmin();
					short temp = (short) (vmax - vmin);
					int value = Float.valueOf(trim).intValue();

					// A value below vmin is not stored; the focus listener later replaces it with
					// vmin.
					if (value < vmin) {// 当文本改变时使seekbar归位
						setSeekbarProgress(sb_1, 0);
						return;
					} else if (value > vmax) {
						value = vmax;
						et_value_1.setText(String.valueOf(value));
					}
					// Progress is value above vmin divided by one percent of the span; for example
					// vmax 1000 and vmin 0 give temp 1000, and value 250 gives 250 / 10 = 25.
					int progress = (int) ((value - vmin) / (temp / 100f));
					setSeekbarProgress(sb_1, progress);
					mParams.setCh1_amplitude((short) value);
					sendMsg(CommParams.MSG_SEND_ALL);

				} else if (type == TYPE_ZXQ) {// 正相曲

				}
			}

		});
		et_value_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, so leaving the field empty or below vmin
				// at either moment snaps it back to vmin.
				if (mParams == null || !flag)
					return;
				String trim = et_value_1.getText().toString().trim();
				if (type == TYPE_XY) {// 相位
					short vmin = mParams.getCh1_vmin();
					if (TextUtils.isEmpty(trim) || Float.valueOf(trim).intValue() < vmin) {
						et_value_1.setText(String.valueOf(vmin));
						mParams.setCh1_amplitude(vmin);
						setSeekbarProgress(sb_1, 0);
						sendMsg(CommParams.MSG_SEND_ALL);
					}
				} else if (type == TYPE_ZXQ) {// 正相曲

				}
			}
		});
		et_value_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mParams == null || !flag)
					return;
				// Commas become dots so text typed with a decimal comma still parses as a float.
				String trim = et_value_2.getText().toString().trim().replace(',', '.');
				if (TextUtils.isEmpty(trim) || trim.equals(".") || Float.valueOf(trim) < 0) {// 空
					setSeekbarProgress(sb_2, 0);
					return;
				}
				if (type == TYPE_XY || type == TYPE_ZXQ) {
					float f_max = mParams.getCh1_fmax();
					float f_min = mParams.getCh1_fmin();
					float f_temp = f_max - f_min;
					float f_value = Float.valueOf(trim);

					if (f_value < f_min) {// 当文本改变时使seekbar归位
						setSeekbarProgress(sb_2, 0);
						return;
					} else if (f_value > f_max) {
						f_value = f_max;
						// The field shows only the integer part of the clamped value, while
						// f_value keeps any fraction for the store below.
						et_value_2.setText(String.valueOf((int) f_value));
					}
					mParams.setCh1_freq(f_value);
					if (f_value > 0) {
						// Progress is the offset from f_min as a percentage of the span; for
						// example f_min 0, f_max 200 and f_value 50 give 50 / 200 * 100 = 25.
						int progress = (int) ((f_value - f_min) / f_temp * 100);
						setSeekbarProgress(sb_2, progress);
					}
					// Row 2 always edits channel 1, so the message code depends only on type.
					if (type == TYPE_XY) {
						sendMsg(CommParams.MSG_SEND_ALL);
					} else if (type == TYPE_ZXQ) {
						sendMsg(CommParams.MSG_SEND_VALVE_CH1);
					}

				}
			}

		});
		et_value_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mParams == null || !flag)
					return;
				String trim = et_value_2.getText().toString().trim().replace(',', '.');
				if (type == TYPE_XY || type == TYPE_ZXQ) {
					float f_min = mParams.getCh1_fmin();
					// Leaving or entering with empty or too-small text resets the frequency to
					// f_min and resends it.
					if (TextUtils.isEmpty(trim) || trim.equals(".") || Float.valueOf(trim) < f_min) {
						et_value_2.setText(String.valueOf(f_min));
						mParams.setCh1_freq(f_min);
						setSeekbarProgress(sb_2, 0);
						if (type == TYPE_XY) {
							sendMsg(CommParams.MSG_SEND_ALL);
						} else if (type == TYPE_ZXQ) {
							sendMsg(CommParams.MSG_SEND_VALVE_CH1);
						}
					}
				}
			}
		});
		et_value_3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mParams == null || !flag)
					return;
				// Both branches are empty, so typing in this field changes no parameter; initView
				// also makes it non-focusable for both types.
				if (type == TYPE_XY) {// 相位

				} else if (type == TYPE_ZXQ) {// 正相曲

				}
			}
		});
		et_value_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mParams == null || !flag)
					return;
				if (type == TYPE_XY) {// 相位

				} else if (type == TYPE_ZXQ) {// 正相曲

				}
			}
		});
		et_value_4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mParams == null || !flag)
					return;
				String trim = et_value_4.getText().toString().trim().replace(',', '.');
				if (TextUtils.isEmpty(trim) || trim.equals(".") || Float.valueOf(trim) < 0) {// 空
					setSeekbarProgress(sb_4, 0);
					return;
				}
				if (type == TYPE_XY) {// 相位

				} else if (type == TYPE_ZXQ) {// 正相曲
					float f_max = mParams.getCh2_fmax();
					float f_min = mParams.getCh2_fmin();
					float f_temp = f_max - f_min;
					float f_value = Float.valueOf(trim);

					// Unlike row 2, a value below the channel-2 minimum returns without resetting
					// the bar.
					if (f_value < f_min) {
						return;
					} else if (f_value > f_max) {
						f_value = f_max;
						et_value_4.setText(String.valueOf((int) f_value));
					}
					mParams.setCh2_freq(f_value);
					if (f_value > 0) {
						int progress = (int) ((f_value - f_min) / f_temp * 100);
						setSeekbarProgress(sb_4, progress);
					}
					sendMsg(CommParams.MSG_SEND_VALVE_CH2);
				}
			}
		});
		et_value_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mParams == null || !flag)
					return;
				String trim = et_value_4.getText().toString().trim().replace(',', '.');
				if (type == TYPE_XY) {// 相位

				} else if (type == TYPE_ZXQ) {// 正相曲
					float f_min = mParams.getCh2_fmin();
					if (TextUtils.isEmpty(trim) || trim.equals(".") || Float.valueOf(trim) < f_min) {
						et_value_4.setText(String.valueOf(f_min));
						mParams.setCh2_freq(f_min);
						setSeekbarProgress(sb_4, 0);
						sendMsg(CommParams.MSG_SEND_VALVE_CH2);
					}
				}
			}
		});

		sb_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				if (mParams == null || !flag)
					return;
				if (type == TYPE_XY) {// 相位
					short vmax = mParams.getCh1_vmax();
					short vmin = mParams.getCh1_vmin();
					short temp = (short) (vmax - vmin);
					// Progress is scaled by one percent of the span and added to vmin; for
					// example vmin 0, temp 1000 and progress 25 store 250.
					arg1 = (short) (vmin + (temp / 100f) * arg1);
					mParams.setCh1_amplitude((short) arg1);
					set_value_amplitude(et_value_1, tv_value_1, (short) arg1);
					sendMsg(CommParams.MSG_SEND_ALL);
				} else if (type == TYPE_ZXQ) {// 正相曲
					// In ZXQ mode the bar position itself is the stored value, which the buttons
					// keep between 0 and 100.
					mParams.setCh1_zkb((short) arg1);
					// This setText runs with flag true, so it reaches the et_value_1 watcher,
					// whose ZXQ branch does nothing.
					et_value_1.setText(String.valueOf((short) arg1));
					sendMsg(CommParams.MSG_SEND_VALVE_CH1);
				}
			}
		});
		sb_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				if (mParams == null || !flag)
					return;
				if (type == TYPE_XY || type == TYPE_ZXQ) {// 相位/正相曲
					// Limits are scaled to hundredths so the step math runs in integers.
					int f_max = (int) (mParams.getCh1_fmax() * 100);
					int f_min = (int) (mParams.getCh1_fmin() * 100);
					int f_temp = f_max - f_min;
					// For example fmin 0.5 and fmax 100 give f_min 50 and f_temp 9950; progress 50
					// gives (50 * 99.5 + 50) / 100 = 50.25.
					float freq = (arg1 * (f_temp / 100f) + f_min) / 100f;

					mParams.setCh1_freq(freq);
					set_value_freq(et_value_2, tv_value_2, freq);
				}
				if (type == TYPE_XY) {// 相位
					sendMsg(CommParams.MSG_SEND_ALL);
				} else if (type == TYPE_ZXQ) {// 正相曲
					sendMsg(CommParams.MSG_SEND_VALVE_CH1);
				}
			}
		});
		sb_3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				if (mParams == null || !flag)
					return;
				if (type == TYPE_XY) {// 相位
					// In XY mode the bar position is stored directly as ch1_x, narrowed to a byte.
					mParams.setCh1_x((byte) arg1);
					et_value_3.setText(String.valueOf((byte) arg1));
					sendMsg(CommParams.MSG_SEND_ALL);
				} else if (type == TYPE_ZXQ) {// 正相曲
					mParams.setCh2_zkb((short) arg1);
					et_value_3.setText(String.valueOf((short) arg1));
					sendMsg(CommParams.MSG_SEND_VALVE_CH2);
				}
			}
		});
		sb_4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				if (mParams == null || !flag)
					return;
				if (type == TYPE_XY) {// 相位
					// The Y bar is ten times finer than the value, so progress 57 stores y 5;
					// initView and the buttons set the bar to y * 10.
					arg1 = (int) (arg1 / 10f);
					mParams.setCh1_y((byte) arg1);
					et_value_4.setText(String.valueOf((byte) arg1));
				} else if (type == TYPE_ZXQ) {// 正相曲
					int f_max = (int) (mParams.getCh2_fmax() * 100);
					int f_min = (int) (mParams.getCh2_fmin() * 100);
					int f_temp = f_max - f_min;
					float freq = (arg1 * (f_temp / 100f) + f_min) / 100f;
					mParams.setCh2_freq(freq);
					set_value_freq(et_value_4, tv_value_4, freq);
				}
				if (type == TYPE_XY) {// 相位
					sendMsg(CommParams.MSG_SEND_ALL);
				} else if (type == TYPE_ZXQ) {// 正相曲
					sendMsg(CommParams.MSG_SEND_VALVE_CH2);
				}
			}
		});
	}

	/**
	 * The flag is cleared around setProgress so that the bar's own listener ignores this change.
	 * It is always left true afterwards, whatever it was before.
	 */
	private void setSeekbarProgress(SeekBar seekBar, int p) {
		flag = false;
		seekBar.setProgress(p);
		flag = true;
	}

	/**
	 * Writes the amplitude text with the listeners muted, so the et_value_1 watcher does not parse
	 * it and resend it.
	 */
	private void set_value_amplitude(EditText et, TextView tv, short v) {
		flag = false;
		et.setText(String.valueOf(v));
		tv.setText("mV");
		flag = true;
	}

	private void set_value_freq(EditText et, TextView tv, float freq) {
		flag = false;
		String str_freq;
		// (int) freq * 100 casts before multiplying, so the test is true only when freq has a
		// fraction: 12.5 gives 1250 against 1200 and is shown as "12.50", while 12.0 gives 1200 on
		// both sides and is shown as "12".
		if (freq * 100 != (int) freq * 100) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			str_freq = decimalFormat.format(freq);
		} else {
			str_freq = String.valueOf((int) freq);
		}
		et.setText(str_freq);
		tv.setText("Hz");
		flag = true;
	}

	/**
	 * Fills labels, texts and bar positions from mParams, using the same scaling as the listeners.
	 */
	private void initView() {
		if (type == TYPE_XY) {
			tv_name_1.setText(mContext.getResources().getString(R.string.str_amplitude_ch1));// "振幅"
			tv_name_2.setText(mContext.getResources().getString(R.string.str_freq_ch1));// "频率"
			tv_name_3.setText(mContext.getResources().getString(R.string.str_x));// "点阵参数X"
			tv_name_4.setText(mContext.getResources().getString(R.string.str_y));// "点阵参数Y"
			sb_3.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seek_bar_bg_ch1));// 设置横向进度板背景
			sb_4.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seek_bar_bg_ch1));

			short amplitude = mParams.getCh1_amplitude();
			set_value_amplitude(et_value_1, tv_value_1, amplitude);
			short vmax = mParams.getCh1_vmax();
			short vmin = mParams.getCh1_vmin();
			short temp = (short) (vmax - vmin);

			// Non-positive amplitudes show progress 0; otherwise, for example, amplitude 300 with
			// vmin 0 and span 1000 gives 300 / 10 = 30.
			int progress = (amplitude > 0) ? (short) ((amplitude - vmin) / (temp / 100f)) : 0;
			setSeekbarProgress(sb_1, progress);

			int freq = (int) (mParams.getCh1_freq() * 100);
			int f_max = (int) (mParams.getCh1_fmax() * 100);
			int f_min = (int) (mParams.getCh1_fmin() * 100);
			int f_temp = f_max - f_min;

			float f_freq = mParams.getCh1_freq();
			set_value_freq(et_value_2, tv_value_2, f_freq);
			// With fmin 1, fmax 101 and freq 51 the hundredths are 5100, 100 and 10000, giving
			// (5000 / 10000) * 100 = 50.
			progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
			setSeekbarProgress(sb_2, progress);

			byte x = mParams.getCh1_x();
			// flag is already true here, so this setProgress runs the sb_3 listener, which writes
			// x back and sends message 1.
			sb_3.setProgress(x);
			et_value_3.setText(String.valueOf(x));
			// Rows 3 and 4 take no typing in XY mode; they change only through the bars and
			// buttons.
			et_value_3.setFocusable(false);

			byte y = mParams.getCh1_y();
			sb_4.setProgress(y * 10);
			et_value_4.setText(String.valueOf(y));
			et_value_4.setFocusable(false);

		} else if (type == TYPE_ZXQ) {
			short sv1_zkb = mParams.getCh1_zkb();
			et_value_1.setText(String.valueOf(sv1_zkb));
			et_value_1.setFocusable(false);
			tv_value_1.setText("%");
			// flag is still false in ZXQ mode at this point, so this bar change does not call the
			// listener's store-and-send code.
			sb_1.setProgress(sv1_zkb);

			short sv2_zkb = mParams.getCh2_zkb();
			et_value_3.setText(String.valueOf(sv2_zkb));
			et_value_3.setFocusable(false);
			tv_value_3.setText("%");
			sb_3.setProgress(sv2_zkb);

			int freq = (int) (mParams.getCh1_freq() * 100);
			int f_max = (int) (mParams.getCh1_fmax() * 100);
			int f_min = (int) (mParams.getCh1_fmin() * 100);
			int f_temp = f_max - f_min;

			float f_freq = mParams.getCh1_freq();
			set_value_freq(et_value_2, tv_value_2, f_freq);
			int progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
			setSeekbarProgress(sb_2, progress);

			freq = (int) (mParams.getCh2_freq() * 100);
			f_max = (int) (mParams.getCh2_fmax() * 100);
			f_min = (int) (mParams.getCh2_fmin() * 100);
			f_temp = f_max - f_min;

			// Channel 2 uses the same hundredths formula as channel 1, with its own limits.
			progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
			setSeekbarProgress(sb_4, progress);

			float f_freq2 = mParams.getCh2_freq();
			set_value_freq(et_value_4, tv_value_4, f_freq2);

		}
	}

	// 发送参数改变的消息
	private void sendMsg(int what) {
		// msg.obj holds the mParams reference, so the receiver sees the same object this fragment
		// keeps editing.
		Message msg = new Message();
		msg.what = what;
		msg.obj = mParams;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// It stays -1 when a press changes nothing, for example when a zkb value is already at its
		// limit, and then no message is sent.
		int what = -1;
		switch (v.getId()) {
		case R.id.iv_item_zoomout_1: {
			if (type == TYPE_ZXQ) {
				short sv1_zkb = mParams.getCh1_zkb();
				// Percent values for ZXQ are held between 0 and 100 by these bounds checks.
				if (sv1_zkb > 0) {
					sv1_zkb--;
					mParams.setCh1_zkb(sv1_zkb);
					et_value_1.setText(String.valueOf(sv1_zkb));
					setSeekbarProgress(sb_1, sv1_zkb);
					what = CommParams.MSG_SEND_VALVE_CH1;
				}
			} else if (type == TYPE_XY) {
				short vmax = mParams.getCh1_vmax();
				short vmin = mParams.getCh1_vmin();
				short temp = (short) (vmax - vmin);
				short vunit = mParams.getCh1_vunit();
				// One vunit step down, clamped to vmin, so repeated presses stop at the lower
				// limit.
				short value = (short) (mParams.getCh1_amplitude() - vunit);
				value = (value < vmin) ? vmin : value;
				mParams.setCh1_amplitude(value);
				set_value_amplitude(et_value_1, tv_value_1, value);

				// As in the text watcher, this progress is offset by vmin; for example vmin 100,
				// vmax 1100 and value 600 give 500 * 100 / 1000 = 50.
				int progress = (short) ((value - vmin) * 100 / temp);
				setSeekbarProgress(sb_1, progress);
				what = CommParams.MSG_SEND_ALL;
			}
		}
			break;
		case R.id.iv_item_zoomin_1: {
			if (type == TYPE_ZXQ) {
				short sv1_zkb = mParams.getCh1_zkb();
				if (sv1_zkb < 100) {
					sv1_zkb++;
					mParams.setCh1_zkb(sv1_zkb);
					et_value_1.setText(String.valueOf(sv1_zkb));
					setSeekbarProgress(sb_1, sv1_zkb);
					what = CommParams.MSG_SEND_VALVE_CH1;
				}
			} else if (type == TYPE_XY) {
				short vmax = mParams.getCh1_vmax();
				short vmin = mParams.getCh1_vmin();
				short temp = (short) (vmax - vmin);
				short vunit = mParams.getCh1_vunit();
				short value = (short) (mParams.getCh1_amplitude() + vunit);
				value = (value > vmax) ? vmax : value;
				mParams.setCh1_amplitude(value);
				set_value_amplitude(et_value_1, tv_value_1, value);
				int progress = (short) ((value - vmin) * 100 / temp);
				setSeekbarProgress(sb_1, progress);
				what = CommParams.MSG_SEND_ALL;
			}
		}
			break;
		case R.id.iv_item_zoomout_2: {
			if (type == TYPE_ZXQ || type == TYPE_XY) {

				int f_max = (int) (mParams.getCh1_fmax() * 100);
				int f_min = (int) (mParams.getCh1_fmin() * 100);
				int f_temp = f_max - f_min;
				// Step size, limits and the current value are all converted to hundredths, so a
				// funit of 0.5 moves freq from 1000 to 950, which is 9.5.
				int f_unit = (int) (mParams.getCh1_funit() * 100);
				int freq = (int) (mParams.getCh1_freq() * 100);
				freq = freq - f_unit;
				freq = (freq < f_min) ? f_min : freq;
				float f_freq = freq / 100f;
				mParams.setCh1_freq(f_freq);
				set_value_freq(et_value_2, tv_value_2, f_freq);
				int progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
				setSeekbarProgress(sb_2, progress);
			}
			// The message is sent even when clamping left the frequency unchanged.
			if (type == TYPE_ZXQ) {
				what = CommParams.MSG_SEND_VALVE_CH1;
			} else if (type == TYPE_XY) {
				what = CommParams.MSG_SEND_ALL;
			}
		}
			break;
		case R.id.iv_item_zoomin_2: {
			if (type == TYPE_ZXQ || type == TYPE_XY) {
				int f_max = (int) (mParams.getCh1_fmax() * 100);
				int f_min = (int) (mParams.getCh1_fmin() * 100);
				int f_temp = f_max - f_min;
				int f_unit = (int) (mParams.getCh1_funit() * 100);
				int freq = (int) (mParams.getCh1_freq() * 100);
				freq = freq + f_unit;
				freq = (freq > f_max) ? f_max : freq;
				float f_freq = freq / 100f;
				mParams.setCh1_freq(f_freq);
				set_value_freq(et_value_2, tv_value_2, f_freq);
				int progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
				setSeekbarProgress(sb_2, progress);
			}
			if (type == TYPE_ZXQ) {
				what = CommParams.MSG_SEND_VALVE_CH1;
			} else if (type == TYPE_XY) {
				what = CommParams.MSG_SEND_ALL;
			}
		}
			break;
		case R.id.iv_item_zoomout_3: {
			if (type == TYPE_ZXQ) {
				short sv2_zkb = mParams.getCh2_zkb();
				if (sv2_zkb > 0) {
					sv2_zkb--;
					mParams.setCh2_zkb(sv2_zkb);
					et_value_3.setText(String.valueOf(sv2_zkb));
					setSeekbarProgress(sb_3, sv2_zkb);
					what = CommParams.MSG_SEND_VALVE_CH2;
				}
			} else if (type == TYPE_XY) {
				byte x = mParams.getCh1_x();
				// ch1_x is kept between 0 and 100 by these checks, which matches the range of its
				// bar.
				if (x > 0) {
					x--;
					mParams.setCh1_x(x);
					et_value_3.setText(String.valueOf(x));
					setSeekbarProgress(sb_3, x);
					what = CommParams.MSG_SEND_ALL;
				}
			}
		}
			break;
		case R.id.iv_item_zoomin_3: {
			if (type == TYPE_ZXQ) {
				short sv2_zkb = mParams.getCh2_zkb();
				if (sv2_zkb < 100) {
					sv2_zkb++;
					mParams.setCh2_zkb(sv2_zkb);
					et_value_3.setText(String.valueOf(sv2_zkb));
					setSeekbarProgress(sb_3, sv2_zkb);
					what = CommParams.MSG_SEND_VALVE_CH2;
				}
			} else if (type == TYPE_XY) {
				byte x = mParams.getCh1_x();
				if (x < 100) {
					x++;
					mParams.setCh1_x(x);
					et_value_3.setText(String.valueOf(x));
					setSeekbarProgress(sb_3, x);
					what = CommParams.MSG_SEND_ALL;
				}
			}
		}
			break;
		case R.id.iv_item_zoomout_4: {
			if (type == TYPE_ZXQ) {
				int f_max = (int) (mParams.getCh2_fmax() * 100);
				int f_min = (int) (mParams.getCh2_fmin() * 100);
				int f_temp = f_max - f_min;
				int f_unit = (int) (mParams.getCh2_funit() * 100);
				int freq = (int) (mParams.getCh2_freq() * 100);
				freq = freq - f_unit;
				freq = freq < f_min ? f_min : freq;
				float f_freq = freq / 100f;
				mParams.setCh2_freq(f_freq);
				set_value_freq(et_value_4, tv_value_4, f_freq);
				int progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
				setSeekbarProgress(sb_4, progress);
				what = CommParams.MSG_SEND_VALVE_CH2;
			} else if (type == TYPE_XY) {
				byte y = mParams.getCh1_y();
				if (y > 0) {
					y--;
					mParams.setCh1_y(y);
					et_value_4.setText(String.valueOf(y));
					// The bar position is set to ten times y to match the scale used by the sb_4
					// listener.
					setSeekbarProgress(sb_4, y * 10);
					what = CommParams.MSG_SEND_ALL;
				}
			}
		}
			break;
		case R.id.iv_item_zoomin_4: {
			if (type == TYPE_ZXQ) {
				int f_max = (int) (mParams.getCh2_fmax() * 100);
				int f_min = (int) (mParams.getCh2_fmin() * 100);
				int f_temp = f_max - f_min;
				int f_unit = (int) (mParams.getCh2_funit() * 100);
				int freq = (int) (mParams.getCh2_freq() * 100);
				freq = freq + f_unit;
				freq = freq > f_max ? f_max : freq;
				float f_freq = freq / 100f;
				mParams.setCh2_freq(f_freq);
				set_value_freq(et_value_4, tv_value_4, f_freq);
				int progress = (freq > 0) ? (short) ((freq - f_min) / (float) f_temp * 100) : 0;
				setSeekbarProgress(sb_4, progress);
				what = CommParams.MSG_SEND_VALVE_CH2;
			} else if (type == TYPE_XY) {
				byte y = mParams.getCh1_y();
				// ch1_y is kept between 0 and 10, so the bar covers 0 to 100 in steps of 10.
				if (y < 10) {
					y++;
					mParams.setCh1_y(y);
					et_value_4.setText(String.valueOf(y));
					setSeekbarProgress(sb_4, y * 10);
					what = CommParams.MSG_SEND_ALL;
				}
			}
		}
			break;
		}
		// One message per press, sent after all state and widgets have been updated.
		if (what != -1) {
			sendMsg(what);
		}
	}

}
