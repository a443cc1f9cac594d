/*
 * Shows live readings from a USB measuring device as four drawn seven-segment digits, with a mode
 * label, decimal point, minus sign and unit. The mode can be DC or AC voltage, continuity,
 * capacitance, resistance or diode, judging by the units drawn. A bound UsbService supplies the
 * link. A monitor thread watches the connection, and a polling thread sends the mode command when
 * asked, requests a 14-byte frame, copies it into recvData and redraws the SurfaceView. The shared
 * flags isRun, usbConn, status and hasChanged tie the main thread, the handler and both threads
 * together. The chosen mode persists in shared preferences between visits.
 */
package com.renvenix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.signal.R;
import com.renvenix.usb.UsbComm;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.ToastUtils;

public class WybActivity extends Activity implements View.OnClickListener
{
	/**
	 * Message codes for handler; MSG_RUN starts the entry animation and polling, MSG_USBSTA reacts
	 * to a connection change, MSG_RESUME redraws the last frame.
	 */
	private static final byte MSG_RUN = 0x00;
	private static final byte MSG_USBSTA = 0x01;
	private static final byte MSG_RESUME = 0x04;
	
	/**
	 * Mode codes; they are stored in preferences as ints, so changing a value changes which mode a
	 * saved setting restores. No mode uses 0x02.
	 */
	private static final byte CHOOSED_DCV = 0x00;
	private static final byte CHOOSED_ACV = 0x01;
	private static final byte CHOOSED_CONT = 0x03;
	private static final byte CHOOSED_CAP = 0x04;
	private static final byte CHOOSED_R = 0x05;
	private static final byte CHOOSED_DIODE = 0x06;
	
	/**
	 * Length of the frame copied out of each reply; handleData reads its bytes 1 to 12.
	 */
	private static final int DATA_SIZE = 14;
	
	private Context mContext;
	/**
	 * Cleared by exit and onDestroy; both background loops test it each pass and end when it is
	 * false.
	 */
	private volatile boolean isRun = true;
	/**
	 * Written by the monitor thread and read by the handler and polling thread; it only flips when
	 * the service's connection state changes.
	 */
	private boolean usbConn = false;
	/**
	 * Set only when a connection appears after binding, so the connect toast is shown for a
	 * reconnect but not for a device already attached at start.
	 */
	private boolean showConnInfo = false;
	private UsbService mUsbService;
	/**
	 * Lets onResume skip its first call, since the first drawing comes from MSG_RUN.
	 */
	private boolean flagResume = false;
	
	/**
	 * Set on the main thread and consumed by the polling thread, which clears it before resending
	 * the mode command, so a click during a send is not lost.
	 */
	private volatile boolean hasChanged;
	
	/**
	 * Stays null until the first reply, which makes handleData draw its placeholder instead of a
	 * reading.
	 */
	private byte[] recvData = null;
	
	private Intent intent;
	/**
	 * Current mode, one of the CHOOSED_ codes; it picks the title, highlighted button, command
	 * address, label and unit.
	 */
	private byte choosed;
	private SharedPreferences mPreferences;
	public static final String CONFIG_WYB = "CONFIG_WYB";
	
	/**
	 * Toggled by the status area; when false the polling thread stops asking for data and only
	 * sleeps.
	 */
	private boolean status;
	
	private RelativeLayout rl_back;
	private RelativeLayout rl_sta;
	private RelativeLayout rl_range;
	private ImageView iv_usbsta;
	private TextView tv_title;
	private TextView tv_sta;
	private SurfaceView sfv_wyb;
	private Button btn_DCV;
	private Button btn_ACV;
	private Button btn_CONT;
	private Button btn_CAP;
	private Button btn_R;
	private Button btn_DIODE;
	
	private Canvas mCanvas;
	private Paint mPaint;
	private Bitmap bmp_cont;
	private Bitmap bmp_diode;
		
	private Handler handler;
	private Message msg;
	
	private Thread thread_wyb = null;
	
	/**
	 * Placeholder origin; entryAnimation and the null branch of handleData recompute it from the
	 * surface size, and the frame branch reuses whatever was computed last.
	 */
	private int xPos = 600, yPos = 400;
	
	/**
	 * Opaque ARGB colours; unlit segments are drawn in WYB_BKG so a segment lit in an earlier
	 * frame is painted over.
	 */
	public static final int WYB_BASE = 0xFF0289D1;
	public static final int WYB_BKG = 0xFF000000;
	
	public WybActivity(){
		// Created in the constructor on the main thread, so the handler runs its messages on the
		// main looper and may touch views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_RUN:
					// The animation blocks this thread for about one second, five frames at 200 ms
					// each, before polling starts.
					entryAnimation();
					isRun = true;
					// MSG_RUN can arrive twice, from initView and from onServiceConnected;
					// th_handle starts the thread only on the first.
					th_handle();
					break;
				case MSG_USBSTA:
					if (usbConn) {
						if (showConnInfo) {
							showConnInfo = false;
							ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_connect));
						}
						iv_usbsta.setImageResource(R.drawable.usb_conn0);
						
						// Waits half a second on the main thread after a reconnect before
						// restarting the device.
						try {
	                        Thread.sleep(500);
                        } catch (InterruptedException e) {
	                        e.printStackTrace();
                        }
						
						UsbData.startDevices(mUsbService);
						// A restarted device gets the current mode command again on the next
						// polling pass.
						hasChanged = true;
					}
					else {
						iv_usbsta.setImageResource(R.drawable.usb_disconn);
						ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_disconnect));
					}
					break;
				case MSG_RESUME:
					handleData();
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wyb);
		
		intent = new Intent();
		mContext = getApplicationContext();
		
		// Views are looked up first, then data is loaded so choosed is known before initView sets
		// the title and buttons from it.
		initTools();
		
		initData();
		
		initView();
		
		toolsListen();
		// Binding last means onServiceConnected can run only after every view it touches exists.
		bindService(new Intent(WybActivity.this, UsbService.class), mConnection, BIND_AUTO_CREATE); // 建立服务绑定
	}
	
	private void delayMS(long t){
		try {
	        Thread.sleep(t);
        } catch (InterruptedException e) {
	        e.printStackTrace();
        }
	}
	
	private void initTools(){
		rl_back = (RelativeLayout) findViewById(R.id.rl_wyb_back);
		rl_sta = (RelativeLayout)findViewById(R.id.rl_wyb_sta);
		rl_range = (RelativeLayout)findViewById(R.id.rl_wyb_range);
		iv_usbsta = (ImageView) findViewById(R.id.iv_wyb_usbsta);
		tv_title = (TextView) findViewById(R.id.tv_wyb_title);
		tv_sta = (TextView) findViewById(R.id.tv_wyb_sta);
		sfv_wyb = (SurfaceView) findViewById(R.id.sfv_wyb);
		btn_DCV = (Button) findViewById(R.id.btn_wyb_dcv);
		btn_ACV = (Button) findViewById(R.id.btn_wyb_acv);
		btn_CONT = (Button) findViewById(R.id.btn_wyb_cont);
		btn_CAP = (Button) findViewById(R.id.btn_wyb_cap);
		btn_R = (Button) findViewById(R.id.btn_wyb_r);
		btn_DIODE = (Button) findViewById(R.id.btn_wyb_diode);
	}
	
	private void toolsListen(){
		rl_back.setOnClickListener(this);
		rl_sta.setOnClickListener(this);
		rl_range.setOnClickListener(this);
		btn_DCV.setOnClickListener(this);
		btn_ACV.setOnClickListener(this);
		btn_CONT.setOnClickListener(this);
		btn_CAP.setOnClickListener(this);
		btn_R.setOnClickListener(this);
		btn_DIODE.setOnClickListener(this);
	}
	
	private void initData(){
		hasChanged = true;
		status = true;
				
		mPaint = new Paint();
		// A SOLID blur keeps the stroke and adds a soft edge of radius 2 around each segment and
		// text.
		BlurMaskFilter maskFilter = new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.SOLID);
		mPaint.setMaskFilter(maskFilter);
		
		// 获取变量设置
		getConfig();
	}
	
	private void initView(){
		setTitle();
		// 0xFF matches no mode code, so nothing is reset and only the saved mode's button is
		// highlighted.
		setBtnBkg((byte) 0xFF, choosed);
		refreshSta();
		
		msg = new Message();
		msg.what = MSG_RUN;
		// Delayed 200 ms so the SurfaceView has had time to create its surface; entryAnimation
		// draws nothing while the surface is invalid.
		handler.sendMessageDelayed(msg, 200);
		
		Resources res = getResources();
		bmp_cont = BitmapFactory.decodeResource(res, R.drawable.img_cont);
		bmp_diode = BitmapFactory.decodeResource(res, R.drawable.img_diode);
	}
	
	private void setCurrentSelected(){
		// Runs on the polling thread; it sends the command for the current mode to its own address
		// with a zero argument.
		if (usbConn && mUsbService != null){
			int ret, cnt = 5;
			switch (choosed) {
			case CHOOSED_DCV:
				// Up to five sends; the first with a positive result reads one reply with a 100 ms
				// timeout and stops the loop. If all five fail, nothing is read and hasChanged is
				// already cleared.
				for (int i = 0; i < cnt; i++) {
					ret = mUsbService.sendToPoint(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_DC, (byte) 0x00, null));
					if (ret > 0) {
						mUsbService.receiveFromPoint(100);
						break;
					}
				}
				break;
			case CHOOSED_ACV:
				for (int i = 0; i < cnt; i++) {
					ret = mUsbService.sendToPoint(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_AC, (byte) 0x00, null));
					if (ret > 0) {
						mUsbService.receiveFromPoint(100);
						break;
					}
				}
				break;
			case CHOOSED_CONT:
				for (int i = 0; i < cnt; i++) {
					ret = mUsbService.sendToPoint(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_ONOFF, (byte) 0x00, null));
					if (ret > 0) {
						mUsbService.receiveFromPoint(100);
						break;
					}
				}
				break;
			case CHOOSED_CAP:
				for (int i = 0; i < cnt; i++) {
					ret = mUsbService.sendToPoint(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_CAP, (byte) 0x00, null));
					if (ret > 0) {
						mUsbService.receiveFromPoint(100);
						break;
					}
				}
				break;
			case CHOOSED_R:
				for (int i = 0; i < cnt; i++) {
					ret = mUsbService.sendToPoint(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_R, (byte) 0x00, null));
					if (ret > 0) {
						mUsbService.receiveFromPoint(100);
						break;
					}
				}
				break;
			case CHOOSED_DIODE:
				for (int i = 0; i < cnt; i++) {
					ret = mUsbService.sendToPoint(UsbComm.writeCmdPacket(UsbComm.ADDR_WYB_DIODE, (byte) 0x00, null));
					if (ret > 0) {
						mUsbService.receiveFromPoint(100);
						break;
					}
				}
				break;
	
			default:
				break;
			}
		}
	}
	
	private void setTitle(){
		// choosed must be one of the six mode codes, otherwise textID stays 0 and no string
		// resource is found.
		int textID = 0;
		if (choosed == CHOOSED_DCV) {
			textID = R.string.wyb_DCV;
		}
		else if (choosed == CHOOSED_ACV) {
			textID = R.string.wyb_ACV;
		}
		else if (choosed == CHOOSED_CONT) {
			textID = R.string.wyb_CONT;
		}
		else if (choosed == CHOOSED_CAP) {
			textID = R.string.wyb_CAP;
		}
		else if (choosed == CHOOSED_R) {
			textID = R.string.wyb_R;
		}
		else if (choosed == CHOOSED_DIODE) {
			textID = R.string.wyb_DIODE;
		}
		
		tv_title.setText(getResources().getString(textID));
	}
	
	/**
	 * Restores the old mode's button to its _0 background, then gives the new mode's button its _1
	 * background; an unknown code on either side is skipped.
	 */
	private void setBtnBkg(byte oldChoosed, byte newChoosed){
		if (oldChoosed == CHOOSED_DCV) {
			btn_DCV.setBackgroundResource(R.drawable.wyb_dcv_0);
		}
		else if (oldChoosed == CHOOSED_ACV) {
			btn_ACV.setBackgroundResource(R.drawable.wyb_acv_0);
		}
		else if (oldChoosed == CHOOSED_CONT) {
			btn_CONT.setBackgroundResource(R.drawable.wyb_cont_0);
		}
		else if (oldChoosed == CHOOSED_CAP) {
			btn_CAP.setBackgroundResource(R.drawable.wyb_cap_0);
		}
		else if (oldChoosed == CHOOSED_R) {
			btn_R.setBackgroundResource(R.drawable.wyb_r_0);
		}
		else if (oldChoosed == CHOOSED_DIODE) {
			btn_DIODE.setBackgroundResource(R.drawable.wyb_diode_0);
		}
		
		if (newChoosed == CHOOSED_DCV) {
			btn_DCV.setBackgroundResource(R.drawable.wyb_dcv_1);
		}
		else if (newChoosed == CHOOSED_ACV) {
			btn_ACV.setBackgroundResource(R.drawable.wyb_acv_1);
		}
		else if (newChoosed == CHOOSED_CONT) {
			btn_CONT.setBackgroundResource(R.drawable.wyb_cont_1);
		}
		else if (newChoosed == CHOOSED_CAP) {
			btn_CAP.setBackgroundResource(R.drawable.wyb_cap_1);
		}
		else if (newChoosed == CHOOSED_R) {
			btn_R.setBackgroundResource(R.drawable.wyb_r_1);
		}
		else if (newChoosed == CHOOSED_DIODE) {
			btn_DIODE.setBackgroundResource(R.drawable.wyb_diode_1);
		}
	}
	
	private void refreshSta(){
		if (status) {
			tv_sta.setText("RUN");
		}
		else {
			tv_sta.setText("STOP");
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_wyb_back:
			exit();
			break;
		case R.id.rl_wyb_sta:
			// Only the flag and the label change here; the polling thread picks up the new state
			// on its next pass.
			if (status) {
				status = false;
			}
			else {
				status = true;
			}
			refreshSta();
			break;
		case R.id.btn_wyb_dcv:
			// Each mode button acts only when it changes the mode: swap highlights before choosed
			// is overwritten, since setBtnBkg needs the old value, then retitle and flag the
			// command to be resent.
			if (choosed != CHOOSED_DCV) {
				setBtnBkg(choosed, CHOOSED_DCV);
				choosed = CHOOSED_DCV;
				setTitle();
				hasChanged = true;
			}
			break;
		case R.id.btn_wyb_acv:
			if (choosed != CHOOSED_ACV) {
				setBtnBkg(choosed, CHOOSED_ACV);
				choosed = CHOOSED_ACV;
				setTitle();
				hasChanged = true;
			}
			break;
		case R.id.btn_wyb_cont:
			if (choosed != CHOOSED_CONT) {
				setBtnBkg(choosed, CHOOSED_CONT);
				choosed = CHOOSED_CONT;
				setTitle();
				hasChanged = true;
			}
			break;
		case R.id.btn_wyb_cap:
			if (choosed != CHOOSED_CAP) {
				setBtnBkg(choosed, CHOOSED_CAP);
				choosed = CHOOSED_CAP;
				setTitle();
				hasChanged = true;
			}
			break;
		case R.id.btn_wyb_r:
			if (choosed != CHOOSED_R) {
				setBtnBkg(choosed, CHOOSED_R);
				choosed = CHOOSED_R;
				setTitle();
				hasChanged = true;
			}
			break;
		case R.id.btn_wyb_diode:
			if (choosed != CHOOSED_DIODE) {
				setBtnBkg(choosed, CHOOSED_DIODE);
				choosed = CHOOSED_DIODE;
				setTitle();
				hasChanged = true;
			}
			break;
		default:
			break;
		}
	}
	
	private void getConfig(){
		mPreferences = getSharedPreferences(CONFIG_WYB, MODE_PRIVATE);
		// A missing key gives DC voltage; the stored int is narrowed back to a byte.
		choosed = (byte) mPreferences.getInt("choosed", CHOOSED_DCV);
	}
	
	private void setConfig(){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("choosed", choosed);
		// commit writes synchronously, so the mode is saved before exit opens the next screen.
		editor.commit();
	}
	
	private void entryAnimation(){
		// Placeholder digits are drawn one position per frame, then all four together in the fifth
		// frame.
		if (sfv_wyb.getHolder().getSurface().isValid()) {
			int w = sfv_wyb.getWidth();
			int h = sfv_wyb.getHeight();
			// For a 1280 by 720 surface this gives xPos = 640 - 340 = 300 and yPos = 440, so the
			// first digit's top-left corner lands at 400, 290.
			xPos = w / 2 - 260 - 80;
			yPos = h / 2 + 80;
			for (int i = 0; i < 5; i++) {
				mCanvas = sfv_wyb.getHolder().lockCanvas();
				// lockCanvas can return null, and the whole animation then stops.
				if (mCanvas == null) {
					return;
				}
				
				mCanvas.drawColor(WYB_BKG);
				
				mPaint.setColor(WYB_BASE);
				mPaint.setStrokeWidth(10.0f);
				
				if (i == 0) {
					// 0x7D sets every segment bit but 0x02, so display_mun lights all segments
					// except the middle bar.
					display_mun(xPos + 100, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				}
				else if (i == 1) {
					display_mun(xPos + 230, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				}
				else if (i == 2) {
					display_mun(xPos + 360, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				}
				else if (i == 3) {
					display_mun(xPos + 490, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				}
				else if (i == 4) {
					display_mun(xPos + 100, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
					display_mun(xPos + 230, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
					display_mun(xPos + 360, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
					display_mun(xPos + 490, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				}

				sfv_wyb.getHolder().unlockCanvasAndPost(mCanvas);
				
				delayMS(200);
			}
		}
	}
	
	/**
	 * Draws one digit as seven 80-pixel strokes in a box 80 wide and 160 tall with its top-left
	 * corner at x, y. Each bit of data drives one segment, bits 0x01 to 0x40, and bit 0x80 is
	 * ignored.
	 */
	public void display_mun(int x, int y, byte data, Canvas canvas, Paint paint)
	{
		// Each bit draws its segment in WYB_BASE when set and in WYB_BKG when clear. The 0x40 bit
		// is the lower left stroke, 0x20 upper left, 0x10 top, 0x08 bottom, 0x04 lower right, 0x02
		// middle and 0x01 upper right.
		if ((data & 0x40) == 0x40) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x, y + 80, x, y + 80 + 80, paint); // 6
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x, y + 80, x, y + 80 + 80, paint);
		}

		if ((data & 0x20) == 0x20) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x, y, x, y + 80, paint); // 5
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x, y, x, y + 80, paint);
		}
		
		if ((data & 0x10) == 0x10) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x, y, x + 80, y, paint); // 4
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x, y, x + 80, y, paint);
		}
		
		if ((data & 0x08) == 0x08) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x, y + 160, x + 80, y + 160, paint); // 3
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x, y + 160, x + 80, y + 160, paint);
		}
		
		if ((data & 0x04) == 0x04) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x + 80, y + 80, x + 80, y + 80 + 80, paint); // 2
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x + 80, y + 80, x + 80, y + 80 + 80, paint);
		}
		
		if ((data & 0x02) == 0x02) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x, y + 80, x + 80, y + 80, paint); // 1
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x, y + 80, x + 80, y + 80, paint);
		}
		
		if ((data & 0x01) == 0x01) {
			paint.setColor(WYB_BASE);
			canvas.drawLine(x + 80, y, x + 80, y + 80, paint); // 0
		}
		else {
			paint.setColor(WYB_BKG);
			canvas.drawLine(x + 80, y, x + 80, y + 80, paint);
		}
	}
	
	/**
	 * Draws the latest 14-byte frame, or four zeros if no frame has arrived yet. Frames of any
	 * other length are ignored. It is called both from the polling thread and from the main thread
	 * on resume, so it holds the lock that the polling thread fills the frame under.
	 */
	private synchronized void handleData()
	{
		if (recvData == null) {
			if (sfv_wyb.getHolder().getSurface().isValid()) {
				int w = sfv_wyb.getWidth();
				int h = sfv_wyb.getHeight();
				xPos = w / 2 - 260 - 80;
				yPos = h / 2 + 80;
				
				mCanvas = sfv_wyb.getHolder().lockCanvas();
				if (mCanvas == null) {
					return;
				}
				
				mCanvas.drawColor(WYB_BKG);
				
				mPaint.setColor(WYB_BASE);
				mPaint.setStrokeWidth(10.0f);
				
				display_mun(xPos + 100, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				display_mun(xPos + 230, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				display_mun(xPos + 360, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				display_mun(xPos + 490, yPos - 150, (byte) 0x7D, mCanvas, mPaint);
				
				sfv_wyb.getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
		else {
			// The frame path does not recompute xPos and yPos; it relies on the values left by the
			// animation or the placeholder.
			if (recvData.length == DATA_SIZE) {
				mCanvas = sfv_wyb.getHolder().lockCanvas();
				if (mCanvas == null) {
					return;
				}
				
				mCanvas.drawColor(WYB_BKG);
				
				mPaint.setColor(WYB_BASE);
				mPaint.setStrokeWidth(10.0f);
				mPaint.setTextSize(40.0f);
				
				// Capacitance and resistance draw no label here; continuity and diode draw an icon
				// to the right of the digits instead.
				if (choosed == CHOOSED_DCV) {
					mCanvas.drawText("DC", xPos + 6, yPos - 130, mPaint);
				}
				else if (choosed == CHOOSED_ACV) {
					mCanvas.drawText("AC", xPos + 6, yPos - 130, mPaint);
				}
				else if (choosed == CHOOSED_CONT) {
					mCanvas.drawBitmap(bmp_cont, xPos + 630, yPos - 180, null);
				}
				else if (choosed == CHOOSED_DIODE) {
					mCanvas.drawBitmap(bmp_diode, xPos + 630, yPos - 180, null);
				}
				
				// Bit 0x08 of bytes 3, 5 and 7 is not used for segments; it places a 12-pixel
				// square in the gap after the first, second or third digit. Only the first set bit
				// is drawn.
				if ((recvData[3] & 0x08) == 0x08) { // .符号
					mCanvas.drawRect(xPos + 205, yPos - 12, xPos + 217, yPos, mPaint);
				}
				else if ((recvData[5] & 0x08) == 0x08) { // .符号
					mCanvas.drawRect(xPos + 335, yPos - 12, xPos + 347, yPos, mPaint);
				}
				else if ((recvData[7] & 0x08) == 0x08) { // .符号
					mCanvas.drawRect(xPos + 465, yPos - 12, xPos + 477, yPos, mPaint);
				}
				
				// The unit stays empty when its base-unit bit is clear, so drawText then draws
				// nothing.
				String unit = "";
				if (choosed == CHOOSED_DCV || choosed == CHOOSED_ACV || choosed == CHOOSED_DIODE) { // V | mV
					if ((recvData[12] & 0x04) == 0x04) { // V
						if ((recvData[10] & 0x08) == 0x08) {// m
							unit = "mV";
						}
						else {
							unit = "V";
						}
					}
				}
				else if (choosed == CHOOSED_CAP) { // nF | uF
					if ((recvData[11] & 0x08) == 0x08) { // F
						if ((recvData[9] & 0x08) == 0x08) {// u
							unit = "uF";
						}
						else if ((recvData[9] & 0x04) == 0x04) {// n
							unit = "nF";
						}
					}
				}
				else if (choosed == CHOOSED_R || choosed == CHOOSED_CONT) { // &Omega;k | &Omega; | &Omega;M
					// Bit 0x04 of byte 11 marks ohms; a k prefix is tested before M, so if both
					// bits were set the unit would be kΩ.
					if ((recvData[11] & 0x04) == 0x04) { // &Omega;
						if ((recvData[9] & 0x02) == 0x02) {// k
							unit = "k\u03a9";
						}
						else if ((recvData[10] & 0x02) == 0x02) {// M
							unit = "M\u03a9";
						}
						else {
							unit = "\u03a9";
						}
					}
				}
				
				mCanvas.drawText(unit, xPos + 640, yPos + 20, mPaint);
				
				if ((recvData[1] & 0x08) == 0x08) { // 负号
					mCanvas.drawText("-", xPos - 5, yPos, mPaint);
				}
				
				// Each digit takes three bits from an odd byte and four from the next. For bytes 1
				// and 2 of 0x0D and 0x07: (0x05 << 4) | 0x07 = 0x57, which lights every segment
				// but the upper left and bottom, and the 0x08 left in byte 1 draws the minus sign.
				byte seg1 = (byte) (((recvData[1] & 0x07) << 4) | (recvData[2] & 0x0F));
				byte seg2 = (byte) (((recvData[3] & 0x07) << 4) | (recvData[4] & 0x0F));
				byte seg3 = (byte) (((recvData[5] & 0x07) << 4) | (recvData[6] & 0x0F));
				byte seg4 = (byte) (((recvData[7] & 0x07) << 4) | (recvData[8] & 0x0F));
				
				display_mun(xPos + 100, yPos - 150, seg1, mCanvas, mPaint);
				display_mun(xPos + 230, yPos - 150, seg2, mCanvas, mPaint);
				display_mun(xPos + 360, yPos - 150, seg3, mCanvas, mPaint);
				display_mun(xPos + 490, yPos - 150, seg4, mCanvas, mPaint);
				
				sfv_wyb.getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
	}
	
	/**
	 * Starts the polling thread only once; later MSG_RUN messages reuse it. It stops when isRun
	 * turns false, which exit and onDestroy do.
	 */
	private void th_handle(){
		if (thread_wyb == null) {
			thread_wyb = new Thread(new Runnable() {
				
				@Override
				public void run()
				{
					try {
						// A blocking send and read on this thread keep USB traffic off the main
						// thread.
						while (isRun) {
							//keep monitoring the data
							if (status && usbConn) {
								if (hasChanged) {
									hasChanged = false;
									setCurrentSelected();
								}
								
								int ret;
								byte[] requestData = UsbComm.readCmdPacket(UsbComm.ADDR_WYB_DATA);
								ret = mUsbService.sendToPoint(requestData);
								// Here a send result of 0 also counts as success, unlike the
								// retries in setCurrentSelected; the reply is awaited for up to
								// one second.
								if (ret >= 0) {
									byte[] data = mUsbService.receiveFromPoint(1000);
									if (data != null) {
										// The buffer is created once and then overwritten in
										// place, under the same lock as handleData, so a redraw on
										// resume never draws a half-filled frame.
										synchronized (WybActivity.this) {
											if (recvData == null) {
												recvData = new byte[DATA_SIZE];
			                                }
											// The frame starts at offset 10 of the reply; a reply
											// shorter than 24 bytes makes arraycopy throw, and the
											// catch below then ends the loop.
											System.arraycopy(data, 10, recvData, 0, DATA_SIZE);
											handleData();
										}
									}
								}
							}
							else {
								// Idle passes sleep 100 ms, so a paused or disconnected screen
								// does not spin.
								Thread.sleep(100);
							}
                        }
                    } catch (Throwable e) {
                    }
                }
			});
			thread_wyb.start();
		}
	}
	
	/**
	 * Saves the mode and stops both background loops before unbinding. mConnection is set to null,
	 * so a second exit returns at once.
	 */
	private void exit(){
		// Both the back key and the back area lead here.
		if (mConnection == null) return;// already unbound and leaving
		setConfig();
		// Both loops see the cleared flag on their next pass, after at most one pending read or
		// sleep.
		isRun = false;
		unbindService(mConnection);
		mUsbService = null;
		mConnection = null;
		
		// The same Intent object from onCreate is reused to open MainActivity before this screen
		// finishes.
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	// 点击手机的系统键时进行相应的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is taken over so the mode is saved and the service unbound on the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		
		}

		@Override
        public void onServiceConnected(ComponentName name, IBinder service) {
			UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
			mUsbService = binder.getService();
			// A device already attached on binding is marked connected at once, without a toast,
			// and polling is started right away.
			if (mUsbService.isConnect()) {
				showConnInfo = false;
				usbConn = true;
				iv_usbsta.setImageResource(R.drawable.usb_conn0);
				
				handler.sendEmptyMessage(MSG_RUN);
			}
			
			//thread for monitoring the usb connection state
			Thread thread = new Thread() { 
				@Override
				public void run() {
					try {
						while (isRun) {
							// This thread uses mUsbService, which exit and onDestroy set to null
							// after clearing isRun; the loop usually ends first, and otherwise the
							// exception ends it through the catch.
							if (mUsbService.isConnect()) {
								if (!usbConn) {
									usbConn = true;
									showConnInfo = true;
									handler.sendEmptyMessage(MSG_USBSTA);
								}
							}
							else {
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
			thread.start();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilding the activity goes through onDestroy, which stops the threads and unbinds, and
		// then through a fresh onCreate, which binds again.
		recreate();
	}

	@Override
	protected void onDestroy()
	{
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
    protected void onResume()
    {
		// After the first resume, each return to the screen redraws the stored frame after 200 ms,
		// or the placeholder if none has arrived.
		if (flagResume) {
			msg.what = MSG_RESUME;
			// Only the what code of msg is used; a new message with that code is posted.
			handler.sendEmptyMessageDelayed(msg.what, 200);
		}
		else {
			flagResume = true;
		}
	    super.onResume();
    }
	
	@Override
    protected void attachBaseContext(Context newBase)
    {
		// The base context is replaced by the one LanguageUtils returns before any resources are
		// loaded.
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }
}
