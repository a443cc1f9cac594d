/*
 * Drives a two-channel signal output over USB from two pages. The parameter page edits each
 * channel's waveform, frequency, amplitude, offset, phase and duty through fields, seek bars, step
 * buttons and two shared knobs. The drawing page lets the user draw or preset a wave of 100
 * samples per frame on a SurfaceView. Settings come from SharedPreferences through DefinedParams
 * and DrawnParams and are saved in exit. Each parameter-page edit stores the value, mirrors it in
 * the other controls and, while the link is up, clears and resends that channel through UsbData,
 * while a polling thread reports link changes to the handler, which restarts the device and pushes
 * the visible page.
 */
package com.renvenix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.common.CommParams;
import com.renvenix.common.DefinedParams;
import com.renvenix.common.DrawnParams;
import com.renvenix.signal.R;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.DensityUtil;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.RotateViewAmplitude;
import com.renvenix.util.RotateViewFreq;
import com.renvenix.util.ToastUtils;

import java.util.ArrayList;

/**
 * 功能: 自定义与手绘
 */

public class DefinedDrawnActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	// 颜色 黑色
	private static final int COLOR_BKG = 0xff000000;
	// 颜色 灰色
	private static final int COLOR_GRID = 0xffeeeeee;
	// π
	private static final double PI = 3.14159265358979;
	// 最大频率
	public static final int MAX_FREQ_DRAWN = 2000;
	// USB连接状态
	private ImageView iv_usbsta;
	// 输出波形页
	private RelativeLayout rl_page_userdefined, rl_page_handdraw;
	// 自定义功能
	private TextView tv_user;
	// 手绘功能
	private TextView tv_hand;
	// 自定义功能
	private RelativeLayout rl_userdefined;
	// 手绘功能
	private RelativeLayout rl_handdrawn;
	// 返回按钮
	private RelativeLayout rl_back;
	// 频率旋钮
	private RotateViewFreq rvf_freq;
	// 幅度旋钮
	private RotateViewAmplitude rva_amplitude;
	// 通道区域
	private TableLayout tl_ch1, tl_ch2;
	// 通道选择
	private RelativeLayout rl_selected_ch1, rl_selected_ch2;
	// 通道波形
	private Spinner sp_wave_ch1, sp_wave_ch2;
	// 频率输入
	private EditText et_freq_ch1, et_freq_ch2;
	// 幅度输入
	private EditText et_amplitude_ch1, et_amplitude_ch2;
	// 偏移输入
	private EditText et_offset_ch1, et_offset_ch2;
	// 相位调节
	private SeekBar sb_phase_ch1, sb_phase_ch2;
	// 占空比调节
	private SeekBar sb_zkb_ch1, sb_zkb_ch2;
	// 相位值显示
	private TextView tv_phase_ch1, tv_phase_ch2;
	// 占空比值显示
	private TextView tv_zkb_ch1, tv_zkb_ch2;
	// 频率加减
	private ImageView iv_freq_zoomin_ch1, iv_freq_zoomout_ch1,
			iv_freq_zoomin_ch2, iv_freq_zoomout_ch2;
	// 幅度加减
	private ImageView iv_amplitude_zoomin_ch1, iv_amplitude_zoomout_ch1,
			iv_amplitude_zoomin_ch2, iv_amplitude_zoomout_ch2;
	// 偏移加减
	private ImageView iv_offset_zoomin_ch1, iv_offset_zoomout_ch1,
			iv_offset_zoomin_ch2, iv_offset_zoomout_ch2;
	// 相位加减
	private ImageView iv_phase_zoomin_ch1, iv_phase_zoomout_ch1,
			iv_phase_zoomin_ch2, iv_phase_zoomout_ch2;
	// 占空比加减
	private ImageView iv_zkb_zoomin_ch1, iv_zkb_zoomout_ch1,
			iv_zkb_zoomin_ch2, iv_zkb_zoomout_ch2;
	// 左右键
	private ImageView iv_left_ch1, iv_right_ch1, iv_left_ch2, iv_right_ch2, iv_bxt1, iv_bxt2;
	// 同步
	private Button btn_sync;
	// 手绘区域
	private SurfaceView sfv_drawn;
	/**
	 * Drawn samples for each channel, indexed by column; each value is a grid row from 1 at the
	 * top down to 100, so the preset shapes use 1 for their high level and 99 for low.
	 * handDrawnTouch takes the last usable index from the array length.
	 */
	private short ch1_handwave[];
	private short ch2_handwave[];
	/**
	 * Screen pixels per sample column (zoomW) and per row (zoomH); onCreate changes them for three
	 * exact screen sizes, and every surface size, grid line and touch mapping scales with them. At
	 * 5, a two-frame channel is 1000 by 500 pixels.
	 */
	private int zoomW = 5;
	private int zoomH = 5;
	// 手绘通道选择
	private RelativeLayout rl_drawn_ch1, rl_drawn_ch2;
	// 波形帧数选择
	private Spinner sp_drawn_totalframe;
	// 输出发送
	private RelativeLayout rl_drawn_send;
	// 通道参数
	private DrawnParams.CHParams ch1_chparams[];
	private DrawnParams.CHParams ch2_chparams[];
	// 通道波形配置
	private Spinner sp_drawn_editframe;
	/**
	 * Its last entry stands for CommParams.WAVE_HAND: viewDrawnCHChange selects it for that id or
	 * when frames disagree, and onItemSelected maps it back to that id.
	 */
	private Spinner sp_drawn_waveform;
	// 频率、幅度调节
	private SeekBar sb_drawn_freq, sb_drawn_amplitude;
	private TextView tv_drawn_freq, tv_drawn_amplitude;
	// 偏移微调
	private EditText et_drawn_offset;
	/**
	 * Shows only the unit text set in viewDrawnCHChange.
	 */
	private TextView tv_drawn_offset;
	// 手绘:上一个点坐标
	private int old_x, old_y;

	/**
	 * Besides the parameter-page values it keeps which page is shown (getView) and which channel
	 * the knobs follow (getSelected); mDrawnParams keeps its own selected channel for the drawing
	 * page.
	 */
	private DefinedParams mDefinedParams;
	private DrawnParams mDrawnParams;

	// 状态
	private volatile boolean isRun = true;
	/**
	 * Written by the binding callback and the poll thread, read by every send and clear method;
	 * those skip all USB calls while it is false.
	 */
	private boolean usbConn = false;
	/**
	 * Set only when the poll thread sees the link appear, so the connect toast appears for a new
	 * connection and not for one already up when the service binds.
	 */
	private boolean showConnInfo = false;
	private Context mContext;
	/**
	 * Only its what field is used, as a holder for the code passed to sendEmptyMessageDelayed,
	 * which builds its own Message; the handler never receives this object.
	 */
	private Message msg;
	/**
	 * Codes handled by handler; MSG_RESUME and MSG_DRAWN_INIT share one case and run the same
	 * redraw.
	 */
	private static final byte MSG_USBSTA = 0;
	private static final byte MSG_SEND = 1;
	private static final byte MSG_DRAWN_INIT = 2;
	private static final byte MSG_RESUME = 4;

	/**
	 * Null until onServiceConnected and again after the unbind in exit or onDestroy; each USB call
	 * checks it together with usbConn.
	 */
	private UsbService mUsbService;
	// 设置seekbar进度时避免触发监听事件
	private boolean flag;
	// 解决onresume一开始就调用
	private boolean flagResume;
	/**
	 * Reused by exit to start MainActivity.
	 */
	private Intent intent;

	/**
	 * The setup order matters: initData must create both params objects before initTools, initView
	 * and toolsListenDrawn read them, and initView fills the controls before toolsListen attaches
	 * listeners, so the first fill triggers no sends. bindService comes last; the link state
	 * arrives later through mConnection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 防止软键盘顶起activity
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_hand);
		intent = new Intent();
		mContext = getApplicationContext();
		// 适配手绘页面
		int w = DensityUtil.getScreenWidth(mContext);
		int h = DensityUtil.getScreenHeight(mContext);
		// Only these exact screen sizes change the zoom; any other size keeps the default 5. A
		// 1280 by 740 screen uses 4, so a one-frame surface is 400 by 400 pixels.
		if (w == 1280 && h == 740) {
			zoomW = 4;
			zoomH = 4;
		} else if (w == 1920 && h == 1008) {
			zoomW = 6;
			zoomH = 6;
		} else if (w == 1920 && h == 1128) {
			zoomW = 6;
			zoomH = 6;
		}
		// flag stays false until the first page fill sets it, and until then onClick,
		// onItemSelected, handDrawnTouch and the store-and-send parts of the field and seek-bar
		// listeners ignore input.
		flag = false;
		initData();
		initTools();
		initView();
		toolsListen();
		// 绑定服务
		bindService(new Intent(this, UsbService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	// 避免seekbar设置进度时触发监听事件
	private void setSeekbarProgress(SeekBar sb, int progress) {
		// Clearing flag around setProgress makes the seek-bar listeners skip, so a refill does not
		// store and resend the value. It leaves flag true afterwards even if it was false before,
		// which is how the first parameter-page fill enables input.
		flag = false;
		sb.setProgress(progress);
		flag = true;
	}

	/**
	 * Each params object reads its own preferences file; msg is created once here and reused for
	 * every delayed message code.
	 */
	private void initData() {
		SharedPreferences spf_defined = getSharedPreferences(
				DefinedParams.PARAMS_DEFINED, MODE_PRIVATE);
		mDefinedParams = new DefinedParams(spf_defined);
		SharedPreferences spf_drawn = getSharedPreferences(
				DrawnParams.PARAMS_DRAWN, MODE_PRIVATE);
		mDrawnParams = new DrawnParams(spf_drawn);
		msg = new Message();
	}

	/**
	 * Binds the widgets shared by both pages, then each page's widgets; all lookups must finish
	 * before toolsListen attaches listeners to them.
	 */
	private void initTools() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_hand_back);
		rl_page_userdefined = (RelativeLayout) findViewById(R.id.rl_user_page);
		rl_page_handdraw = (RelativeLayout) findViewById(R.id.rl_handdrawn_page);
		rl_userdefined = (RelativeLayout) findViewById(R.id.rl_userdefined);
		rl_handdrawn = (RelativeLayout) findViewById(R.id.rl_handdrawn);
		tv_user = (TextView) findViewById(R.id.tv_userdefined);
		tv_hand = (TextView) findViewById(R.id.tv_hand);
		iv_usbsta = (ImageView) findViewById(R.id.iv_hand_usbsta);
		initToolsDefined();
		initToolsDrawn();
	}

	// 初始化控件-自定义
	private void initToolsDefined() {
		iv_bxt1 = (ImageView) findViewById(R.id.iv_defined_bxt_ch1);
		iv_bxt2 = (ImageView) findViewById(R.id.iv_defined_bxt_ch2);
		rvf_freq = (RotateViewFreq) findViewById(R.id.rvf_defined_freq);
		rvf_freq.setCanRotate(true);
		rva_amplitude = (RotateViewAmplitude) findViewById(R.id.rva_defined_amplitude);
		rva_amplitude.setCanRotate(true);
		btn_sync = (Button) findViewById(R.id.btn_defined_sync);
		tl_ch1 = (TableLayout) findViewById(R.id.tl_defined_ch1);
		tl_ch2 = (TableLayout) findViewById(R.id.tl_defined_ch2);
		rl_selected_ch1 = (RelativeLayout) findViewById(R.id.rl_defined_selected_ch1);
		rl_selected_ch2 = (RelativeLayout) findViewById(R.id.rl_defined_selected_ch2);

		sp_wave_ch1 = (Spinner) findViewById(R.id.sp_defined_waveform_ch1);
		sp_wave_ch2 = (Spinner) findViewById(R.id.sp_defined_waveform_ch2);

		et_freq_ch1 = (EditText) findViewById(R.id.et_defined_freq_ch1);
		et_amplitude_ch1 = (EditText) findViewById(R.id.et_defined_amplitude_ch1);
		et_offset_ch1 = (EditText) findViewById(R.id.et_defined_offset_ch1);

		sb_phase_ch1 = (SeekBar) findViewById(R.id.sb_defined_phase_ch1);
		sb_zkb_ch1 = (SeekBar) findViewById(R.id.sb_defined_zkb_ch1);
		tv_phase_ch1 = (TextView) findViewById(R.id.tv_defined_phase_ch1);
		tv_zkb_ch1 = (TextView) findViewById(R.id.tv_defined_zkb_ch1);

		et_freq_ch2 = (EditText) findViewById(R.id.et_defined_freq_ch2);
		et_amplitude_ch2 = (EditText) findViewById(R.id.et_defined_amplitude_ch2);
		et_offset_ch2 = (EditText) findViewById(R.id.et_defined_offset_ch2);

		sb_phase_ch2 = (SeekBar) findViewById(R.id.sb_defined_phase_ch2);
		sb_zkb_ch2 = (SeekBar) findViewById(R.id.sb_defined_zkb_ch2);
		tv_phase_ch2 = (TextView) findViewById(R.id.tv_defined_phase_ch2);
		tv_zkb_ch2 = (TextView) findViewById(R.id.tv_defined_zkb_ch2);

		iv_left_ch1 = (ImageView) findViewById(R.id.iv_defined_left_ch1);
		iv_right_ch1 = (ImageView) findViewById(R.id.iv_defined_right_ch1);
		iv_left_ch2 = (ImageView) findViewById(R.id.iv_defined_left_ch2);
		iv_right_ch2 = (ImageView) findViewById(R.id.iv_defined_right_ch2);
	}

	// 初始化控件-手绘
	private void initToolsDrawn() {
		sfv_drawn = (SurfaceView) findViewById(R.id.sfv_drawn);
		rl_drawn_ch1 = (RelativeLayout) findViewById(R.id.rl_drawn_ch1);
		rl_drawn_ch2 = (RelativeLayout) findViewById(R.id.rl_drawn_ch2);
		rl_drawn_send = (RelativeLayout) findViewById(R.id.rl_drawn_send);

		sp_drawn_totalframe = (Spinner) findViewById(R.id.sp_drawn_totalframe);
		sp_drawn_editframe = (Spinner) findViewById(R.id.sp_drawn_editframe);
		sp_drawn_waveform = (Spinner) findViewById(R.id.sp_drawn_waveform);

		sb_drawn_freq = (SeekBar) findViewById(R.id.sb_drawn_freq);
		sb_drawn_amplitude = (SeekBar) findViewById(R.id.sb_drawn_amplitude);
		et_drawn_offset = (EditText) findViewById(R.id.et_drawn_offset);

		tv_drawn_freq = (TextView) findViewById(R.id.tv_drawn_freq);
		tv_drawn_amplitude = (TextView) findViewById(R.id.tv_drawn_amplitude);
		tv_drawn_offset = (TextView) findViewById(R.id.tv_drawn_offset);

		iv_freq_zoomin_ch1 = (ImageView) findViewById(R.id.iv_defined_freq_zoomin_ch1);
		iv_freq_zoomout_ch1 = (ImageView) findViewById(R.id.iv_defined_freq_zoomout_ch1);
		iv_freq_zoomin_ch2 = (ImageView) findViewById(R.id.iv_defined_freq_zoomin_ch2);
		iv_freq_zoomout_ch2 = (ImageView) findViewById(R.id.iv_defined_freq_zoomout_ch2);

		iv_amplitude_zoomin_ch1 = (ImageView) findViewById(R.id.iv_defined_amplitude_zoomin_ch1);
		iv_amplitude_zoomout_ch1 = (ImageView) findViewById(R.id.iv_defined_amplitude_zoomout_ch1);
		iv_amplitude_zoomin_ch2 = (ImageView) findViewById(R.id.iv_defined_amplitude_zoomin_ch2);
		iv_amplitude_zoomout_ch2 = (ImageView) findViewById(R.id.iv_defined_amplitude_zoomout_ch2);

		iv_offset_zoomin_ch1 = (ImageView) findViewById(R.id.iv_defined_offset_zoomin_ch1);
		iv_offset_zoomout_ch1 = (ImageView) findViewById(R.id.iv_defined_offset_zoomout_ch1);
		iv_offset_zoomin_ch2 = (ImageView) findViewById(R.id.iv_defined_offset_zoomin_ch2);
		iv_offset_zoomout_ch2 = (ImageView) findViewById(R.id.iv_defined_offset_zoomout_ch2);
		// 相位反着
		iv_phase_zoomout_ch1 = (ImageView) findViewById(R.id.iv_defined_phase_zoomin_ch1);
		iv_phase_zoomin_ch1 = (ImageView) findViewById(R.id.iv_defined_phase_zoomout_ch1);
		iv_phase_zoomout_ch2 = (ImageView) findViewById(R.id.iv_defined_phase_zoomin_ch2);
		iv_phase_zoomin_ch2 = (ImageView) findViewById(R.id.iv_defined_phase_zoomout_ch2);
		// 占空比反着
		iv_zkb_zoomout_ch1 = (ImageView) findViewById(R.id.iv_defined_zkb_zoomin_ch1);
		iv_zkb_zoomin_ch1 = (ImageView) findViewById(R.id.iv_defined_zkb_zoomout_ch1);
		iv_zkb_zoomout_ch2 = (ImageView) findViewById(R.id.iv_defined_zkb_zoomin_ch2);
		iv_zkb_zoomin_ch2 = (ImageView) findViewById(R.id.iv_defined_zkb_zoomout_ch2);
	}

	/**
	 * Every click goes to onClick, which splits by page; the drawing surface's touch listener is
	 * attached in toolsListenDefined.
	 */
	private void toolsListen() {
		rl_back.setOnClickListener(this);
		rl_userdefined.setOnClickListener(this);
		rl_handdrawn.setOnClickListener(this);
		tl_ch1.setOnClickListener(this);
		tl_ch2.setOnClickListener(this);
		rl_drawn_ch1.setOnClickListener(this);
		rl_drawn_ch2.setOnClickListener(this);
		rl_drawn_send.setOnClickListener(this);
		toolsListenDefined();
		toolsListenDrawn();
	}

	/**
	 * The listeners share one pattern: act only while flag is true, select their channel, store
	 * the value in mDefinedParams, update the paired display and send. Frequency changes go out
	 * through sendDefinedFreqData, everything else through sendDefinedParamsData.
	 */
	private void toolsListenDefined() {
		btn_sync.setOnClickListener(this);
		iv_left_ch1.setOnClickListener(this);
		iv_right_ch1.setOnClickListener(this);
		iv_left_ch2.setOnClickListener(this);
		iv_right_ch2.setOnClickListener(this);
		iv_freq_zoomin_ch1.setOnClickListener(this);
		iv_freq_zoomout_ch1.setOnClickListener(this);
		iv_freq_zoomin_ch2.setOnClickListener(this);
		iv_freq_zoomout_ch2.setOnClickListener(this);
		iv_amplitude_zoomin_ch1.setOnClickListener(this);
		iv_amplitude_zoomout_ch1.setOnClickListener(this);
		iv_amplitude_zoomin_ch2.setOnClickListener(this);
		iv_amplitude_zoomout_ch2.setOnClickListener(this);
		iv_offset_zoomin_ch1.setOnClickListener(this);
		iv_offset_zoomout_ch1.setOnClickListener(this);
		iv_offset_zoomin_ch2.setOnClickListener(this);
		iv_offset_zoomout_ch2.setOnClickListener(this);
		iv_phase_zoomout_ch1.setOnClickListener(this);
		iv_phase_zoomin_ch1.setOnClickListener(this);
		iv_phase_zoomout_ch2.setOnClickListener(this);
		iv_phase_zoomin_ch2.setOnClickListener(this);
		iv_zkb_zoomout_ch1.setOnClickListener(this);
		iv_zkb_zoomin_ch1.setOnClickListener(this);
		iv_zkb_zoomout_ch2.setOnClickListener(this);
		iv_zkb_zoomin_ch2.setOnClickListener(this);
		sp_wave_ch1.setOnItemSelectedListener(this);
		sp_wave_ch2.setOnItemSelectedListener(this);
		sfv_drawn.setOnTouchListener(new TouchEvent());
		// 相位、占空比调节
		sb_phase_ch1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// setSelected must run before the send: the no-argument
						// sendDefinedParamsData picks its channel from getSelected, so without it
						// a phase change here could resend the other channel.
						if (mDefinedParams != null && flag) {
							setSelected((byte) 0);
							mDefinedParams.setCh1_phase((short) progress);
							tv_phase_ch1.setText(String.valueOf(progress));
							sendDefinedParamsData();
						}
					}
				});
		sb_zkb_ch1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Same flow as the phase bar; the progress is stored as the duty value and
						// shown with a percent sign.
						if (mDefinedParams != null && flag) {
							setSelected((byte) 0);
							mDefinedParams.setCh1_zkb((short) progress);
							tv_zkb_ch1.setText(String.valueOf(progress) + "%");
							sendDefinedParamsData();
						}
					}
				});
		sb_phase_ch2
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (mDefinedParams != null && flag) {
							setSelected((byte) 1);
							mDefinedParams.setCh2_phase((short) progress);
							tv_phase_ch2.setText(String.valueOf(progress));
							sendDefinedParamsData();
						}
					}
				});
		sb_zkb_ch2
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (mDefinedParams != null && flag) {
							setSelected((byte) 1);
							mDefinedParams.setCh2_zkb((short) progress);
							tv_zkb_ch2.setText(String.valueOf(progress) + "%");
							sendDefinedParamsData();
						}
					}
				});
		// 幅度旋钮调节
		rva_amplitude.setOnTempChangeListener(new RotateViewAmplitude.OnTempChangeListener() {
			@Override
			public void change(int temp) {
				// The knob is shared, so its value goes to whichever channel getSelected names.
				// setText on that channel's field also fires the field's watcher while flag is
				// true, which selects the same channel, stores the value and resends it once more.
				if (mDefinedParams != null && flag) {
					byte selected = mDefinedParams.getSelected();
					if (selected == 0) {
						mDefinedParams.setCh1_amplitude((short) temp);
						et_amplitude_ch1.setText(String.valueOf(temp));
					} else {
						mDefinedParams.setCh2_amplitude((short) temp);
						et_amplitude_ch2.setText(String.valueOf(temp));
					}
					sendDefinedParamsData();
				}
			}
		});
		// 频率旋钮调节
		rvf_freq.setOnFreqChangeListener(new RotateViewFreq.OnFreqChangeListener() {
			@Override
			public void change(float temp) {
				// The knob's float is truncated, so 1234.8 becomes 1234 both in the field and in
				// the stored value. The field is written before the store, so the watcher fired by
				// setText stores and sends first and this branch then stores the same value.
				if (mDefinedParams != null && flag) {
					byte selected = mDefinedParams.getSelected();
					if (selected == 0) {
						et_freq_ch1.setText(String.valueOf((int) temp));
						mDefinedParams.setCh1_freq((short) temp);
					} else {
						et_freq_ch2.setText(String.valueOf((int) temp));
						mDefinedParams.setCh2_freq((short) temp);
					}
					sendDefinedFreqData();
				}
			}
		});
		// 频率文本改变
		et_freq_ch1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs without the flag check, so any text change in this field, including a
				// programmatic refill, selects channel 1 and switches the knobs to it.
				setSelected((byte) 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text is stored; clearing the field leaves the old frequency in
				// mDefinedParams until the focus listener restores it. A value above
				// CommParams.MAX_FREQ is capped and written back, which re-enters this watcher
				// with the capped text before this pass stores and sends it too.
				if (mDefinedParams != null && flag) {
					String str_freq = et_freq_ch1.getText().toString().trim();
					// 逗号替换为小数点
					str_freq = str_freq.replace(',', '.');
					if (!TextUtils.isEmpty(str_freq)) {
						int freq = Integer.valueOf(str_freq);
						if (freq > CommParams.MAX_FREQ) {
							freq = CommParams.MAX_FREQ;
							et_freq_ch1.setText(String.valueOf(freq));
						}
						mDefinedParams.setCh1_freq((short) freq);
						rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
						sendDefinedFreqData();
					}
				}
			}
		});
		// 频率输入为空监听
		et_freq_ch1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// hasFocus is not checked, so this runs both when the field gains and when it loses
			// focus; an empty field gets a toast and the stored frequency back, which also resets
			// the knob.
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDefinedParams != null && flag) {
					String str_freq = et_freq_ch1.getText().toString().trim();
					// 逗号替换为小数点
					str_freq = str_freq.replace(',', '.');
					if (TextUtils.isEmpty(str_freq)) {
						showTip(R.string.tip_null);
						short freq = mDefinedParams.getCh1_freq();
						et_freq_ch1.setText(String.valueOf(freq));
						rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
					}
				}
			}
		});
		// 频率文本改变
		et_freq_ch2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setSelected((byte) 1);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mDefinedParams != null && flag) {
					String str_freq = et_freq_ch2.getText().toString().trim();
					// 逗号替换为小数点
					str_freq = str_freq.replace(',', '.');
					if (!TextUtils.isEmpty(str_freq)) {
						int freq = Integer.valueOf(str_freq);
						if (freq > CommParams.MAX_FREQ) {
							freq = CommParams.MAX_FREQ;
							et_freq_ch2.setText(String.valueOf(freq));
						}
						mDefinedParams.setCh2_freq((short) freq);
						rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
						sendDefinedFreqData();
					}
				}
			}
		});
		// 频率输入为空监听
		et_freq_ch2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDefinedParams != null && flag) {
					String str_freq = et_freq_ch2.getText().toString().trim();
					// 逗号替换为小数点
					str_freq = str_freq.replace(',', '.');
					if (TextUtils.isEmpty(str_freq)) {
						showTip(R.string.tip_null);
						short freq = mDefinedParams.getCh2_freq();
						et_freq_ch2.setText(String.valueOf(freq));
						rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
					}
				}
			}
		});
		// 幅度文本改变
		et_amplitude_ch1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setSelected((byte) 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mDefinedParams != null && flag) {
					String str_amplitude = et_amplitude_ch1.getText()
							.toString().trim();
					if (!TextUtils.isEmpty(str_amplitude)) {
						int amplitude = Integer.parseInt(str_amplitude);
						if (amplitude > CommParams.MAX_AMPLITUDE) {
							amplitude = CommParams.MAX_AMPLITUDE;
							et_amplitude_ch1.setText(String.valueOf(amplitude));
						}
						mDefinedParams.setCh1_amplitude((short) amplitude);
						rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
						sendDefinedParamsData();
					}
				}
			}
		});
		// 幅度输入为空监听
		et_amplitude_ch1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Unlike the frequency focus listener, this one also caps a non-empty value over the
			// limit, storing it and moving the knob; the watcher fired by setText then sends it.
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDefinedParams != null && flag) {
					String str_amplitude = et_amplitude_ch1.getText()
							.toString().trim();
					if (TextUtils.isEmpty(str_amplitude)) {
						showTip(R.string.tip_null);
						short amplitude = mDefinedParams.getCh1_amplitude();
						et_amplitude_ch1.setText(String.valueOf(amplitude));
					} else {
						int amplitude = Integer.valueOf(str_amplitude);
						if (amplitude > CommParams.MAX_AMPLITUDE) {
							amplitude = CommParams.MAX_AMPLITUDE;
							et_amplitude_ch1.setText(String.valueOf(amplitude));
							mDefinedParams.setCh1_amplitude((short) amplitude);
							rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
						}
					}
				}
			}
		});
		// 幅度文本改变
		et_amplitude_ch2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setSelected((byte) 1);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mDefinedParams != null && flag) {
					String str_amplitude = et_amplitude_ch2.getText()
							.toString().trim();
					if (!TextUtils.isEmpty(str_amplitude)) {
						int amplitude = Integer.valueOf(str_amplitude);
						if (amplitude > CommParams.MAX_AMPLITUDE) {
							amplitude = CommParams.MAX_AMPLITUDE;
							et_amplitude_ch2.setText(String.valueOf(amplitude));
						}
						mDefinedParams.setCh2_amplitude((short) amplitude);
						rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
						sendDefinedParamsData();
					}
				}
			}
		});
		// 幅度输入为空监听
		et_amplitude_ch2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDefinedParams != null && flag) {
					String str_amplitude = et_amplitude_ch2.getText()
							.toString().trim();
					if (TextUtils.isEmpty(str_amplitude)) {
						showTip(R.string.tip_null);
						short amplitude = mDefinedParams.getCh2_amplitude();
						et_amplitude_ch2.setText(String.valueOf(amplitude));
					} else {
						int amplitude = Integer.valueOf(str_amplitude);
						if (amplitude > CommParams.MAX_AMPLITUDE) {
							amplitude = CommParams.MAX_AMPLITUDE;
							et_amplitude_ch2.setText(String.valueOf(amplitude));
							mDefinedParams.setCh2_amplitude((short) amplitude);
							rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
						}
					}
				}
			}
		});
		// 偏移输入
		et_offset_ch1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setSelected((byte) 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mDefinedParams != null && flag) {
					String str_offset = et_offset_ch1.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(str_offset)) {
						// A lone sign is let through unparsed so the user can go on typing a
						// signed number; a leading plus is dropped before parsing, so "+250" is
						// read as 250.
						if (str_offset.length() == 1) {
							if (str_offset.equals("-")
									|| str_offset.equals("+")) {
								return;
							}
						}
						// 输入正数时带+，去掉
						if (str_offset.substring(0, 1).equals("+")) {
							str_offset = str_offset.substring(1,
									str_offset.length());
						}
						// A positive offset is limited so offset plus this channel's amplitude
						// stays within CommParams.MAX_AMPLITUDE: with amplitude 4000, any entry
						// above MAX_AMPLITUDE - 4000 is replaced by that difference. Negative
						// offsets stop at -10000.
						int offset = Integer.valueOf(str_offset);
						int amplitude = mDefinedParams.getCh1_amplitude();
						if (offset >= 0) {
							if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
								offset = CommParams.MAX_AMPLITUDE - amplitude;
								et_offset_ch1.setText(String.valueOf(offset));
							}
						} else {
							if (offset < -10000) {
								offset = -10000;
								et_offset_ch1.setText(String.valueOf(offset));
							}
						}
						mDefinedParams.setCh1_offset((short) offset);
						sendDefinedParamsData();
					}
				}
			}
		});
		// 偏移输入为空监听
		et_offset_ch1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Only restores an empty field from the stored offset; range checks are left to the
			// watcher.
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDefinedParams != null && flag) {
					String str_offset = et_offset_ch1.getText().toString()
							.trim();
					if (TextUtils.isEmpty(str_offset)) {
						showTip(R.string.tip_null);
						short offset = mDefinedParams.getCh1_offset();
						et_offset_ch1.setText(String.valueOf(offset));
					}
				}
			}
		});
		// 偏移输入
		et_offset_ch2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setSelected((byte) 1);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mDefinedParams != null && flag) {
					String str_offset = et_offset_ch2.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(str_offset)) {
						if (str_offset.length() == 1) {
							if (str_offset.equals("-")
									|| str_offset.equals("+")) {
								return;
							}
						}
						// 输入正数时带+，去掉
						if (str_offset.substring(0, 1).equals("+")) {
							str_offset = str_offset.substring(1,
									str_offset.length());
						}
						int offset = Integer.valueOf(str_offset);
						int amplitude = mDefinedParams.getCh2_amplitude();
						if (offset >= 0) {
							if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
								offset = CommParams.MAX_AMPLITUDE - amplitude;
								et_offset_ch2.setText(String.valueOf(offset));
							}
						} else {
							if (offset < -10000) {
								offset = -10000;
								et_offset_ch2.setText(String.valueOf(offset));
							}
						}
						mDefinedParams.setCh2_offset((short) offset);
						sendDefinedParamsData();
					}
				}
			}
		});
		// 偏移输入为空监听
		et_offset_ch2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDefinedParams != null && flag) {
					String str_offset = et_offset_ch2.getText().toString()
							.trim();
					if (TextUtils.isEmpty(str_offset)) {
						showTip(R.string.tip_null);
						short offset = mDefinedParams.getCh2_offset();
						et_offset_ch2.setText(String.valueOf(offset));
					}
				}
			}
		});
	}

	/**
	 * Builds the frame-count spinner with the choices 1 to 3 and the edit-frame spinner with
	 * frames 1 to the selected channel's count plus a final all entry, then attaches the
	 * drawing-page listeners. These listeners change only local data and send nothing; drawn data
	 * goes out with the send button, on page entry or on reconnect.
	 */
	private void toolsListenDrawn() {
		byte selected = mDrawnParams.getSelected();
		short totalframe = 1;
		if (selected == 0) {
			totalframe = mDrawnParams.getCh1_totalframe();
		} else {
			totalframe = mDrawnParams.getCh2_totalframe();
		}
		ArrayList<String> lst_totalframe = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			lst_totalframe.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter_totalframe = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				lst_totalframe);
		adapter_totalframe
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_drawn_totalframe.setAdapter(adapter_totalframe);
		// Position p stands for p + 1 frames, so a stored count of 2 selects position 1.
		sp_drawn_totalframe.setSelection(totalframe - 1, false);
		sp_drawn_totalframe.setOnItemSelectedListener(this);

		ArrayList<String> lst_editframe = new ArrayList<String>();
		for (int i = 1; i <= totalframe; i++) {
			lst_editframe.add(String.valueOf(i));
		}
		// The all entry is added last; onItemSelected and viewDrawnCHChange find it at count - 1.
		lst_editframe.add(getResources().getString(R.string.str_all));
		ArrayAdapter<String> adapter_editframe = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				lst_editframe);
		adapter_editframe
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_drawn_editframe.setAdapter(adapter_editframe);
		sp_drawn_editframe.setOnItemSelectedListener(this);
		sp_drawn_waveform.setOnItemSelectedListener(this);

		sb_drawn_freq
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress maps to 20 Hz steps and the value is stored per channel, not
						// per frame, so every frame of that channel shares it.
						if (mDrawnParams != null && flag) {
							short freq = (short) (progress * 20);
							byte selected = mDrawnParams.getSelected();
							if (selected == 0) {
								mDrawnParams.setCh1_freq(freq);
							} else {
								mDrawnParams.setCh2_freq(freq);
							}
							tv_drawn_freq.setText(String.valueOf(freq) + "Hz");
						}
					}
				});
		sb_drawn_amplitude
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress maps to 200 mV steps and goes into the frame chosen for
						// editing, or into every frame up to the channel's total when all is
						// chosen; edit frames count from 1, so frame 2 is index 1. It writes into
						// ch1_chparams or ch2_chparams without calling setCh1_chparams; exit
						// passes the arrays back before saving.
						if (mDrawnParams != null && flag) {
							short amplitude = (short) (progress * 200);
							byte selected = mDrawnParams.getSelected();
							if (selected == 0) {
								// 当前通道的当前帧号
								short editframe = mDrawnParams
										.getCh1_editframe();
								if (editframe == DrawnParams.EDIT_FRAME_ALL) {
									short totalframe = mDrawnParams
											.getCh1_totalframe();
									for (int i = 0; i < totalframe; i++) {
										ch1_chparams[i].setAmplitude(amplitude);
									}
								} else {
									ch1_chparams[editframe - 1]
											.setAmplitude(amplitude);
								}
							} else {
								short editframe = mDrawnParams
										.getCh2_editframe();
								if (editframe == DrawnParams.EDIT_FRAME_ALL) {
									short totalframe = mDrawnParams
											.getCh2_totalframe();
									for (int i = 0; i < totalframe; i++) {
										ch2_chparams[i].setAmplitude(amplitude);
									}
								} else {
									ch2_chparams[editframe - 1]
											.setAmplitude(amplitude);
								}
							}
							tv_drawn_amplitude.setText(String
									.valueOf(amplitude) + "mv");
						}
					}
				});
		et_drawn_offset.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mDrawnParams != null && flag) {
					String str_offset = et_drawn_offset.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(str_offset)) {
						if (str_offset.length() == 1) {
							if (str_offset.equals("-")
									|| str_offset.equals("+")) {
								return;
							}
						}
						// 输入正数时带+，去掉
						if (str_offset.substring(0, 1).equals("+")) {
							str_offset = str_offset.substring(1,
									str_offset.length());
						}
						// Uses the same sign handling and limits as the parameter page, but checks
						// against the amplitude of the edited frame, or of frame 1 when all frames
						// are edited, and stores into those frames. Unlike the amplitude bar, it
						// passes the whole array back with setCh1_chparams or setCh2_chparams.
						int offset = Integer.valueOf(str_offset);
						byte selected = mDrawnParams.getSelected();
						if (selected == 0) {
							// 当前通道的当前帧号
							short editframe = mDrawnParams.getCh1_editframe();
							if (editframe == DrawnParams.EDIT_FRAME_ALL) {
								short totalframe = mDrawnParams
										.getCh1_totalframe();
								short amplitude = ch1_chparams[0]
										.getAmplitude();
								if (offset >= 0) {
									if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
										offset = CommParams.MAX_AMPLITUDE - amplitude;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								} else {
									if (offset < -10000) {
										offset = -10000;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								}
								for (int i = 0; i < totalframe; i++) {
									ch1_chparams[i].setOffset((short) offset);
								}
							} else {
								short amplitude = ch1_chparams[editframe - 1]
										.getAmplitude();
								if (offset >= 0) {
									if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
										offset = CommParams.MAX_AMPLITUDE - amplitude;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								} else {
									if (offset < -10000) {
										offset = -10000;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								}
								ch1_chparams[editframe - 1]
										.setOffset((short) offset);
							}
							mDrawnParams.setCh1_chparams(ch1_chparams);
						} else {
							short editframe = mDrawnParams.getCh2_editframe();
							if (editframe == DrawnParams.EDIT_FRAME_ALL) {
								short totalframe = mDrawnParams
										.getCh2_totalframe();
								short amplitude = ch2_chparams[0]
										.getAmplitude();
								if (offset >= 0) {
									if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
										offset = CommParams.MAX_AMPLITUDE - amplitude;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								} else {
									if (offset < -10000) {
										offset = -10000;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								}
								for (int i = 0; i < totalframe; i++) {
									ch2_chparams[i].setOffset((short) offset);
								}
							} else {
								short amplitude = ch2_chparams[editframe - 1]
										.getAmplitude();
								if (offset >= 0) {
									if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
										offset = CommParams.MAX_AMPLITUDE - amplitude;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								} else {
									if (offset < -10000) {
										offset = -10000;
										et_drawn_offset.setText(String
												.valueOf(offset));
									}
								}
								ch2_chparams[editframe - 1]
										.setOffset((short) offset);
							}
							mDrawnParams.setCh2_chparams(ch2_chparams);
						}
					}
				}
			}
		});
		// 偏移输入为空监听
		et_drawn_offset.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Only warns about an empty field; the stored frame offsets keep their values.
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDrawnParams != null && flag) {
					String str_offset = et_drawn_offset.getText().toString()
							.trim();
					if (TextUtils.isEmpty(str_offset)) {
						showTip(R.string.tip_null);
					}
				}
			}
		});
	}

	/**
	 * Shows the page stored last time, read through getView.
	 */
	private void initView() {
		byte view = mDefinedParams.getView();
		updateContent(view);
	}

	/**
	 * Switches the visible page and the tab styles, giving the active tab the pressed background
	 * and color_pressed text; both bitmaps are decoded again on every call. The parameter page
	 * refreshes the channel highlight and knobs before refilling its fields; the drawing page
	 * loads its arrays and schedules its redraw.
	 */
	private void updateContent(byte view) {
		int color_normal = 0xffffffff;
		int color_pressed = 0xff000000;
		Resources res = getResources();
		Bitmap bmp_normal = BitmapFactory.decodeResource(res,
				R.drawable.title_button);
		Bitmap bmp_pressed = BitmapFactory.decodeResource(res,
				R.drawable.title_button_pressed);
		Drawable bg_normal = new BitmapDrawable(res, bmp_normal);
		Drawable bg_pressed = new BitmapDrawable(res, bmp_pressed);
		if (view == DefinedParams.VIEW_USER) {// 自定义
			rl_page_userdefined.setVisibility(View.VISIBLE);
			rl_page_handdraw.setVisibility(View.INVISIBLE);
			tv_user.setTextColor(color_pressed);
			tv_hand.setTextColor(color_normal);
			rl_userdefined.setBackground(bg_pressed);
			rl_handdrawn.setBackground(bg_normal);
			updateCHSelectedView();
			viewUserDefined();
		} else {// 手绘
			rl_page_userdefined.setVisibility(View.INVISIBLE);
			rl_page_handdraw.setVisibility(View.VISIBLE);
			tv_user.setTextColor(color_normal);
			tv_hand.setTextColor(color_pressed);
			rl_userdefined.setBackground(bg_normal);
			rl_handdrawn.setBackground(bg_pressed);
			viewHandDrawn();
			// Sent at once on entering the drawing page, before the delayed redraw, if the link is
			// up.
			sendDrawnData();
		}
	}

	/**
	 * Refills every field and seek bar of both channels from mDefinedParams, then sets up the
	 * knobs for the selected channel. selected is captured before any setText so it can be
	 * restored after the refill.
	 */
	private void viewUserDefined() {
		byte selected = mDefinedParams.getSelected();
		// 通道波形、频率、幅度等
		short waveID = mDefinedParams.getCh1_waveID();
		// Passing false for animate sets the spinner without animation while the page is filled
		// in. The waveform listener ignores it, as the stored id already matches.
		sp_wave_ch1.setSelection(waveID, false);
		waveID = mDefinedParams.getCh2_waveID();
		sp_wave_ch2.setSelection(waveID, false);
		short ch1_freq = mDefinedParams.getCh1_freq();
		et_freq_ch1.setText(String.valueOf(ch1_freq));
		short ch2_freq = mDefinedParams.getCh2_freq();
		et_freq_ch2.setText(String.valueOf(ch2_freq));
		short ch1_amplitude = mDefinedParams.getCh1_amplitude();
		et_amplitude_ch1.setText(String.valueOf(ch1_amplitude));
		short ch2_amplitude = mDefinedParams.getCh2_amplitude();
		et_amplitude_ch2.setText(String.valueOf(ch2_amplitude));
		short offset = mDefinedParams.getCh1_offset();
		et_offset_ch1.setText(String.valueOf(offset));
		offset = mDefinedParams.getCh2_offset();
		et_offset_ch2.setText(String.valueOf(offset));
		short phase = mDefinedParams.getCh1_phase();
		// setSeekbarProgress keeps the seek-bar listeners from resending while the bars are moved.
		setSeekbarProgress(sb_phase_ch1, phase);
		tv_phase_ch1.setText(String.valueOf(phase));
		phase = mDefinedParams.getCh2_phase();
		setSeekbarProgress(sb_phase_ch2, phase);
		tv_phase_ch2.setText(String.valueOf(phase));
		short zkb = mDefinedParams.getCh1_zkb();
		setSeekbarProgress(sb_zkb_ch1, zkb);
		tv_zkb_ch1.setText(String.valueOf(zkb) + "%");
		zkb = mDefinedParams.getCh2_zkb();
		setSeekbarProgress(sb_zkb_ch2, zkb);
		tv_zkb_ch2.setText(String.valueOf(zkb) + "%");
		// The field watchers select each channel in turn while the fields are refilled.
		setSelected(selected);
		// 信号选择:颜色、幅度、频率
		if (mDefinedParams.getSelected() == 0) {
			// The knobs take the values read before the refill, so they show the stored settings
			// of the restored channel.
			rva_amplitude.setCanRotate(true);
			rva_amplitude.setTitle(getResources().getString(
					R.string.str_amplitude_ch1));
			rva_amplitude.setColor(getResources().getColor(R.color.CH1));
			rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, ch1_amplitude, 100);
			rvf_freq.setCanRotate(true);
			rvf_freq.setTitle(getResources().getString(R.string.str_freq_ch1));
			rvf_freq.setColor(getResources().getColor(R.color.CH1));
			rvf_freq.setValue(0, CommParams.MAX_FREQ, ch1_freq, 100);
		} else {
			rva_amplitude.setCanRotate(true);
			rva_amplitude.setTitle(getResources().getString(
					R.string.str_amplitude_ch2));
			rva_amplitude.setColor(getResources().getColor(R.color.CH2));
			rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, ch2_amplitude, 100);
			rvf_freq.setCanRotate(true);
			rvf_freq.setTitle(getResources().getString(R.string.str_freq_ch2));
			rvf_freq.setColor(getResources().getColor(R.color.CH2));
			rvf_freq.setValue(0, CommParams.MAX_FREQ, ch2_freq, 100);
		}
		// The waveform previews are redrawn last, from the stored ids.
		updateBXT();
	}

	/**
	 * Takes the sample and frame-parameter arrays of both channels; the surface resize, redraw and
	 * control refill run 500 ms later from MSG_DRAWN_INIT.
	 */
	private void viewHandDrawn() {
		ch1_handwave = mDrawnParams.getCh1_handwave();
		ch2_handwave = mDrawnParams.getCh2_handwave();
		ch1_chparams = mDrawnParams.getCh1_chparams();
		ch2_chparams = mDrawnParams.getCh2_chparams();
		msg.what = MSG_DRAWN_INIT;
		handler.sendEmptyMessageDelayed(msg.what, 500);
	}

	// 手绘波形数据初始化
	private void viewDrawnCHChange() {
		// Returns early until viewHandDrawn has loaded the frame arrays, for example when
		// MSG_RESUME arrives before the drawing page was ever shown.
		if (mDrawnParams == null || ch1_chparams == null || ch2_chparams == null) {
			return;
		}
		// Redraws first, then refills the controls for the drawing page's selected channel.
		showDrawnWave();
		byte selected = mDrawnParams.getSelected();
		// 通道切换
		int color_ch1, color_ch2;
		if (selected == 0) {
			color_ch1 = getResources().getColor(R.color.CH1);
			color_ch2 = getResources().getColor(R.color.CH2_unselected);
		} else {
			color_ch1 = getResources().getColor(R.color.CH1_unselected);
			color_ch2 = getResources().getColor(R.color.CH2);
		}
		rl_drawn_ch1.setBackgroundColor(color_ch1);
		rl_drawn_ch2.setBackgroundColor(color_ch2);
		// 选择的总帧数
		short totalframe;
		if (selected == 0) {
			totalframe = mDrawnParams.getCh1_totalframe();
		} else {
			totalframe = mDrawnParams.getCh2_totalframe();
		}
		sp_drawn_totalframe.setSelection(totalframe - 1, false);
		// 配置的那帧或全选
		ArrayList<String> lst_editframe = new ArrayList<String>();

		for (int i = 1; i <= totalframe; i++) {
			lst_editframe.add(String.valueOf(i));
		}
		lst_editframe.add(getResources().getString(R.string.str_all));
		ArrayAdapter<String> adapter_editframe = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				lst_editframe);
		adapter_editframe
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Rebuilt on every call because the frame count can change: with 3 frames the list is 1,
		// 2, 3, all and cnt is 4, so all sits at position 3 and frame 2 at position 1.
		sp_drawn_editframe.setAdapter(adapter_editframe);
		int cnt = sp_drawn_editframe.getAdapter().getCount();
		short editframe;
		if (selected == 0) {
			editframe = mDrawnParams.getCh1_editframe();
		} else {
			editframe = mDrawnParams.getCh2_editframe();
		}
		if (editframe == DrawnParams.EDIT_FRAME_ALL) {
			sp_drawn_editframe.setSelection((cnt - 1), false);
		} else {
			sp_drawn_editframe.setSelection((editframe - 1), false);
		}
		// 波形
		short waveID;
		// When all frames are edited and any frame's id differs from frame 1, the shown waveform
		// becomes WAVE_HAND, the last spinner entry; otherwise the id is used as the spinner
		// position.
		if (selected == 0) {
			if (editframe == DrawnParams.EDIT_FRAME_ALL) {
				waveID = ch1_chparams[0].getWaveID();
				for (int i = 1; i < ch1_chparams.length; i++) {
					if (waveID != ch1_chparams[i].getWaveID()) {
						waveID = CommParams.WAVE_HAND;
					}
				}
			} else {
				waveID = ch1_chparams[editframe - 1].getWaveID();
			}
		} else {
			if (editframe == DrawnParams.EDIT_FRAME_ALL) {
				waveID = ch2_chparams[0].getWaveID();
				for (int i = 1; i < ch2_chparams.length; i++) {
					if (waveID != ch2_chparams[i].getWaveID()) {
						waveID = CommParams.WAVE_HAND;
					}
				}
			} else {
				waveID = ch2_chparams[editframe - 1].getWaveID();
			}
		}
		cnt = sp_drawn_waveform.getAdapter().getCount();
		if (waveID == CommParams.WAVE_HAND) {
			sp_drawn_waveform.setSelection((cnt - 1), false);
		} else {
			sp_drawn_waveform.setSelection(waveID, false);
		}
		// 频率
		short freq;
		if (selected == 0) {
			freq = mDrawnParams.getCh1_freq();
		} else {
			freq = mDrawnParams.getCh2_freq();
		}
		// Float division keeps the fraction until the int cast: 1000 Hz gives 1000 / 2000 * 100 =
		// 50, and the freq listener maps 50 back to 50 * 20 = 1000.
		int progress = (int) (freq / (float) MAX_FREQ_DRAWN * 100);
		setSeekbarProgress(sb_drawn_freq, progress);
		tv_drawn_freq.setText(String.valueOf(freq) + "Hz");
		if (selected == 0) {
			sb_drawn_freq.setProgressDrawable(getResources().getDrawable(
					R.drawable.seek_bar_bg_ch1));
		} else {
			sb_drawn_freq.setProgressDrawable(getResources().getDrawable(
					R.drawable.seek_bar_bg_ch2));
		}
		// 幅度
		short amplitude;
		if (selected == 0) {
			if (editframe == DrawnParams.EDIT_FRAME_ALL) {
				amplitude = ch1_chparams[0].getAmplitude();
			} else {
				amplitude = ch1_chparams[editframe - 1].getAmplitude();
			}
		} else {
			if (editframe == DrawnParams.EDIT_FRAME_ALL) {
				amplitude = ch2_chparams[0].getAmplitude();
			} else {
				amplitude = ch2_chparams[editframe - 1].getAmplitude();
			}
		}
		// Amplitude as a whole percentage of CommParams.MAX_AMPLITUDE, truncated by integer
		// division.
		progress = amplitude * 100 / CommParams.MAX_AMPLITUDE;
		setSeekbarProgress(sb_drawn_amplitude, progress);
		tv_drawn_amplitude.setText(String.valueOf(amplitude) + "mv");
		if (selected == 0) {
			sb_drawn_amplitude.setProgressDrawable(getResources().getDrawable(
					R.drawable.seek_bar_bg_ch1));
		} else {
			sb_drawn_amplitude.setProgressDrawable(getResources().getDrawable(
					R.drawable.seek_bar_bg_ch2));
		}
		// 偏移
		short offset;
		if (selected == 0) {
			if (editframe == DrawnParams.EDIT_FRAME_ALL) {
				offset = ch1_chparams[0].getOffset();
			} else {
				offset = ch1_chparams[editframe - 1].getOffset();
			}
		} else {
			if (editframe == DrawnParams.EDIT_FRAME_ALL) {
				offset = ch2_chparams[0].getOffset();
			} else {
				offset = ch2_chparams[editframe - 1].getOffset();
			}
		}
		// The offset field is refilled with flag cleared so its watcher does not write the value
		// back into the frames; flag ends true, which enables input after the first drawing-page
		// fill.
		flag = false;
		et_drawn_offset.setText(String.valueOf(offset));
		flag = true;
		tv_drawn_offset.setText("mv");
	}

	/**
	 * Colors the selected channel's header with its full color and the other with its unselected
	 * color, and points both knobs at the selected channel's title, color and stored value.
	 */
	private void updateCHSelectedView() {
		int color, color_ch1, color_ch2;
		String title_freq, title_amplitude;
		short value_freq, value_amplitude;
		if (mDefinedParams.getSelected() == 0) {
			color = getResources().getColor(R.color.CH1);
			color_ch1 = color;
			color_ch2 = getResources().getColor(R.color.CH2_unselected);
			title_freq = getResources().getString(R.string.str_freq_ch1);
			title_amplitude = getResources()
					.getString(R.string.str_amplitude_ch1);
			value_freq = mDefinedParams.getCh1_freq();
			value_amplitude = mDefinedParams.getCh1_amplitude();
		} else {
			color = getResources().getColor(R.color.CH2);
			color_ch1 = getResources().getColor(R.color.CH1_unselected);
			color_ch2 = color;
			title_freq = getResources().getString(R.string.str_freq_ch2);
			title_amplitude = getResources()
					.getString(R.string.str_amplitude_ch2);
			value_freq = mDefinedParams.getCh2_freq();
			value_amplitude = mDefinedParams.getCh2_amplitude();
		}
		rl_selected_ch1.setBackgroundColor(color_ch1);
		rl_selected_ch2.setBackgroundColor(color_ch2);
		rva_amplitude.setCanRotate(true);
		rva_amplitude.setTitle(title_amplitude);
		rva_amplitude.setColor(color);
		rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, value_amplitude, 100);
		rvf_freq.setCanRotate(true);
		rvf_freq.setTitle(title_freq);
		rvf_freq.setColor(color);
		rvf_freq.setValue(0, CommParams.MAX_FREQ, value_freq, 100);
	}

	/**
	 * Gives the surface a fixed pixel size at the top left of its RelativeLayout parent; callers
	 * pass totalframe * zoomW * 100 by zoomH * 100, matching the grid showDrawnWave draws.
	 */
	private void changeSize(SurfaceView v, int w, int h) {
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(w, h);
		lParams.leftMargin = 0;
		lParams.topMargin = 0;
		v.setLayoutParams(lParams);
	}

	// 清理某通道数据
	private void clearData(byte selected) {
		// Clears only while the link is up and the service bound; otherwise nothing happens and
		// nothing is reported.
		if (usbConn && mUsbService != null) {
			UsbData.clearWaveData(mUsbService, selected);
		}
	}

	/**
	 * Sends the stored frequency of the given channel and enables its output, returning 0 after
	 * sending or -1 when the link is down or the service unbound. It does not clear first, so
	 * callers that need a clear call clearData themselves.
	 */
	private int sendDefinedFreqData(byte selected) {
		int ret = -1;
		if (usbConn && mUsbService != null) {
			short freq;
			if (selected == 0) {
				freq = mDefinedParams.getCh1_freq();
			} else {
				freq = mDefinedParams.getCh2_freq();
			}
			// 发送某通道自定义频率:0 通道1;1 通道2
			UsbData.sendFreqData(mUsbService, selected, freq);
			UsbData.enableCHOutput(mUsbService, selected);
			ret = 0;
		}
		return ret;
	}

	/**
	 * Targets the channel in getSelected, so callers must select their channel first; that
	 * channel's data is cleared before the new frequency goes out.
	 */
	private int sendDefinedFreqData() {
		byte selected = mDefinedParams.getSelected();
		clearData(selected);
		return sendDefinedFreqData(selected);
	}

	/**
	 * Reads the five wave settings of one channel, sends them in one call and enables the output,
	 * with the same 0 or -1 result as the frequency send. The call takes duty before offset and
	 * phase, unlike the order the values are read.
	 */
	private int sendDefinedParamsData(byte selected) {
		int ret = -1;
		if (usbConn && mUsbService != null) {
			short waveID, amplitude, offset, phase, duty;
			if (selected == 0) {
				waveID = mDefinedParams.getCh1_waveID();
				amplitude = mDefinedParams.getCh1_amplitude();
				offset = mDefinedParams.getCh1_offset();
				phase = mDefinedParams.getCh1_phase();
				duty = mDefinedParams.getCh1_zkb();
			} else {
				waveID = mDefinedParams.getCh2_waveID();
				amplitude = mDefinedParams.getCh2_amplitude();
				offset = mDefinedParams.getCh2_offset();
				phase = mDefinedParams.getCh2_phase();
				duty = mDefinedParams.getCh2_zkb();
			}
			// 发送某通道自定义波形参数:0 通道1;1 通道2
			UsbData.sendCHParamsData(mUsbService, selected, waveID, amplitude, duty,
					offset, phase);
			UsbData.enableCHOutput(mUsbService, selected);
			ret = 0;
		}
		return ret;
	}

	/**
	 * Same channel rule as the frequency version: clear the selected channel, then send its
	 * settings.
	 */
	private int sendDefinedParamsData() {
		byte selected = mDefinedParams.getSelected();
		clearData(selected);
		return sendDefinedParamsData(selected);
	}

	// 发送手绘数据
	private void sendDrawnData() {
		// Runs only while connected. Both channels are sent on a worker thread behind a progress
		// dialog, and the result reaches the handler as arg1 of MSG_SEND.
		if (usbConn && mUsbService != null) {
			final ProgressDialog dialog = ProgressDialog.show(this,
					getString(R.string.msg_wait),
					getString(R.string.msg_send_data), true);
			Thread thread = new Thread() {
				@Override
				public void run() {
					int ret = -1;
					try {
						// Channel 1 goes first, then channel 2; Math.min keeps the lower result,
						// so a negative return from either reports failure. If a send throws, ret
						// keeps its last value: -1 when channel 1 throws, channel 1's result when
						// channel 2 throws.
						ret = UsbData.sendDrawnData(mUsbService, mDrawnParams, UsbData.CH1);// 发送通道1
						ret = Math.min(ret, UsbData.sendDrawnData(mUsbService, mDrawnParams, UsbData.CH2));// 发送通道2
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
					} finally {
						dialog.dismiss();
						handler.obtainMessage(MSG_SEND, ret, 0).sendToTarget();
					}
				}
			};
			thread.start();
		}
	}

	// 选中某个通道
	private void setSelected(byte CH) {
		// Acts only on a change, so the many callers that select on every keystroke do no extra
		// work when the channel is already selected; the knobs refresh only on a real switch.
		if (CH != mDefinedParams.getSelected()) {
			mDefinedParams.setSelected(CH);
			updateCHSelectedView();
		}
	}

	/**
	 * Maps each channel's stored waveform id to its preview drawable; an id with no match leaves
	 * id at 0, so the current preview stays unchanged.
	 */
	private void updateBXT() {
		// 通道1
		int id = 0;
		short waveID_ch1 = mDefinedParams.getCh1_waveID();
		if (waveID_ch1 == CommParams.WAVE_SINE_Z) {
			id = R.drawable.wave_zxxb;
		} else if (waveID_ch1 == CommParams.WAVE_SINE_F) {
			id = R.drawable.wave_fxxb;
		} else if (waveID_ch1 == CommParams.WAVE_SQUARE_Z) {
			id = R.drawable.wave_zxfb;
		} else if (waveID_ch1 == CommParams.WAVE_SQUARE_F) {
			id = R.drawable.wave_fxfb;
		} else if (waveID_ch1 == CommParams.WAVE_LINE_HIGH) {
			id = R.drawable.wave_line_high;
		} else if (waveID_ch1 == CommParams.WAVE_LINE_CENTER) {
			id = R.drawable.wave_line_center;
		} else if (waveID_ch1 == CommParams.WAVE_LINE_LOW) {
			id = R.drawable.wave_line_low;
		} else if (waveID_ch1 == CommParams.WAVE_TRIANGLE) {
			id = R.drawable.wave_sjb;
		} else if (waveID_ch1 == CommParams.WAVE_TRAPEZOIDAL) {
			id = R.drawable.wave_tixing;
		}
		if (id != 0) {
			iv_bxt1.setBackgroundResource(id);
		}
		// 通道2
		short waveID_ch2 = mDefinedParams.getCh2_waveID();
		id = 0;
		if (waveID_ch2 == CommParams.WAVE_SINE_Z) {
			id = R.drawable.wave_zxxb;
		} else if (waveID_ch2 == CommParams.WAVE_SINE_F) {
			id = R.drawable.wave_fxxb;
		} else if (waveID_ch2 == CommParams.WAVE_SQUARE_Z) {
			id = R.drawable.wave_zxfb;
		} else if (waveID_ch2 == CommParams.WAVE_SQUARE_F) {
			id = R.drawable.wave_fxfb;
		} else if (waveID_ch2 == CommParams.WAVE_LINE_HIGH) {
			id = R.drawable.wave_line_high;
		} else if (waveID_ch2 == CommParams.WAVE_LINE_CENTER) {
			id = R.drawable.wave_line_center;
		} else if (waveID_ch2 == CommParams.WAVE_LINE_LOW) {
			id = R.drawable.wave_line_low;
		} else if (waveID_ch2 == CommParams.WAVE_TRIANGLE) {
			id = R.drawable.wave_sjb;
		} else if (waveID_ch2 == CommParams.WAVE_TRAPEZOIDAL) {
			id = R.drawable.wave_tixing;
		}
		if (id != 0) {
			iv_bxt2.setBackgroundResource(id);
		}
	}

	// 自定义界面点击
	private void clickDefined(View v) {
		// Cases match layout ids, so the phase and duty buttons act by id: the zoomout id lowers
		// the value although initToolsDrawn stores that view in a field named zoomin. Each case
		// selects its channel before sending, and setText on a field also runs that field's
		// watcher while flag is true, which stores and sends the same value again.
		switch (v.getId()) {
		case R.id.btn_defined_sync:
			// Runs regardless of the selected channel; UsbData.syncCH takes no channel.
			if (usbConn && mUsbService != null) {
				UsbData.syncCH(mUsbService);
			}
			break;
		case R.id.tl_defined_ch1:
			setSelected((byte) 0);
			break;
		case R.id.iv_defined_freq_zoomout_ch1:
			setSelected((byte) 0);
			short freq = mDefinedParams.getCh1_freq();
			// The step is 100 and the floor is 0.
			freq = (short) (freq - 100);
			if (freq < 0)
				freq = 0;
			mDefinedParams.setCh1_freq(freq);
			et_freq_ch1.setText(String.valueOf(freq));
			rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
			sendDefinedFreqData();
			break;
		case R.id.iv_defined_freq_zoomin_ch1:
			setSelected((byte) 0);
			freq = mDefinedParams.getCh1_freq();
			// Starting from 20000, adding 100 gives 20100, which still fits in a short before the
			// clamp.
			freq = (short) (freq + 100);
			if (freq > CommParams.MAX_FREQ)
				freq = CommParams.MAX_FREQ;
			mDefinedParams.setCh1_freq(freq);
			et_freq_ch1.setText(String.valueOf(freq));
			rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
			sendDefinedFreqData();
			break;
		case R.id.iv_defined_amplitude_zoomout_ch1:
			setSelected((byte) 0);
			short amplitude = mDefinedParams.getCh1_amplitude();
			amplitude = (short) (amplitude - 100);
			if (amplitude < 0)
				amplitude = 0;
			mDefinedParams.setCh1_amplitude(amplitude);
			et_amplitude_ch1.setText(String.valueOf(amplitude));
			rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_amplitude_zoomin_ch1:
			setSelected((byte) 0);
			amplitude = mDefinedParams.getCh1_amplitude();
			amplitude = (short) (amplitude + 100);
			if (amplitude > CommParams.MAX_AMPLITUDE)
				amplitude = CommParams.MAX_AMPLITUDE;
			mDefinedParams.setCh1_amplitude(amplitude);
			et_amplitude_ch1.setText(String.valueOf(amplitude));
			rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_offset_zoomout_ch1:
			setSelected((byte) 0);
			short offset = mDefinedParams.getCh1_offset();
			// The lower step stops at -10000, the same floor the offset watcher uses.
			offset = (short) (offset - 100);
			if (offset < -10000)
				offset = -10000;
			mDefinedParams.setCh1_offset(offset);
			et_offset_ch1.setText(String.valueOf(offset));
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_offset_zoomin_ch1:
			setSelected((byte) 0);
			offset = mDefinedParams.getCh1_offset();
			// If offset plus amplitude after the step passes CommParams.MAX_AMPLITUDE, the offset
			// becomes exactly the remaining headroom, MAX_AMPLITUDE minus the amplitude.
			offset = (short) (offset + 100);
			amplitude = mDefinedParams.getCh1_amplitude();
			if (offset + amplitude > CommParams.MAX_AMPLITUDE) {
				offset = (short) (CommParams.MAX_AMPLITUDE - amplitude);
			}
			mDefinedParams.setCh1_offset(offset);
			et_offset_ch1.setText(String.valueOf(offset));
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_phase_zoomout_ch1:
			setSelected((byte) 0);
			short phase = mDefinedParams.getCh1_phase();
			// Phase and duty step by 1 within 0 to 100; setSeekbarProgress moves the bar without
			// its listener resending.
			if (phase > 0)
				phase--;
			mDefinedParams.setCh1_phase(phase);
			tv_phase_ch1.setText(String.valueOf(phase));
			setSeekbarProgress(sb_phase_ch1, phase);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_phase_zoomin_ch1:
			setSelected((byte) 0);
			phase = mDefinedParams.getCh1_phase();
			if (phase < 100)
				phase++;
			mDefinedParams.setCh1_phase(phase);
			tv_phase_ch1.setText(String.valueOf(phase));
			setSeekbarProgress(sb_phase_ch1, phase);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_zkb_zoomout_ch1:
			setSelected((byte) 0);
			short zkb = mDefinedParams.getCh1_zkb();
			if (zkb > 0)
				zkb--;
			mDefinedParams.setCh1_zkb(zkb);
			tv_zkb_ch1.setText(String.valueOf(zkb) + "%");
			setSeekbarProgress(sb_zkb_ch1, zkb);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_zkb_zoomin_ch1:
			setSelected((byte) 0);
			zkb = mDefinedParams.getCh1_zkb();
			if (zkb < 100)
				zkb++;
			mDefinedParams.setCh1_zkb(zkb);
			tv_zkb_ch1.setText(String.valueOf(zkb) + "%");
			setSeekbarProgress(sb_zkb_ch1, zkb);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_left_ch1:
			setSelected((byte) 0);
			short waveID = mDefinedParams.getCh1_waveID();
			// The arrows move through ids 0 to 8 and stop at either end. Any onItemSelected that
			// setSelection causes finds the id already stored and does not resend.
			if (waveID != 0) {
				waveID--;
				mDefinedParams.setCh1_waveID(waveID);
				sp_wave_ch1.setSelection(waveID, true);
				updateBXT();
				sendDefinedParamsData();
			}
			break;
		case R.id.iv_defined_right_ch1:
			setSelected((byte) 0);
			waveID = mDefinedParams.getCh1_waveID();
			if (waveID != 8) {
				waveID++;
				mDefinedParams.setCh1_waveID(waveID);
				sp_wave_ch1.setSelection(waveID, true);
				updateBXT();
				sendDefinedParamsData();
			}
			break;
		case R.id.tl_defined_ch2:
			setSelected((byte) 1);
			break;
		case R.id.iv_defined_freq_zoomout_ch2:
			setSelected((byte) 1);
			freq = mDefinedParams.getCh2_freq();
			freq = (short) (freq - 100);
			if (freq < 0)
				freq = 0;
			mDefinedParams.setCh2_freq(freq);
			et_freq_ch2.setText(String.valueOf(freq));
			rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
			sendDefinedFreqData();
			break;
		case R.id.iv_defined_freq_zoomin_ch2:
			setSelected((byte) 1);
			freq = mDefinedParams.getCh2_freq();
			freq = (short) (freq + 100);
			if (freq > CommParams.MAX_FREQ)
				freq = CommParams.MAX_FREQ;
			mDefinedParams.setCh2_freq(freq);
			et_freq_ch2.setText(String.valueOf(freq));
			rvf_freq.setValue(0, CommParams.MAX_FREQ, freq, 100);
			sendDefinedFreqData();
			break;
		case R.id.iv_defined_amplitude_zoomout_ch2:
			setSelected((byte) 1);
			amplitude = mDefinedParams.getCh2_amplitude();
			amplitude = (short) (amplitude - 100);
			if (amplitude < 0)
				amplitude = 0;
			mDefinedParams.setCh2_amplitude(amplitude);
			et_amplitude_ch2.setText(String.valueOf(amplitude));
			rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_amplitude_zoomin_ch2:
			setSelected((byte) 1);
			amplitude = mDefinedParams.getCh2_amplitude();
			amplitude = (short) (amplitude + 100);
			if (amplitude > CommParams.MAX_AMPLITUDE)
				amplitude = CommParams.MAX_AMPLITUDE;
			mDefinedParams.setCh2_amplitude(amplitude);
			et_amplitude_ch2.setText(String.valueOf(amplitude));
			rva_amplitude.setValue(0, CommParams.MAX_AMPLITUDE, amplitude, 100);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_offset_zoomout_ch2:
			setSelected((byte) 1);
			offset = mDefinedParams.getCh2_offset();
			offset = (short) (offset - 100);
			if (offset < -10000)
				offset = -10000;
			mDefinedParams.setCh2_offset(offset);
			et_offset_ch2.setText(String.valueOf(offset));
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_offset_zoomin_ch2:
			setSelected((byte) 1);
			offset = mDefinedParams.getCh2_offset();
			offset = (short) (offset + 100);
			amplitude = mDefinedParams.getCh2_amplitude();
			if (offset + amplitude > CommParams.MAX_AMPLITUDE)
				offset = (short) (CommParams.MAX_AMPLITUDE - amplitude);
			mDefinedParams.setCh2_offset(offset);
			et_offset_ch2.setText(String.valueOf(offset));
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_phase_zoomout_ch2:
			setSelected((byte) 1);
			phase = mDefinedParams.getCh2_phase();
			if (phase > 0)
				phase--;
			mDefinedParams.setCh2_phase(phase);
			tv_phase_ch2.setText(String.valueOf(phase));
			setSeekbarProgress(sb_phase_ch2, phase);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_phase_zoomin_ch2:
			setSelected((byte) 1);
			phase = mDefinedParams.getCh2_phase();
			if (phase < 100)
				phase++;
			mDefinedParams.setCh2_phase(phase);
			tv_phase_ch2.setText(String.valueOf(phase));
			setSeekbarProgress(sb_phase_ch2, phase);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_zkb_zoomout_ch2:
			setSelected((byte) 1);
			zkb = mDefinedParams.getCh2_zkb();
			if (zkb > 0)
				zkb--;
			mDefinedParams.setCh2_zkb(zkb);
			tv_zkb_ch2.setText(String.valueOf(zkb) + "%");
			setSeekbarProgress(sb_zkb_ch2, zkb);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_zkb_zoomin_ch2:
			setSelected((byte) 1);
			zkb = mDefinedParams.getCh2_zkb();
			if (zkb < 100)
				zkb++;
			mDefinedParams.setCh2_zkb(zkb);
			tv_zkb_ch2.setText(String.valueOf(zkb) + "%");
			setSeekbarProgress(sb_zkb_ch2, zkb);
			sendDefinedParamsData();
			break;
		case R.id.iv_defined_left_ch2:
			setSelected((byte) 1);
			waveID = mDefinedParams.getCh2_waveID();
			if (waveID != 0) {
				waveID--;
				mDefinedParams.setCh2_waveID(waveID);
				sp_wave_ch2.setSelection(waveID, true);
				updateBXT();
				sendDefinedParamsData();
			}
			break;
		case R.id.iv_defined_right_ch2:
			setSelected((byte) 1);
			waveID = mDefinedParams.getCh2_waveID();
			if (waveID != 8) {
				waveID++;
				mDefinedParams.setCh2_waveID(waveID);
				sp_wave_ch2.setSelection(waveID, true);
				updateBXT();
				sendDefinedParamsData();
			}
			break;
		}
	}

	// 手绘界面点击
	private void clickDrawn(View v) {
		// The drawing-page channel is kept apart from the parameter-page selection. A switch
		// resizes the surface to the new channel's frame count and posts MSG_DRAWN_INIT after 100
		// ms, whose handler resizes again, redraws and refills the controls.
		switch (v.getId()) {
		case R.id.rl_drawn_send:
			// Sends the drawn data of both channels; nothing happens while disconnected.
			sendDrawnData();
			break;
		case R.id.rl_drawn_ch1:
			byte selected = mDrawnParams.getSelected();
			if (selected != 0) {// 通道1
				mDrawnParams.setSelected((byte) 0);
				changeSize(sfv_drawn, mDrawnParams.getCh1_totalframe() * zoomW
						* 100, zoomH * 100);
				msg.what = MSG_DRAWN_INIT;
				handler.sendEmptyMessageDelayed(msg.what, 100);
			}
			break;
		case R.id.rl_drawn_ch2:
			selected = mDrawnParams.getSelected();
			if (selected != 1) {// 通道2
				mDrawnParams.setSelected((byte) 1);
				changeSize(sfv_drawn, mDrawnParams.getCh2_totalframe() * zoomW
						* 100, zoomH * 100);
				msg.what = MSG_DRAWN_INIT;
				handler.sendEmptyMessageDelayed(msg.what, 100);
			}
			break;
		}
	}

	/**
	 * Ignores clicks until both params exist and flag is set. The top tabs switch pages, and
	 * clicking the tab already shown returns at once. Every other click, and the tab just switched
	 * to, then goes to the handler of the page now shown, where only matching ids act.
	 */
	@Override
	public void onClick(View v) {
		if (mDefinedParams == null || mDrawnParams == null || !flag) {
			return;
		}
		// 顶部切换
		switch (v.getId()) {
		case R.id.rl_hand_back:
			exit();
			break;
		case R.id.rl_userdefined:// 自定义
			if (mDefinedParams.getView() != DefinedParams.VIEW_USER) {
				// Entering the parameter page resends both channels in full, using the
				// channel-specific sends that do not depend on getSelected.
				mDefinedParams.setView(DefinedParams.VIEW_USER);
				updateContent(DefinedParams.VIEW_USER);
				// 切换过来就要发送参数、频率
				clearData((byte) 0);
				sendDefinedFreqData((byte) 0);
				sendDefinedParamsData((byte) 0);
				clearData((byte) 1);
				sendDefinedFreqData((byte) 1);
				sendDefinedParamsData((byte) 1);
			} else {
				return;
			}
			break;
		case R.id.rl_handdrawn:// 手绘
			if (mDefinedParams.getView() != DefinedParams.VIEW_HAND) {
				mDefinedParams.setView(DefinedParams.VIEW_HAND);
				updateContent(DefinedParams.VIEW_HAND);
			} else {
				return;
			}
			break;
		}
		if (mDefinedParams.getView() == DefinedParams.VIEW_USER) {
			clickDefined(v);
		} else {
			clickDrawn(v);
		}
	}

	/**
	 * Draws the selected channel's grid and wave onto the surface, each cell zoomW by zoomH
	 * pixels. Nothing is drawn while the surface is not valid or lockCanvas returns null.
	 */
	private void showDrawnWave() {
		byte selected = mDrawnParams.getSelected();
		short frame;
		if (selected == 0) {
			frame = mDrawnParams.getCh1_totalframe();
		} else {
			frame = mDrawnParams.getCh2_totalframe();
		}
		// 左上角开始坐标
		int startX = 0;
		int startY = 0;
		// 实际长宽
		int baseW = frame * 100;
		int baseH = 100;
		// 屏幕显示长宽
		int w = zoomW * frame * 100;
		int h = zoomH * 100;
		if (!sfv_drawn.getHolder().getSurface().isValid()) {
			return;
		}
		Canvas canvas = sfv_drawn.getHolder().lockCanvas();
		if (canvas == null)
			return;
		Paint paint = new Paint();
		canvas.drawColor(COLOR_BKG);
		paint.setStrokeWidth(1);
		paint.setTextSize(14);
		// 画线
		paint.setColor(COLOR_GRID);
		// 垂直线
		for (int i = 0; i < baseW; i++) {
			// One vertical line per sample column: with two frames at zoom 5 that is 200 lines at
			// x = 0, 5, ..., 995, each 501 pixels tall.
			canvas.drawLine(zoomW * i + startX, startY, zoomW * i + startX,
					startY + h + 1, paint);
		}
		// 水平线
		for (int i = 0; i <= baseH; i++) {
			// 101 horizontal lines, one per row from 0 to 100, ending one column short of the
			// width; at zoom 5 with two frames they run to x = 995.
			canvas.drawLine(startX, zoomH * i + startY, startX + w - zoomW,
					zoomH * i + startY, paint);
		}
		// 画波形
		paint.setStrokeWidth(3);
		if (selected == 0) {
			if (ch1_handwave == null)
				return;
			paint.setColor(getResources().getColor(R.color.CH1));
			// Each segment joins sample i to sample i + 1; a value v is drawn at y = v * zoomH -
			// 2, so row 50 at zoom 5 sits at y = 248.
			for (int i = 0; i < ch1_handwave.length - 1; i++) {
				canvas.drawLine(zoomW * i + startX, ch1_handwave[i] * zoomH
						+ startY - 2, (i + 1) * zoomW + startX,
						ch1_handwave[i + 1] * zoomH + startY - 2, paint);
			}
		} else {
			if (ch2_handwave == null)
				return;
			paint.setColor(getResources().getColor(R.color.CH2));
			for (int i = 0; i < ch2_handwave.length - 1; i++) {
				canvas.drawLine(zoomW * i + startX, ch2_handwave[i] * zoomH
						+ startY - 2, (i + 1) * zoomW + startX,
						ch2_handwave[i + 1] * zoomH + startY - 2, paint);
			}
		}
		// Posting the canvas shows the frame and releases the lock taken by lockCanvas.
		sfv_drawn.getHolder().unlockCanvasAndPost(canvas);
	}

	// 手绘触摸:记录触摸点，移动时在两点间线性插值
	private void handDrawnTouch(MotionEvent event) {
		// Turns touch positions into samples: the column is x / zoomW limited to the array, the
		// row is y / zoomH limited to 1..100. At zoom 5 a touch at (123, 47) sets sample 24 to row
		// 9.
		if (mDrawnParams == null || !flag) {
			return;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		byte selected = mDrawnParams.getSelected();
		int maxXLength = 0;
		if (selected == 0) {
			maxXLength = ch1_handwave.length - 1;
		} else {
			maxXLength = ch2_handwave.length - 1;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			old_x = x;
			old_y = y;

			// 越界判断
			int mX = x / zoomW;
			if (mX > maxXLength)
				mX = maxXLength;
			if (mX < 0)
				mX = 0;
			int mY = y / zoomH;
			if (mY > 100)
				mY = 100;
			if (mY < 1)
				mY = 1;
			if (selected == 0) {
				ch1_handwave[mX] = (short) mY;
			} else {
				ch2_handwave[mX] = (short) mY;
			}
			showDrawnWave();
			break;
		// Lifting the finger passes the edited array to setCh1_handwave or setCh2_handwave; DOWN
		// and MOVE only write into ch1_handwave or ch2_handwave and redraw.
		case MotionEvent.ACTION_UP:
			old_x = x;
			old_y = y;
			if (selected == 0) {
				mDrawnParams.setCh1_handwave(ch1_handwave);
			} else {
				mDrawnParams.setCh2_handwave(ch2_handwave);
			}
			break;
		// Fills every sample between the last point and this one by linear interpolation so a fast
		// swipe leaves no gaps. From column 10 at row 20 to column 14 at row 40, sample 14 gets 40
		// and samples 11 to 13 get 25, 30 and 35; the start column keeps its earlier value.
		case MotionEvent.ACTION_MOVE:
			// 上一个点坐标
			int startX = old_x / zoomW;
			if (startX > maxXLength)
				startX = maxXLength;
			if (startX < 0)
				startX = 0;
			// old_y may be above the surface. Only its upper bound is clamped here: the stored end
			// row just after and the interpolated samples below are clamped to 1..100.
			short startY = (short) (old_y / zoomH);
			if (startY > 100)
				startY = 100;
			int endX = x / zoomW;
			if (endX > maxXLength)
				endX = maxXLength;
			if (endX < 0)
				endX = 0;
			short endY = (short) (y / zoomH);
			if (endY > 100)
				endY = 100;
			if (endY < 1)
				endY = 1;
			// Orders the two points by column so the loop runs left to right; when both share a
			// column the loop is empty and only the end sample is set.
			int minX, maxX, minY, maxY;
			if (endX > startX) {
				maxX = endX;
				maxY = endY;
				minX = startX;
				minY = startY;
			} else {
				maxX = startX;
				maxY = startY;
				minX = endX;
				minY = endY;
			}
			if (selected == 0) {
				ch1_handwave[endX] = endY;
			} else {
				ch2_handwave[endX] = endY;
			}
			for (int i = minX + 1, j = 1; i < maxX; i++, j++) {
				byte newY = (byte) (minY + (maxY - minY) * j / (maxX - minX));
				// 越界判断
				if (newY > 100)
					newY = 100;
				if (newY < 1)
					newY = 1;
				if (selected == 0) {
					ch1_handwave[i] = newY;
				} else {
					ch2_handwave[i] = newY;
				}
			}
			showDrawnWave();
			// The current point becomes the start of the next segment.
			old_x = x;
			old_y = y;
			break;
		}
	}

	/**
	 * Builds one 100-sample frame for a preset waveform in tmp and copies it into the selected
	 * channel's sample array at the given frame. Values follow the sample row convention, so 1 is
	 * drawn at the top and 99 near the bottom.
	 */
	private void updateFrameWaveData(byte selected, int frame, short waveID) {
		short[] buf = new short[100];
		short[] tmp = new short[100];
		int len = tmp.length;
		switch (waveID) {
		case CommParams.WAVE_SINE_Z:// 正弦信号
			// buf holds (sin(2πi/100) + 1) * 50, truncated: sample 0 is 50, sample 25 is 100 and
			// sample 75 is 0, which the next loop clamps to 99 and 1.
			for (int i = 0; i < tmp.length; i++) {
				// y=(sin(2*π*t/100)+1)*100/2，标准化到0～100
				buf[i] = (short) ((Math
						.sin(2 * PI * (i / (double) len)) + 1.0) * 100.0 / 2.0);
			}
			for (int i = 0; i < buf.length; i++) {
				short val = buf[i];
				if (val >= 100)
					val = 99;
				if (val <= 0)
					val = 1;
				tmp[i] = val;
			}
			break;
		case CommParams.WAVE_SINE_F:// 非相信号
			for (int i = 0; i < tmp.length; i++) {
				// y=(sin(2*π*t/100)+1)*100/2，标准化到0～100
				buf[i] = (short) ((Math
						.sin(2 * PI * (i / (double) len)) + 1.0) * 100.0 / 2.0);
			}
			// Shifts the sine by half a period and adds 1: sample 0 takes buf[50] + 1 = 51, sample
			// 25 takes buf[75] + 1 = 1, and sample 75 takes buf[25] + 1 = 101, held at 99.
			int center = buf.length / 2;
			for (int i = 0; i < buf.length; i++) {
				if (i < center) {
					short val = (short) (buf[center + i] + 1);
					if (val >= 100)
						val = 99;
					tmp[i] = val;
				} else {
					short val = (short) (buf[i - center] + 1);
					if (val >= 100)
						val = 99;
					if (val <= 0)
						val = 1;
					tmp[i] = val;
				}
			}
			break;
		case CommParams.WAVE_SQUARE_Z: // 正向方波信号
			// 占空比：目前默认为50%
			for (int i = 0; i < 50; i++) {
				tmp[i] = 1;
			}
			for (int i = 50; i < buf.length; i++) {
				tmp[i] = 99;
			}
			break;
		case CommParams.WAVE_SQUARE_F: // 反向方波信号
			// 占空比：目前默认为50%
			for (int i = 0; i < 50; i++) {
				tmp[i] = 99;
			}
			for (int i = 50; i < buf.length; i++) {
				tmp[i] = 1;
			}
			break;
		case CommParams.WAVE_LINE_CENTER: // 中间直流为高低直流信号的平均值
			for (int i = 0; i < buf.length; i++) {
				tmp[i] = 50;
			}
			break;
		case CommParams.WAVE_LINE_HIGH: // 直线高信号
			for (int i = 0; i < buf.length; i++) {
				tmp[i] = 1;
			}
			break;
		case CommParams.WAVE_LINE_LOW: // 直线低信号
			for (int i = 0; i < buf.length; i++) {
				tmp[i] = 99;
			}
			break;
		// Falls from 99 at sample 0 to 1 at sample 49 in steps of 2, then rises from 2 at sample
		// 50 to 100 at sample 99, which is held at 99.
		case CommParams.WAVE_TRIANGLE: // 三角波信号
			for (int i = 0; i < 50; i++) {
				short val = (short) (99 - i * 2);
				if (val <= 0)
					val = 1;
				tmp[i] = val;
			}
			for (int i = 50; i < buf.length; i++) {
				short val = (short) ((i - 49) * 2);
				if (val >= 100)
					val = 99;
				tmp[i] = val;
			}
			break;
		// Steps of 4: from 99 down to 3 over samples 0 to 24, flat at row 1 for samples 25 to 49,
		// then 4, 8 and so on until sample 74 reaches 100 and the rest are held at 99.
		case CommParams.WAVE_TRAPEZOIDAL: // 梯形波信号
			for (int i = 0; i < 25; i++) {
				short val = (short) (99 - i * 4);
				if (val <= 0)
					val = 1;
				tmp[i] = val;
			}
			for (int i = 25; i < 50; i++) {
				tmp[i] = 1;
			}
			for (int i = 50; i < buf.length; i++) {
				short val = (short) ((i - 49) * 4);
				if (val >= 100)
					val = 99;
				tmp[i] = val;
			}
			break;
		// Resets the frame to a flat line at row 50, the middle of the grid.
		case CommParams.WAVE_HAND: // 删除波形
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = 50;
			}
			break;
		}
		// Frame n occupies samples n * 100 to n * 100 + 99, so frame index 1, the second frame,
		// starts at sample 100.
		if (selected == 0) {
			if (frame == -1) {
				short totalframe = mDrawnParams.getCh1_totalframe();
				for (int i = 0; i < totalframe; i++) {
					System.arraycopy(tmp, 0, ch1_handwave, i * 100, 100);
				}
			} else {
				System.arraycopy(tmp, 0, ch1_handwave, frame * 100, 100);
			}
		} else {
			if (frame == -1) {
				short totalframe = mDrawnParams.getCh2_totalframe();
				for (int i = 0; i < totalframe; i++) {
					System.arraycopy(tmp, 0, ch2_handwave, i * 100, 100);
				}
			} else {
				System.arraycopy(tmp, 0, ch2_handwave, frame * 100, 100);
			}
		}
	}

	/**
	 * Spinner callbacks also come from programmatic setSelection and setAdapter, so each case
	 * compares with the stored value and returns on a match.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (mDefinedParams == null || mDrawnParams == null || !flag) {// 防止软件初始化各调一次
			return;
		}
		switch (parent.getId()) {
		case R.id.sp_defined_waveform_ch1:
			setSelected((byte) 0);
			// The spinner position is the waveform id, the same numbering the arrow buttons step
			// through.
			short waveID = (short) position;
			if (mDefinedParams.getCh1_waveID() != waveID) {
				mDefinedParams.setCh1_waveID(waveID);
				updateBXT();
				sendDefinedParamsData();
			}
			break;
		case R.id.sp_defined_waveform_ch2:
			setSelected((byte) 1);
			waveID = (short) position;
			if (mDefinedParams.getCh2_waveID() != waveID) {
				mDefinedParams.setCh2_waveID(waveID);
				updateBXT();
				sendDefinedParamsData();
			}
			break;
		case R.id.sp_drawn_totalframe:
			byte selected = mDrawnParams.getSelected();
			short old_totalframe;
			if (selected == 0) {
				old_totalframe = mDrawnParams.getCh1_totalframe();
			} else {
				old_totalframe = mDrawnParams.getCh2_totalframe();
			}
			if (old_totalframe == position + 1) {
				break;
			}
			// Position p means p + 1 frames. After the count changes, the sample and
			// frame-parameter arrays are fetched again from mDrawnParams and the surface is
			// resized; MSG_DRAWN_INIT then rebuilds the edit-frame list for the new count.
			short new_totalframe = (short) (position + 1);
			if (selected == 0) {
				mDrawnParams.setCh1_totalframe(new_totalframe);
				ch1_handwave = mDrawnParams.getCh1_handwave();
				ch1_chparams = mDrawnParams.getCh1_chparams();
				changeSize(sfv_drawn, mDrawnParams.getCh1_totalframe() * zoomW
						* 100, zoomH * 100);
			} else {
				mDrawnParams.setCh2_totalframe(new_totalframe);
				ch2_handwave = mDrawnParams.getCh2_handwave();
				ch2_chparams = mDrawnParams.getCh2_chparams();
				changeSize(sfv_drawn, mDrawnParams.getCh2_totalframe() * zoomW
						* 100, zoomH * 100);
			}
			msg.what = MSG_DRAWN_INIT;
			handler.sendEmptyMessageDelayed(msg.what, 500);
			break;
		case R.id.sp_drawn_editframe:
			// The frame arrays exist only after viewHandDrawn; until then edit-frame and waveform
			// choices are dropped.
			if (ch1_chparams == null || ch2_chparams == null) {
				break;
			}
			selected = mDrawnParams.getSelected();
			short editframe;
			if (selected == 0) {
				editframe = mDrawnParams.getCh1_editframe();
			} else {
				editframe = mDrawnParams.getCh2_editframe();
			}
			// The last entry is all and is stored as -1; another position p selects frame p + 1.
			// Choosing the value already stored does nothing.
			int cnt = sp_drawn_editframe.getAdapter().getCount();
			if (editframe == -1 && position == (cnt - 1)) {
				break;
			}
			if (editframe == position + 1)
				break;
			short new_editframe;
			if (position == (cnt - 1)) {
				new_editframe = -1;
			} else {
				new_editframe = (short) (position + 1);
			}
			if (selected == 0) {
				mDrawnParams.setCh1_editframe(new_editframe);
			} else {
				mDrawnParams.setCh2_editframe(new_editframe);
			}
			viewDrawnCHChange();
			break;
		case R.id.sp_drawn_waveform:
			if (ch1_chparams == null || ch2_chparams == null) {
				break;
			}
			selected = mDrawnParams.getSelected();
			short old_waveID;
			if (selected == 0) {
				editframe = mDrawnParams.getCh1_editframe();
				if (editframe == DrawnParams.EDIT_FRAME_ALL) {
					old_waveID = ch1_chparams[0].getWaveID();
					for (int i = 1; i < ch1_chparams.length; i++) {
						if (old_waveID != ch1_chparams[i].getWaveID())
							old_waveID = CommParams.WAVE_HAND;
					}
				} else {
					old_waveID = ch1_chparams[editframe - 1].getWaveID();
				}
			} else {
				editframe = mDrawnParams.getCh2_editframe();
				if (editframe == DrawnParams.EDIT_FRAME_ALL) {
					old_waveID = ch2_chparams[0].getWaveID();
					for (int i = 1; i < ch2_chparams.length; i++) {
						if (old_waveID != ch2_chparams[i].getWaveID())
							old_waveID = CommParams.WAVE_HAND;
					}
				} else {
					old_waveID = ch2_chparams[editframe - 1].getWaveID();
				}
			}
			// The last entry stands for WAVE_HAND, which also covers frames with mixed ids;
			// picking the entry already shown does nothing.
			cnt = sp_drawn_waveform.getAdapter().getCount();
			if (old_waveID == CommParams.WAVE_HAND) {
				if (position == (cnt - 1)) {
					break;
				}
			} else {
				if (position == old_waveID) {
					break;
				}
			}
			short new_waveID;
			if (position == (cnt - 1)) {
				new_waveID = CommParams.WAVE_HAND;
			} else {
				new_waveID = (short) position;
			}
			// Each affected frame gets the new id and a freshly generated 100-sample shape that
			// replaces whatever was drawn there; the all-frames loop stops at the channel's total.
			if (selected == 0) {
				editframe = mDrawnParams.getCh1_editframe();
				short totalframe = mDrawnParams.getCh1_totalframe();
				if (editframe == DrawnParams.EDIT_FRAME_ALL) {
					for (int i = 0; i < totalframe; i++) {
						ch1_chparams[i].setWaveID(new_waveID);
						updateFrameWaveData(selected, i, new_waveID);
					}
				} else {
					ch1_chparams[editframe - 1].setWaveID(new_waveID);
					// Edit frames count from 1, the sample buffer's frames from 0.
					updateFrameWaveData(selected, editframe - 1, new_waveID);
				}
			} else {
				editframe = mDrawnParams.getCh2_editframe();
				short totalframe = mDrawnParams.getCh2_totalframe();
				if (editframe == DrawnParams.EDIT_FRAME_ALL) {
					for (int i = 0; i < totalframe; i++) {
						ch2_chparams[i].setWaveID(new_waveID);
						updateFrameWaveData(selected, i, new_waveID);
					}
				} else {
					ch2_chparams[editframe - 1].setWaveID(new_waveID);
					updateFrameWaveData(selected, editframe - 1, new_waveID);
				}
			}
			// Only the surface is redrawn; the amplitude and offset controls keep their values.
			showDrawnWave();
			break;
		}
	}

	// 不做处理
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Uses the application context kept in mContext.
	 */
	private void showTip(int id) {
		Toast.makeText(mContext, getResources().getText(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves both parameter sets, stops the poll thread, unbinds and returns to MainActivity. The
	 * frame arrays are passed back and mDrawnParams saved only when the drawing page was loaded in
	 * this instance.
	 */
	private void exit() {
		if (mConnection == null) return;// already unbound and leaving
		mDefinedParams.saveParams();
		if (ch1_chparams != null && ch2_chparams != null) {
			mDrawnParams.setCh1_chparams(ch1_chparams);
			mDrawnParams.setCh2_chparams(ch2_chparams);
			mDrawnParams.saveParams();
		}
		// isRun is volatile, so the poll thread sees this at its next check, within about 500 ms.
		isRun = false;
		unbindService(mConnection);
		mUsbService = null;
		// Null marks the service as unbound, so onDestroy skips its own unbind.
		mConnection = null;
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The back key is consumed and goes through exit so parameters are saved; other keys keep
	 * their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * onServiceConnected stores the service, handles a link that is already up, and starts the
	 * thread that watches the link until isRun is cleared.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
			mUsbService = binder.getService();
			// USB绑定状态
			if (mUsbService.isConnect()) {
				// A link already up at binding goes straight to MSG_USBSTA with showConnInfo
				// false, so the device is started and data pushed without a toast.
				showConnInfo = false;
				usbConn = true;
				handler.sendEmptyMessage(MSG_USBSTA);
			}
			// Polls every 500 ms and posts MSG_USBSTA only when the state flips, so the handler
			// runs once per connect or disconnect. The loop ends when isRun is cleared; any
			// exception, including an interrupted sleep, ends it after printing the trace.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						while (isRun) {
							if (mUsbService.isConnect()) {
								if (!usbConn) {
									usbConn = true;
									showConnInfo = true;
									handler.sendEmptyMessage(MSG_USBSTA);
								}
							} else {
								if (usbConn) {
									usbConn = false;
									handler.sendEmptyMessage(MSG_USBSTA);
								}
							}
							sleep(500);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();// 启动线程，判断USB状态
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * Created while the activity is built, so its messages run on the main thread, where every
	 * view change and USB send after a link change happens.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USBSTA:
				// On connect: update the icon, wait 500 ms, start the device, clear both channels
				// and resend whichever page is shown. On disconnect only the icon and a toast
				// change.
				if (usbConn) {// 连接状态
					if (showConnInfo) {
						showConnInfo = false;
						ToastUtils.showToast(mContext,
								getResources().getString(R.string.msg_usb_connect));
					}
					iv_usbsta.setImageResource(R.drawable.usb_conn0);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					UsbData.startDevices(mUsbService);
					clearData((byte) 0);
					clearData((byte) 1);
					if (mDefinedParams.getView() == DefinedParams.VIEW_USER) {// 自定义
						sendDefinedFreqData((byte) 0);
						sendDefinedParamsData((byte) 0);
						sendDefinedFreqData((byte) 1);
						sendDefinedParamsData((byte) 1);
					} else {
						sendDrawnData();
					}
				} else {
					iv_usbsta.setImageResource(R.drawable.usb_disconn);
					ToastUtils.showToast(mContext,
							getResources().getString(R.string.msg_usb_disconnect));
				}
				break;
			case MSG_SEND:
				// arg1 carries the lower of the two channel results from sendDrawnData; a negative
				// value means one send returned a failure or channel 1 threw.
				if (msg.arg1 < 0) {
					showTip(R.string.msg_send_faild);
				} else {
					showTip(R.string.msg_send_success);
				}
				break;
			case MSG_RESUME:
			case MSG_DRAWN_INIT:
				// The surface is sized for the selected channel's frame count before drawing: 3
				// frames at zoom 6 make it 1800 by 600 pixels.
				if (mDrawnParams.getSelected() == 0) {
					changeSize(sfv_drawn, mDrawnParams.getCh1_totalframe() * zoomW * 100, zoomH * 100);
				} else {
					changeSize(sfv_drawn, mDrawnParams.getCh2_totalframe() * zoomW * 100, zoomH * 100);
				}
				showDrawnWave();
				viewDrawnCHChange();
				break;
			}
		}
	};

	/**
	 * Returning true consumes every event, so after ACTION_DOWN the surface keeps receiving MOVE
	 * and UP.
	 */
	class TouchEvent implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {
			case R.id.sfv_drawn:
				handDrawnTouch(event);
				break;
			}
			return true;
		}
	}

	/**
	 * recreate destroys and rebuilds the activity, so onCreate rereads the preferences, rebinds
	 * the service and recomputes the zoom for the new screen size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		recreate();
	}

	@Override
	protected void onDestroy() {
		// A screen that the system rebuilds or closes, instead of exit, stops its thread and
		// unbinds here. After exit, mConnection is already null.
		if (mConnection != null) {
			isRun = false;
			unbindService(mConnection);
			mUsbService = null;
			mConnection = null;
		}
		super.onDestroy();
	}

	/**
	 * The first resume comes straight after onCreate and is skipped; later ones post MSG_RESUME,
	 * which resizes and redraws the surface 200 ms later.
	 */
	@Override
	protected void onResume() {
		if (flagResume) {
			msg.what = MSG_RESUME;
			handler.sendEmptyMessageDelayed(msg.what, 200);
		} else {
			flagResume = true;
		}
		super.onResume();
	}

	/**
	 * Every resource lookup in this activity goes through the context LanguageUtils returns.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
	}
}
