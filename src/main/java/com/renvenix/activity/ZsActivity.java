/*
 * Shows an editor that draws a clock row and two channel rows of per-frame wave codes on a
 * SurfaceView, and sends the pattern over USB. Taps change a frame's wave code, and horizontal
 * drags scroll when there are at least 30 frames. Seek bars, the frequency field and the rotary
 * amplitude dials write into a ZsParams backed by SharedPreferences, and the flag field keeps
 * programmatic updates from echoing back. Binding to UsbService starts a polling thread that
 * reports connect and disconnect to the main-thread handler, which starts the device and resends
 * data. An intent extra chooses two-channel free mode (-1) or an item mode, which starts from
 * defaults and returns to a different screen.
 */
package com.renvenix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.common.CommParams;
import com.renvenix.common.ItemParams;
import com.renvenix.common.ZsParams;
import com.renvenix.signal.R;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.usb.UsbService.LocalBinder;
import com.renvenix.util.ArrayTools;
import com.renvenix.util.DensityUtil;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.RotateViewAmplitude;
import com.renvenix.util.RotateViewAmplitude.OnTempChangeListener;
import com.renvenix.util.ToastUtils;

public class ZsActivity extends Activity implements OnClickListener{
	/**
	 * Used only to sample one sine period for the CH2-style rows.
	 */
	private final static double PI = 3.14159265358979;
	/**
	 * Message codes for the handler: USB state change, first draw, send result, item first draw
	 * (draw plus send), and redraw after resume.
	 */
	private final static byte MSG_USBSTA = 0;
	private final static byte MSG_INIT = 1;
	private final static byte MSG_SEND = 2;
	private final static byte MSG_ITEM_INIT = 3;
	private final static byte MSG_RESUME = 4;
	/**
	 * Pixel layout: PER_WIDTH is one frame column, PER_HEIGHT one of three stacked rows, START_X
	 * the label column. They are static, so values set in onCreate outlive the instance and are
	 * shared by later ones.
	 */
	private static int PER_WIDTH = 40;
	private static int PER_HEIGHT = 135;
	private static int START_X = 80;
	private RelativeLayout rl_back;
	private Button btn_send,btn_default;
	private EditText et_freq;
	private SeekBar sb_frame,sb_freq;
	private TextView tv_frame,tv_freq;
	private TextView tv_title;
	private RotateViewAmplitude rva_ch1,rva_ch2;
	private SurfaceView sfv_zs;
	private ImageView iv_usbsta;
	private Context mContext;
	private Message msg;
	private Intent intent;
	private ZsParams mParams;
	private SharedPreferences mPreferences;
	private UsbService mUsbService;
	/**
	 * -1 means free two-channel mode; any other value is an item code from the launching intent.
	 */
	private int item_selected;
	/**
	 * Listeners write into mParams only while this is true; it is cleared around every
	 * programmatic setText or setProgress so those calls don't feed back into the params.
	 */
	private boolean flag;
	/**
	 * Volatile because the polling thread reads it while the main thread clears it in exit or
	 * onDestroy.
	 */
	private volatile boolean isRun = true;
	/**
	 * usbConn is the last state the poll saw, so messages go out only on a change; showConnInfo
	 * decides whether the next connect message also shows a toast.
	 */
	private boolean usbConn = false,showConnInfo = false;
	/**
	 * Skips the first onResume, since initView already schedules the first draw.
	 */
	private boolean flagResume = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		 @Override
		 public void onServiceConnected(ComponentName className,IBinder service) {
			 // If the device is already connected at bind time, the handler is told at once,
			 // without the connect toast, so it starts the device and sends the current pattern.
			 LocalBinder binder = (LocalBinder) service;
			 mUsbService = binder.getService();
		     if (mUsbService.isConnect()) {   
		    	 showConnInfo = false;
		    	 usbConn = true;
		    	 handler.sendEmptyMessage(MSG_USBSTA);
		     }
		     // Polls the service every 500 ms and posts MSG_USBSTA only on an edge, so a steady
		     // state sends nothing. The loop ends once isRun is false, and any exception,
		     // including an interrupted sleep, also ends it.
		     Thread thread = new Thread(){
		     	public void run(){
		     		try {
		     			while(isRun){	
				     		if (mUsbService.isConnect()) {
				     			if(!usbConn){
				     				usbConn = true;
				     				// Connects found by the poll, unlike the one at bind time,
				     				// show a toast.
				     				showConnInfo = true;
				     				handler.sendEmptyMessage(MSG_USBSTA);
				     			}
				     		}else{
				     			if(usbConn){
				     				usbConn = false;
				     				handler.sendEmptyMessage(MSG_USBSTA);
				     			}
				     		}	
				     		sleep(500);
		     			}
		     		} catch (Exception e){
		     			e.printStackTrace();
		     		}
		     	}
		     };
		     thread.start();
		} 
		 @Override
		 public void onServiceDisconnected(ComponentName arg0) {		 
		 }
	};

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views; worker threads reach the UI only through these messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_USBSTA:
				// On connect: optional toast, icon update, a 500 ms pause on this thread, then
				// startDevices. Only when that returns true is the pattern for the current mode
				// sent.
				if(usbConn){
					if(showConnInfo){
						showConnInfo = false;
						ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_connect));
					}
					iv_usbsta.setImageResource(R.drawable.usb_conn0);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean ret =  UsbData.startDevices(mUsbService);
					if(ret){
						// Free mode sends both channels; the two known items use their own send
						// path, and any other item code sends nothing.
						if(item_selected == -1){
							sendCH1CH2Data();
						}else{
							if(item_selected == ItemParams.CGQ_AC_ITEM_1){
								sendItemSineData();
							}else if(item_selected == ItemParams.CGQ_PFM_ITEM_4){
								sendItemSquareData();
							}
						}
					}
				}else{
					iv_usbsta.setImageResource(R.drawable.usb_disconn);
					ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_disconnect));
				}
				break;
			// Both codes just redraw; MSG_RESUME repaints a surface that may have been recreated
			// while paused.
			case MSG_INIT:
			case MSG_RESUME:
				updateDraw();
				break;
			case MSG_SEND:
				// arg1 holds 0 or -1 from the boolean senders, or the raw int from sendItemZsData,
				// so any negative result counts as a failure.
				if(msg.arg1 < 0){
					showTip(R.string.msg_send_faild);
				}else{
					showTip(R.string.msg_send_success);
				}
				break;
			// After the first draw in item mode, the item's data is pushed at once if USB is
			// already up.
			case MSG_ITEM_INIT:
				updateDraw();
				if(usbConn && mUsbService != null){
					if(item_selected == ItemParams.CGQ_AC_ITEM_1){
						sendItemSineData();
					}else if(item_selected == ItemParams.CGQ_PFM_ITEM_4){
						sendItemSquareData();
					}
				}
				break;
				default:
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zs);
		mContext = getApplicationContext();
		int w = DensityUtil.getScreenWidth(mContext);
		int h = DensityUtil.getScreenHeight(mContext);
		// Only these exact screen sizes change the layout; any other size keeps whatever the
		// static fields already hold (40 and 135 at first).
		if(w == 1280 && h == 740){
			PER_WIDTH = 40;
			PER_HEIGHT = 135;
		}else if(w == 1920 && h == 1008){
			PER_WIDTH = 60;
			PER_HEIGHT = 180;
		}else if(w == 1920 && h == 1128){
			PER_WIDTH = 60;
			PER_HEIGHT = 210;
		}
		// In item mode the incoming intent, extras included, is kept and reused by exit to return
		// to CgqActivity; in free mode a blank Intent is used to go to MainActivity.
		intent = this.getIntent();
		item_selected = intent.getIntExtra(ItemParams.ITEM_SELECTED, -1);
		if(item_selected == -1){
			intent = new Intent();
		}
		// Order matters: initData needs item_selected, toolsListen and initView need the views
		// from initTools, and binding comes last so the service callback finds the handler and
		// params ready.
		initData();
		initTools();
		toolsListen();
		initView();
		Intent intent = new Intent(this, UsbService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
	}
	private void initData(){
		mPreferences = this.getSharedPreferences(ZsParams.PARAMS_ZS, Context.MODE_PRIVATE);
		mParams = new ZsParams(mPreferences);
		// Item mode always starts from defaults instead of the saved values, and exit never saves
		// them.
		if(item_selected != -1){
			mParams.setDefault();
		}
		flag = false;
	}
	private void initTools(){
		rl_back = (RelativeLayout)findViewById(R.id.rl_zs_back);
		btn_send = (Button)findViewById(R.id.btn_zs_send);
		btn_default = (Button)findViewById(R.id.btn_zs_default);
		et_freq = (EditText)findViewById(R.id.et_zs_freq);
		// The field can't take focus from a touch, so its text changes only through set_value_freq
		// and the watcher below.
		et_freq.setFocusable(false);
		iv_usbsta = (ImageView)findViewById(R.id.iv_zs_usbsta);
		sfv_zs = (SurfaceView)findViewById(R.id.sfv_zs);
		tv_frame = (TextView)findViewById(R.id.tv_zs_frame);
		tv_freq = (TextView)findViewById(R.id.tv_zs_freq);
		tv_title = (TextView)findViewById(R.id.tv_zs_title);
		rva_ch1 = (RotateViewAmplitude)findViewById(R.id.rva_zs_ch1);
		rva_ch2 = (RotateViewAmplitude)findViewById(R.id.rva_zs_ch2);
		sb_frame = (SeekBar)findViewById(R.id.sb_zs_frame);
		sb_freq = (SeekBar)findViewById(R.id.sb_zs_freq);
	}
	private void toolsListen(){
		rl_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_default.setOnClickListener(this);
		sfv_zs.setOnTouchListener(new TouchEvent());
		// Dial changes go straight into the params as shorts; nothing is sent until Send is
		// pressed or a reconnect occurs.
		rva_ch1.setOnTempChangeListener(new OnTempChangeListener() {
			
			@Override
			public void change(int temp) {
				if(mParams != null){
					mParams.setCh1_amplitude((short)temp);
				}
			}
		});
		rva_ch2.setOnTempChangeListener(new OnTempChangeListener() {
			
			@Override
			public void change(int temp) {
				if(mParams != null){
					mParams.setCh2_amplitude((short)temp);
				}
			}
		});
		sb_frame.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				if(mParams != null && flag){
					// Maps slider percent to a frame count with integer arithmetic, so the product
					// is truncated and progress 0 gives 0 frames.
					short value = (short)(ZsParams.MAX_FRAME * arg1 / 100);
					// frameChanged runs before setFrame, so it clears the surface and resets the
					// scroll start before the new count is stored.
					frameChanged(value);
					mParams.setFrame(value);
					tv_frame.setText(String.valueOf(value));
				}
			}
		});
		sb_freq.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				if(mParams != null && flag){
					// Twenty hertz per step, for example progress 50 gives 1000 Hz. set_value_freq
					// writes the text with flag off, so the TextWatcher doesn't push the value
					// back into the slider.
					short value = (short)(20 * arg1);
					mParams.setFreq(value);
					set_value_freq(et_freq, tv_freq, value);
				}
			}
		});
		et_freq.addTextChangedListener(new TextWatcher() {
			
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
				if(mParams != null && flag){
					String str = et_freq.getText().toString().trim();
					// Empty or negative text only moves the slider to 0 and leaves the stored
					// frequency unchanged.
					if(!TextUtils.isEmpty(str) && !(Float.valueOf(str) < 0)){
						short freq_max = 2000;
						short freq_min = 0;
						short freq_val = 2000;
						int freq = Integer.valueOf(str);
						if(freq < freq_min){
							
							setSeekbarProgress(sb_freq, 0);
						}else{
							// Values above 2000 are clamped, and the field text is rewritten. That
							// rewrite runs this watcher again with 2000, which then passes through
							// unchanged.
							if(freq > freq_max){
								freq = freq_max;
								et_freq.setText(String.valueOf(freq));
							}
							mParams.setFreq((short)freq);
							// Inverse of the slider mapping: 1000 Hz gives (1000 - 0) / 2000 * 100
							// = 50. setSeekbarProgress keeps the slider listener from firing back.
							int progress = (int)((float)(freq - freq_min) / (float)freq_val * 100)	;
							setSeekbarProgress(sb_freq, progress);
						}
					}else{
						setSeekbarProgress(sb_freq, 0);
					}
				}
			}
		});
		et_freq.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus changes with an empty field, the field, the stored frequency and the
				// slider are all reset to 0.
				if(mParams != null && flag){
		            String str = et_freq.getText().toString().trim();
		            short freq_min = 0;
					if(TextUtils.isEmpty(str) || Integer.valueOf(str) < freq_min){
						et_freq.setText(String.valueOf(freq_min));
						mParams.setFreq(freq_min);
						setSeekbarProgress(sb_freq, 0);
					}
				}
			}
		});
	}
	/**
	 * Leaves flag true afterwards, whatever it was before the call.
	 */
	private void set_value_freq(EditText et,TextView tv,short freq){
		flag = false;
		et.setText(String.valueOf(freq));
		tv.setText("Hz");
		flag = true;
	}
    /**
     * Same guard as set_value_freq: flag is false during setProgress and true afterwards.
     */
    private void setSeekbarProgress(SeekBar seekBar,int progress){
    	flag = false;
        seekBar.setProgress(progress);
        flag = true;
    }
	@SuppressWarnings("deprecation")
	private void initView(){
		// This Message is only a holder for the what code; sendEmptyMessageDelayed posts its own
		// message, and onResume reuses this object the same way.
		msg = new Message();
		flag = false;
		short frame = mParams.getFrame();
		setSfvSize();
		// Inverse of the frame slider mapping, with integer division.
		int progress = frame * 100 / ZsParams.MAX_FRAME;
		sb_frame.setProgress(progress);
		tv_frame.setText(String.valueOf(frame));
		short freq = mParams.getFreq();
		// Frequency to progress at 20 Hz per step, for example 1000 Hz gives 50.
		sb_freq.setProgress(freq / 20);
		set_value_freq(et_freq, tv_freq, freq);
		if(item_selected != -1){
			String title = "";
			// Row 1 of the split string array holds the AC item titles and row 2 the PFM titles;
			// the column is the item's offset from its group base.
			String[][] array_right = ArrayTools.getTwoDimensionalArray(getResources().getStringArray(R.array.array_cgq_right));
			if(item_selected == ItemParams.CGQ_AC_ITEM_1){
				title = array_right[1][item_selected - ItemParams.CGQ_AC_ITEM];
			}else if(item_selected == ItemParams.CGQ_PFM_ITEM_4){
				title = array_right[2][item_selected - ItemParams.CGQ_PFM_ITEM];
			}
			tv_title.setText(title);
			short ch1_amplitude = mParams.getCh1_amplitude();
			rva_ch1.setCanRotate(true);
			rva_ch1.setTitle(getResources().getString(R.string.str_amplitude_ch1));
			rva_ch1.setColor(getResources().getColor(R.color.CH1));
			// Item mode uses a fixed upper bound of 10000 instead of CommParams.MAX_AMPLITUDE, and
			// hides the CH2 dial because items edit only one channel.
			rva_ch1.setValue(100, 10000, ch1_amplitude, 100);
			
			rva_ch2.setVisibility(View.INVISIBLE);
			msg.what = MSG_ITEM_INIT;
		}else{			
			short ch1_amplitude = mParams.getCh1_amplitude();
			rva_ch1.setCanRotate(true);
			rva_ch1.setTitle(getResources().getString(R.string.str_amplitude_ch1));
			rva_ch1.setColor(getResources().getColor(R.color.CH1));
			rva_ch1.setValue(100, CommParams.MAX_AMPLITUDE, ch1_amplitude, 100);
			
			short ch2_amplitude = mParams.getCh2_amplitude();
			rva_ch2.setCanRotate(true);
			rva_ch2.setTitle(getResources().getString(R.string.str_amplitude_ch2));
			rva_ch2.setColor(getResources().getColor(R.color.CH2));
			rva_ch2.setValue(100, CommParams.MAX_AMPLITUDE, ch2_amplitude, 100);
			msg.what = MSG_INIT;
		}
		// The 500 ms delay gives the surface time to be created; if it still isn't valid,
		// updateDraw simply skips the draw.
		handler.sendEmptyMessageDelayed(msg.what, 500);
		flag = true;
	}
	/**
	 * Each row is repainted through its own partial lockCanvas. Free mode draws clock, square row
	 * and sine row. The AC item draws an empty grid in row 2 and the sine row in CH1 colour. The
	 * PFM item draws an empty grid in row 2 and the square codes in row 3.
	 */
	private void updateDraw(){
		if(!sfv_zs.getHolder().getSurface().isValid()){
			return;
		}
		if(item_selected == -1){
			drawLeft();
			drawCLKWave();
			drawCH1Wave();
			drawCH2Wave(getResources().getColor(R.color.CH2));
		}else{
			drawItemLeft();
			drawCLKWave();
			if(item_selected == ItemParams.CGQ_AC_ITEM_1){
				drawItemCH1Wave();
				drawCH2Wave(getResources().getColor(R.color.CH1));
			}else if(item_selected == ItemParams.CGQ_PFM_ITEM_4){
				drawItemCH1Wave();
				drawPFMItem4Wave();
			}
		}
	}
	
	/**
	 * Clears the whole surface and resets scrolling, then asks for a redraw 200 ms later. It does
	 * nothing if the surface is invalid or can't be locked.
	 */
	private void frameChanged(short frame){
		if(!sfv_zs.getHolder().getSurface().isValid()){
			return;
		}
		Canvas canvas = sfv_zs.getHolder().lockCanvas();
		if(canvas != null){
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}else{
			return;
		}
		mParams.setStartFrame((short)0);
		msg = new Message();
		msg.what = MSG_INIT;
		handler.sendEmptyMessageDelayed(msg.what, 200);
	}
	private void setSfvSize(){
		// For example 40 * 30 + 80 = 1280 px wide for 30 frames, and three rows of 135 give 405 px
		// high. The width grows with the frame count, and only the drag scroll moves through it.
		int width = PER_WIDTH * mParams.getFrame() + START_X;
		int height = PER_HEIGHT * 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = 0;
		params.topMargin = 0;
		sfv_zs.setLayoutParams(params);
	}
	private void drawLeft(){
		// Locks only the label column, so the wave rows keep their pixels.
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(0,0,START_X,PER_HEIGHT * 3));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			int fontsize = 20;
			paint.setTextSize(fontsize);
			paint.setColor(getResources().getColor(R.color.white));
			canvas.drawText("Phase", 5, 90, paint);
			paint.setColor(getResources().getColor(R.color.CH1));
			canvas.drawText("CH1", 5, PER_HEIGHT + 90, paint);
			paint.setColor(getResources().getColor(R.color.CH2));
			canvas.drawText("CH2", 5, 2 * PER_HEIGHT + 90, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	private void drawItemLeft(){
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(0,0,START_X,PER_HEIGHT * 3));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			int fontsize = 20;
			paint.setTextSize(fontsize);
			paint.setColor(getResources().getColor(R.color.white));
			canvas.drawText("Phase", 5, 90, paint);
			paint.setColor(getResources().getColor(R.color.CH1));
			// In item mode the single channel label sits on the third row, where the item waves
			// are drawn.
			canvas.drawText("CH1", 5, 2 * PER_HEIGHT + 90, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	private void drawCLKWave(){
		short frame = mParams.getFrame();
		// Locks the top row from the label column to (frame + 2) * PER_WIDTH.
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(START_X,0,(frame + 2) * PER_WIDTH,PER_HEIGHT));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			paint.setStrokeWidth(1);
			int fontsize = 20;
			paint.setTextSize(fontsize);
			int startFrame = mParams.getStartFrame();
			// Draws one column per frame from startFrame on, placing the first at START_X. For
			// example, with frame 40 and startFrame 10 it draws 30 columns labelled 10 to 39.
			for (int i = 0; i < frame - startFrame; i++) {
				paint.setColor(getResources().getColor(R.color.color_grid));
				int x = START_X + PER_WIDTH * i;
				int y = 0;
				canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
				paint.setColor(getResources().getColor(R.color.white));
				canvas.drawText(String.valueOf(startFrame + i), x + 2, y + 40, paint);
				// Each clock column is high (y + 50) for tw px, drops at tw to low (y + 120), and
				// stays low to the column end.
				int tw = PER_WIDTH / 2 - 2;
				canvas.drawLine(x + 1, y + 50, x + tw, y + 50, paint);
				canvas.drawLine(x + tw, y + 50, x + tw, y + 120, paint);
				canvas.drawLine(x + tw + 1, y + 120, x + PER_WIDTH, y + 120, paint);
			}
			paint.setColor(getResources().getColor(R.color.color_grid));
			int x = START_X + PER_WIDTH * frame;
			int y = 0;
			canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	private void drawCH1Wave(){
		short frame = mParams.getFrame();
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(START_X,PER_HEIGHT,(frame + 2) * PER_WIDTH,PER_HEIGHT * 2));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			paint.setStrokeWidth(1);
			int fontsize = 20;
			paint.setTextSize(fontsize);
			int startFrame = mParams.getStartFrame();
			for (int i = 0; i < frame - startFrame; i++) {
				paint.setColor(getResources().getColor(R.color.color_grid));
				int x = START_X + PER_WIDTH * i;
				int y = PER_HEIGHT;
				canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
				paint.setColor(getResources().getColor(R.color.white));
				canvas.drawText(String.valueOf(startFrame + i), x + 2, y + 40, paint);
				paint.setColor(getResources().getColor(R.color.CH1));
				int tw = PER_WIDTH / 2 - 2;
				// Codes are indexed by absolute frame, so scrolling only changes which ones are
				// shown.
				byte value = mParams.ch1_wave[startFrame + i];
				// Shapes for each code: SQUARE_Z goes high then low at mid-column, SQUARE_F low
				// then high, and the three line codes are flat at high (50), centre (85) or low
				// (120). Any other code leaves the column blank.
				if(value == CommParams.WAVE_SQUARE_Z){
					canvas.drawLine(x + 1, y + 50, x + tw, y + 50, paint);
					canvas.drawLine(x + tw, y + 50, x + tw, y + 120, paint);
					canvas.drawLine(x + tw + 1, y + 120, x + PER_WIDTH, y + 120, paint);
				}else if(value == CommParams.WAVE_SQUARE_F){
					canvas.drawLine(x + 1, y + 120, x + tw, y + 120, paint);
					canvas.drawLine(x + tw, y + 50, x + tw, y + 120, paint);
					canvas.drawLine(x + tw + 1, y + 50, x + PER_WIDTH, y + 50, paint);
				}else if(value == CommParams.WAVE_LINE_HIGH){
					canvas.drawLine(x + 1, y + 50,  x + PER_WIDTH, y + 50, paint);
				}else if(value == CommParams.WAVE_LINE_CENTER){
					canvas.drawLine(x + 1, y + 85,  x + PER_WIDTH, y + 85, paint);
				}else if(value == CommParams.WAVE_LINE_LOW){
					canvas.drawLine(x + 1, y + 120,  x + PER_WIDTH, y + 120, paint);
				}					
			}
			paint.setColor(getResources().getColor(R.color.color_grid));
			int x = START_X + PER_WIDTH * frame;
			int y = PER_HEIGHT;
			canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	/**
	 * Same drawing as drawCH1Wave, but on the third row, where the PFM item shows its CH1 codes.
	 */
	private void drawPFMItem4Wave(){
		short frame = mParams.getFrame();
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(START_X,PER_HEIGHT * 2,(frame + 2) * PER_WIDTH,PER_HEIGHT * 3));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			paint.setStrokeWidth(1);
			int fontsize = 20;
			paint.setTextSize(fontsize);
			int startFrame = mParams.getStartFrame();
			for (int i = 0; i < frame - startFrame; i++) {
				paint.setColor(getResources().getColor(R.color.color_grid));
				int x = START_X + PER_WIDTH * i;
				int y = PER_HEIGHT * 2;
				canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
				paint.setColor(getResources().getColor(R.color.white));
				canvas.drawText(String.valueOf(startFrame + i), x + 2, y + 40, paint);
				paint.setColor(getResources().getColor(R.color.CH1));
				int tw = PER_WIDTH / 2 - 2;
				byte value = mParams.ch1_wave[startFrame + i];
				if(value == CommParams.WAVE_SQUARE_Z){
					canvas.drawLine(x + 1, y + 50, x + tw, y + 50, paint);
					canvas.drawLine(x + tw, y + 50, x + tw, y + 120, paint);
					canvas.drawLine(x + tw + 1, y + 120, x + PER_WIDTH, y + 120, paint);
				}else if(value == CommParams.WAVE_SQUARE_F){
					canvas.drawLine(x + 1, y + 120, x + tw, y + 120, paint);
					canvas.drawLine(x + tw, y + 50, x + tw, y + 120, paint);
					canvas.drawLine(x + tw + 1, y + 50, x + PER_WIDTH, y + 50, paint);
				}else if(value == CommParams.WAVE_LINE_HIGH){
					canvas.drawLine(x + 1, y + 50,  x + PER_WIDTH, y + 50, paint);
				}else if(value == CommParams.WAVE_LINE_CENTER){
					canvas.drawLine(x + 1, y + 85,  x + PER_WIDTH, y + 85, paint);
				}else if(value == CommParams.WAVE_LINE_LOW){
					canvas.drawLine(x + 1, y + 120,  x + PER_WIDTH, y + 120, paint);
				}					
			}
			paint.setColor(getResources().getColor(R.color.color_grid));
			int x = START_X + PER_WIDTH * frame;
			int y = PER_HEIGHT * 2;
			canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	/**
	 * Draws only the grid for the middle row; in item mode that row shows no wave.
	 */
	private void drawItemCH1Wave(){
		short frame = mParams.getFrame();
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(START_X,PER_HEIGHT,(frame + 2) * PER_WIDTH,PER_HEIGHT * 2));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			paint.setStrokeWidth(1);
			int fontsize = 20;
			paint.setTextSize(fontsize);
			int startFrame = mParams.getStartFrame();
			for (int i = 0; i < frame - startFrame; i++) {
				paint.setColor(getResources().getColor(R.color.color_grid));
				int x = START_X + PER_WIDTH * i;
				int y = PER_HEIGHT;
				canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
			}
			paint.setColor(getResources().getColor(R.color.color_grid));
			int x = START_X + PER_WIDTH * frame;
			int y = PER_HEIGHT;
			canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	private void drawCH2Wave(int color){
		short frame = mParams.getFrame();
		Canvas canvas = sfv_zs.getHolder().lockCanvas(new Rect(START_X,PER_HEIGHT * 2,(frame + 2) * PER_WIDTH,PER_HEIGHT * 3));
		if(canvas != null){
			Paint paint = new Paint();
			canvas.drawColor(getResources().getColor(R.color.black));
			paint.setStrokeWidth(1);
			int fontsize = 20;
			paint.setTextSize(fontsize);
			int startFrame = mParams.getStartFrame();
			for (int i = 0; i < frame - startFrame; i++) {
				paint.setColor(getResources().getColor(R.color.color_grid));
				int x = START_X + PER_WIDTH * i;
				int y = PER_HEIGHT * 2;
				canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
				paint.setColor(getResources().getColor(R.color.white));
				canvas.drawText(String.valueOf(startFrame + i), x + 2, y + 40, paint);
				paint.setColor(color);
				// One sine period sampled over the column width and scaled to 0 to PER_WIDTH. With
				// PER_WIDTH 40, j = 10 gives (1 + 1) * 20 = 40 and j = 30 gives 0. Larger values
				// are drawn lower on screen.
				byte[] tmp = new byte[PER_WIDTH];
				for (int j = 0; j < tmp.length; j++) {
					double tempf_data = j;
					double tempf_Datamax = PER_WIDTH;
					tmp[j] = (byte)((Math.sin(2 * PI * (tempf_data / tempf_Datamax)) + 1.0D) * PER_WIDTH / 2D);
				}
				byte value = mParams.ch2_wave[startFrame + i];
				if(value == CommParams.WAVE_SINE_Z){
					// Rotates the samples by half a period: tmp2[10] = tmp[30] = 0, so SINE_Z
					// first rises on screen, while SINE_F follows tmp and first falls.
					byte[] tmp2 = new byte[PER_WIDTH];
					int center = tmp2.length / 2;
					for (int j = 0; j < tmp2.length; j++) {
						if (j < center){
							tmp2[j] = tmp[center + j];
						}else{
							tmp2[j] = tmp[j - center];
						}
					}
					for (int j = 0; j < PER_WIDTH - 1; j++) {
						canvas.drawLine(x + j, y + 50 + tmp2[j],x + j + 1, y + 50 + tmp2[j + 1], paint);
					}
				}else if(value == CommParams.WAVE_SINE_F){
					for (int j = 0; j < PER_WIDTH - 1; j++) {
						canvas.drawLine(x + j, y + 50 + tmp[j],x + j + 1, y + 50 + tmp[j + 1], paint);
					}
				}else if(value == CommParams.WAVE_LINE_CENTER){
					// The centre line uses PER_HEIGHT / 2 rather than the fixed 85 used by the
					// square rows.
					canvas.drawLine(x + 1, y + PER_HEIGHT / 2,  x + PER_WIDTH, y + PER_HEIGHT / 2, paint);
				}	
			}
			paint.setColor(getResources().getColor(R.color.color_grid));
			int x = START_X + PER_WIDTH * frame;
			int y = PER_HEIGHT * 2;
			canvas.drawLine(x, y, x, PER_HEIGHT + y, paint);
			sfv_zs.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	/**
	 * Set once a drag has scrolled; the next ACTION_UP then isn't treated as a tap.
	 */
	boolean hasMove = false;
	private short x_down,y_down;
	private void handZsTouch(MotionEvent event){
		int action = event.getAction();
		switch (action){ 
		case MotionEvent.ACTION_DOWN:
			x_down = (short)event.getX();
			y_down = (short)event.getY();
			hasMove = false;
			break;
		case MotionEvent.ACTION_UP:
			if(!hasMove){
				short x_up = (short)event.getX();
				short y_up = (short)event.getY();
				// A tap counts only to the right of the labels, with the finger no more than one
				// column or row from where it went down.
				if(x_up < START_X || Math.abs(x_up - x_down) > PER_WIDTH|| Math.abs(y_up - y_down) > PER_HEIGHT){
					break;
				}
				short startFrame = mParams.getStartFrame();
				if(item_selected == ItemParams.CGQ_PFM_ITEM_4){
					// In the PFM item the bottom row shows CH1 codes, so taps there edit ch1_wave.
					if(y_up > PER_HEIGHT * 2 && y_up < PER_HEIGHT * 3){
						// Column under the tap plus the scroll start. For example, x_up 170 with
						// START_X 80 and PER_WIDTH 40 gives column 2, then startFrame is added.
						int pos = startFrame + (x_up - START_X) / PER_WIDTH;
						byte[] ch1_wave = mParams.getCh1_wave();
						if(pos >= 0 && pos < ch1_wave.length){
							// WAVE_LINE_LOW wraps to WAVE_SQUARE_Z; any other code is raised by
							// one.
							if(ch1_wave[pos] == CommParams.WAVE_LINE_LOW){
								ch1_wave[pos] = CommParams.WAVE_SQUARE_Z;
							}else{
								ch1_wave[pos] = (byte)(ch1_wave[pos] + 1);
							}
							updateDraw();
							mParams.setCh1_wave(ch1_wave);
						}
						break;
					}
				}else{
					// In every other mode the middle row is the editable CH1 row.
					if(y_up > PER_HEIGHT && y_up < PER_HEIGHT * 2){
						int pos = startFrame + (x_up - START_X) / PER_WIDTH;
						byte[] ch1_wave = mParams.getCh1_wave();
						if(pos >= 0 && pos < ch1_wave.length){
							if(ch1_wave[pos] == CommParams.WAVE_LINE_LOW){
								ch1_wave[pos] = CommParams.WAVE_SQUARE_Z;
							}else{
								ch1_wave[pos] = (byte)(ch1_wave[pos] + 1);
							}
							updateDraw();
							mParams.setCh1_wave(ch1_wave);
						}
						break;
					}
				}

				// Each tap moves the CH2 code through the cycle 0, 1, 4 and then back to 0. Any
				// other value is left unchanged. In item 24 a bottom-row tap is already handled
				// above, so this block never changes CH2 there.
				if(y_up > PER_HEIGHT * 2 && y_up < PER_HEIGHT * 3){
					int pos = startFrame + (x_up - START_X) / PER_WIDTH;
					byte[] ch2_wave = mParams.getCh2_wave();
					if(pos >= 0 && pos < ch2_wave.length){
						if(ch2_wave[pos] == CommParams.WAVE_SINE_Z){
							ch2_wave[pos] = CommParams.WAVE_SINE_F;
						}else if(ch2_wave[pos] == CommParams.WAVE_SINE_F){
							ch2_wave[pos] = CommParams.WAVE_LINE_CENTER;
						}else if(ch2_wave[pos] == CommParams.WAVE_LINE_CENTER){
							ch2_wave[pos] = CommParams.WAVE_SINE_Z;
						}
						updateDraw();
						mParams.setCh2_wave(ch2_wave);
					}
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			short x_move = (short)event.getX();
			short y_move = (short)event.getY();
			short frame = mParams.getFrame();
			// Scrolling needs at least 30 frames and a drag wider than one column. Whole columns
			// are counted: dragging left 130 px at 40 px per column moves the start 3 frames
			// forward.
			if(frame >= 30 && Math.abs(x_move - x_down) > PER_WIDTH){
				hasMove = true;
				short startFrame = mParams.getStartFrame();
				short moveFrame = (short)(Math.abs(x_move - x_down) / PER_WIDTH);
				short newStartFrame;
				if(x_down > x_move){
					newStartFrame = (short) (startFrame + moveFrame);
				}else{
					newStartFrame = (short) (startFrame - moveFrame);
				}
				// Clamped to 0 through frame - 30, so 30 columns always stay on screen.
				if(newStartFrame > (frame - 30)){
					newStartFrame = (short) (frame - 30);
				}
				if(newStartFrame < 0){
					newStartFrame = 0;
				}
				// The anchor moves only when the start changes, so movements smaller than a column
				// add up until they pass one.
				if(newStartFrame != startFrame){
					mParams.setStartFrame(newStartFrame);
					updateDraw();
					x_down = x_move;
					y_down = y_move;
				}
			}
			break;
			default:
				break;
		}
	}
	private void showTip(int id){
		Toast.makeText(mContext, getResources().getText(id), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Each sender shows a blocking progress dialog on the main thread, sends on a worker thread,
	 * posts MSG_SEND with the result, and dismisses the dialog in finally. Nothing happens while
	 * disconnected.
	 */
	private void sendCH1Data(){
		if(usbConn && mUsbService != null){
			final ProgressDialog dialog = ProgressDialog.show(ZsActivity.this,getString(R.string.msg_wait),
					getString(R.string.msg_send_data), true);
			Thread thread = new Thread(){
				public void run() {
					try {
						boolean ret = UsbData.sendZsData(mUsbService,mParams,UsbData.CH1);
						handler.obtainMessage(MSG_SEND, ret ? 0 : -1, 0).sendToTarget();
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
						handler.obtainMessage(MSG_SEND, -1, 0).sendToTarget();
					}finally{
						dialog.dismiss();
					}
				};
			};
			thread.start();
		}
	}
	private void sendCH2Data(){
		if(usbConn && mUsbService != null){
			final ProgressDialog dialog = ProgressDialog.show(ZsActivity.this,getString(R.string.msg_wait),
					getString(R.string.msg_send_data), true);
			Thread thread = new Thread(){
				public void run() {
					try {
						boolean ret = UsbData.sendZsData(mUsbService,mParams,UsbData.CH2);
						handler.obtainMessage(MSG_SEND, ret ? 0 : -1, 0).sendToTarget();
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
						handler.obtainMessage(MSG_SEND, -1, 0).sendToTarget();
					}finally{
						dialog.dismiss();
					}
				};
			};
			thread.start();
		}
	}
	private void sendCH1CH2Data(){
		if(usbConn && mUsbService != null){
			final ProgressDialog dialog = ProgressDialog.show(ZsActivity.this,getString(R.string.msg_wait),
					getString(R.string.msg_send_data), true);
			Thread thread = new Thread(){
				public void run() {
					try {
						// CH2 is sent only if CH1 succeeded, and one result is reported for both.
						boolean ret = UsbData.sendZsData(mUsbService,mParams,UsbData.CH1);
						if(ret){
							ret = UsbData.sendZsData(mUsbService,mParams,UsbData.CH2);
						}
						handler.obtainMessage(MSG_SEND, ret ? 0 : -1, 0).sendToTarget();
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
						handler.obtainMessage(MSG_SEND, -1, 0).sendToTarget();
					}finally{
						dialog.dismiss();
					}
				};
			};
			thread.start();
		}
	}
	private void sendItemSineData(){
		if(usbConn && mUsbService != null){
			final ProgressDialog dialog = ProgressDialog.show(ZsActivity.this,getString(R.string.msg_wait),
					getString(R.string.msg_send_data), true);
			Thread thread = new Thread(){
				public void run() {
					try {
						// The int result goes straight into arg1; the handler treats any negative
						// value as failure.
						int ret = UsbData.sendItemZsData(mUsbService,mParams);
						handler.obtainMessage(MSG_SEND, ret, 0).sendToTarget();
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
						handler.obtainMessage(MSG_SEND, -1, 0).sendToTarget();
					}finally{
						dialog.dismiss();
					}
				};
			};
			thread.start();
		}
	}
	private void sendItemSquareData(){
		// The square item sends CH1 data only.
		sendCH1Data();
	}
	/**
	 * Stops the poll loop, unbinds and drops the service before leaving. Only free mode saves
	 * params. Clearing mConnection makes later calls here and in onDestroy do nothing.
	 */
	private void exit(){
		if (mConnection == null) return;// already unbound and leaving
		isRun = false;
		unbindService(mConnection);
		mUsbService = null;
		mConnection = null;
		if(item_selected == -1){
			mParams.saveParams();
			intent.setClass(ZsActivity.this, MainActivity.class);
		}else{
			intent.setClass(ZsActivity.this, CgqActivity.class);
		}
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
		case R.id.rl_zs_back:
			exit();
			break;
		case R.id.btn_zs_default:
			// Resets the params, then initView resets the controls and schedules a redraw.
			mParams.setDefault();
			initView();
			// In item mode initView's MSG_ITEM_INIT sends the item's data.
			if(item_selected == -1){
				sendCH1CH2Data();
			}
			break;
		case R.id.btn_zs_send:
			// Sends the pattern for the current mode; item codes other than the two known ones
			// send nothing.
			if(item_selected == -1){
				sendCH1CH2Data();
			}else{
				if(item_selected == ItemParams.CGQ_AC_ITEM_1){
					sendItemSineData();
				}else if(item_selected == ItemParams.CGQ_PFM_ITEM_4){
					sendItemSquareData();
				}
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back goes through exit, so it saves and navigates the same way as the back area.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the screen; onDestroy unbinds this instance and the new one binds again and
		// re-derives the layout.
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
	
	@Override
	protected void onResume() {
		// Later resumes repaint after 200 ms, because the surface may have been recreated while
		// paused.
		if(flagResume){
			msg.what = MSG_RESUME;
			handler.sendEmptyMessageDelayed(msg.what, 200);
		}else{
			flagResume = true;
		}
		super.onResume();
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so resources load in the language LanguageUtils selects.
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
	}
	
	/**
	 * Returns true for every event so the surface keeps getting the MOVE and UP events that
	 * handZsTouch needs after DOWN.
	 */
	class TouchEvent implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()){		

			case R.id.sfv_zs:
				handZsTouch(event);
				break;
				default:

					break;
					
					
			}
			return true;
		}
	}
}
