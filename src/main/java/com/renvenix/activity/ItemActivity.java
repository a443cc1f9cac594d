/*
 * Shows one single-function test screen chosen by the ITEM_SELECTED extra. It sets a title from
 * string arrays, adds one control fragment and draws an annotated example waveform into an
 * ImageView. After binding UsbService, a background thread checks the connection every 500 ms and
 * posts MSG_USBSTA to the main-thread handler, which starts the device and sends the item's
 * current parameters. Fragments share that handler and post parameter messages; each message
 * replaces mParams and is forwarded through UsbData only while usbConn is true and the service is
 * set. exit, reached from the back control, the back key or a configuration change, stops the
 * thread, unbinds and returns to the sensor or actuator list screen.
 */
package com.renvenix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.common.CommParams;
import com.renvenix.common.ItemParams;
import com.renvenix.fragment.Fragment1;
import com.renvenix.fragment.Fragment2;
import com.renvenix.fragment.Fragment4;
import com.renvenix.fragment.FragmentMotor;
import com.renvenix.signal.R;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.ArrayTools;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.ToastUtils;

import java.text.DecimalFormat;

//功能单项测试界面
public class ItemActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept from onCreate so exit can reuse it, with its original extras, as the intent that
	 * returns to the list screen.
	 */
	private Intent intent;
	
	private Context mContext;
    private ItemParams mParams;
    private UsbService mUsbService;
    /**
     * Loop condition of the polling thread started in onServiceConnected; volatile so the false
     * written by exit or onDestroy on the main thread is seen by that thread.
     */
    private volatile boolean isRun = true;
    /**
     * Last connection state seen; written by onServiceConnected and the polling thread, read by
     * the handler and by every send helper as the gate for USB writes.
     */
    private boolean usbConn = false;
    /**
     * Set true only when the polling thread sees the device appear, so the handler shows the
     * connect toast for that change but not when the device was already connected at bind time.
     */
    private boolean showConnInfo = false;
    /**
     * Item code from the ITEM_SELECTED extra, -1 until onCreate reads it; its range picks the
     * title, fragment, example waveform, the data sent on connect and the screen exit returns to.
     */
    private int item_selected = -1;
    
	private TextView tv_title;
	private ImageView iv_usbsta;
	private ImageView iv_wave;
	private RelativeLayout rl_back;

	/**
	 * Size of the example-waveform bitmap; the axes use a 600-pixel drawing height, so the x axis
	 * sits at y = 599 and the space below holds the lower half of its arrowhead.
	 */
	private final static int WAVE_WIDTH = 1800;
	private final static int WAVE_HEIGHT = 700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved fragments are not restored: showCtrl below builds this screen's fragment anew
		// from mParams and the handler, which the framework cannot give a restored one.
		super.onCreate(null);
		setContentView(R.layout.activity_item);
		
	    mContext = getApplicationContext();
		intent = getIntent();
		// The field starts at -1 and onCreate runs once per instance, so this always reads the
		// extra; a missing extra leaves -1.
		if (item_selected == -1) {
			item_selected = intent.getIntExtra(ItemParams.ITEM_SELECTED, -1);
		}
		
		// Order matters: mParams must exist before initView hands it to the fragment, and the
		// views must be found before toolsListen and initView use them.
		initData();
        initTools();
        toolsListen();
		// The screen is built before bindService below, whose connection callback can post
		// MSG_USBSTA and change iv_usbsta.
		initView();
		// 连接USB服务
		bindService(new Intent(this, UsbService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	private void initData() {
		// Its channel data feeds drawWaveform, and its values are what MSG_USBSTA sends on connect
		// until a fragment posts a replacement.
		mParams = new ItemParams(item_selected, mContext);
	}
	
	private void initTools() {
		rl_back = (RelativeLayout)findViewById(R.id.rl_item_back);
		iv_usbsta = (ImageView)findViewById(R.id.iv_item_usbsta);
		iv_wave = (ImageView)findViewById(R.id.iv_item_wave);
		tv_title = (TextView)findViewById(R.id.tv_item_title);
	}
	
	private void toolsListen() {
		rl_back.setOnClickListener(this);
	}

	private void initView() {
		String title = "";
		// Sensor titles come from a two-dimensional table: row 0 for DC items, 1 for AC, 2 for
		// PFM, and the column is the item's offset from that group's base constant.
		if((item_selected >= ItemParams.CGQ_DC_ITEM_0) && (item_selected <=  ItemParams.CGQ_PFM_ITEM_4)) {
			String[][] array_right = ArrayTools.getTwoDimensionalArray(getResources().getStringArray(R.array.array_cgq_right));
			if((item_selected >= ItemParams.CGQ_DC_ITEM_0) && (item_selected <=  ItemParams.CGQ_DC_ITEM_7)) {
				title = array_right[0][item_selected - ItemParams.CGQ_DC_ITEM];
			} else if((item_selected >= ItemParams.CGQ_AC_ITEM_0) && (item_selected <= ItemParams.CGQ_AC_ITEM_4)) {
				title = array_right[1][item_selected - ItemParams.CGQ_AC_ITEM];
			} else if((item_selected >= ItemParams.CGQ_PFM_ITEM_0) && (item_selected <= ItemParams.CGQ_PFM_ITEM_4)) {
				title = array_right[2][item_selected - ItemParams.CGQ_PFM_ITEM];
			}
		} else if((item_selected >= ItemParams.ZXQ_ITEM_0) && (item_selected <= ItemParams.ZXQ_ITEM_7)) {
			// Actuator titles come from a flat array indexed by the offset from ZXQ_ITEM.
			String[] array_right = getResources().getStringArray(R.array.array_zxq);
			title = array_right[item_selected - ItemParams.ZXQ_ITEM];
		}
        // An item outside both ranges leaves the title empty and gets neither a control fragment
        // nor an example waveform.
        tv_title.setText(title);
        showCtrl();
        if((item_selected >= ItemParams.CGQ_DC_ITEM_0) && (item_selected <= ItemParams.CGQ_PFM_ITEM_4)) {
        	showCgqExampleWaveform();
        } else if((item_selected >= ItemParams.ZXQ_ITEM_0) && (item_selected <= ItemParams.ZXQ_ITEM_7)) {
        	showZxqExampleWaveform();
        }
	}

	/**
	 * Adds one control fragment to fl_fragment and passes it mParams and handler so it can post
	 * parameter messages back. DC items 0, 2, 5 get amplitude Fragment1; DC 6, 7 and PFM 0 to 2
	 * get frequency Fragment1; DC 1, 3, 4 get Fragment2 V_V; AC 2 to 4 get Fragment2 V_F; AC 0 and
	 * PFM 3 get Fragment4 XY. CGQ_AC_ITEM_1 and CGQ_PFM_ITEM_4 are named in no branch, so the
	 * container stays empty for them.
	 */
	private void showCtrl() {
		FragmentManager fragmentManager = getFragmentManager();
		// One transaction; only the branch that matches adds and commits it.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if((item_selected == ItemParams.CGQ_DC_ITEM_0) || (item_selected == ItemParams.CGQ_DC_ITEM_2) || (item_selected == ItemParams.CGQ_DC_ITEM_5)) {
			Fragment1 mFragment1 = new Fragment1(mParams, handler, mContext, Fragment1.TYPE_AMPLITUDE);
			transaction.add(R.id.fl_fragment, mFragment1);
			transaction.show(mFragment1);
			transaction.commit();
		} else if((item_selected == ItemParams.CGQ_DC_ITEM_1) || (item_selected == ItemParams.CGQ_DC_ITEM_3) || (item_selected == ItemParams.CGQ_DC_ITEM_4)) {
			Fragment2 mFragment2 = new Fragment2(mParams, handler, mContext, Fragment2.TYPE_V_V);
			transaction.add(R.id.fl_fragment, mFragment2);
			transaction.show(mFragment2);
			transaction.commit();
		} else if((item_selected == ItemParams.CGQ_AC_ITEM_2) || (item_selected == ItemParams.CGQ_AC_ITEM_3) || (item_selected == ItemParams.CGQ_AC_ITEM_4)) {
			Fragment2 mFragment2 = new Fragment2(mParams, handler, mContext, Fragment2.TYPE_V_F);
			transaction.add(R.id.fl_fragment, mFragment2);
			transaction.show(mFragment2);
			transaction.commit();
		} else if((item_selected == ItemParams.CGQ_AC_ITEM_0) || (item_selected == ItemParams.CGQ_PFM_ITEM_3)) {
			Fragment4 mFragment4 = new Fragment4(mParams, handler, mContext, Fragment4.TYPE_XY);
			transaction.add(R.id.fl_fragment, mFragment4);
			transaction.show(mFragment4);
			transaction.commit();
		} else if((item_selected == ItemParams.CGQ_DC_ITEM_6) || (item_selected == ItemParams.CGQ_DC_ITEM_7) || (item_selected == ItemParams.CGQ_PFM_ITEM_0) || (item_selected == ItemParams.CGQ_PFM_ITEM_1) || (item_selected == ItemParams.CGQ_PFM_ITEM_2)) {
			Fragment1 mFragment1 = new Fragment1(mParams, handler, mContext, Fragment1.TYPE_FREQ);
			transaction.add(R.id.fl_fragment, mFragment1);
			transaction.show(mFragment1);
			transaction.commit();	
		} else if((item_selected >= ItemParams.ZXQ_ITEM_0) && (item_selected <= ItemParams.ZXQ_ITEM_7)) {
			// Item 31 is the only actuator item that gets the motor controls. The other actuator
			// items share Fragment4 with TYPE_ZXQ.
			if(item_selected == ItemParams.ZXQ_ITEM_1) {
				FragmentMotor mFragmentMotor = new FragmentMotor(mParams, handler);
				transaction.add(R.id.fl_fragment, mFragmentMotor);
				transaction.show(mFragmentMotor);
				transaction.commit();
			} else {
				Fragment4 mFragment4 = new Fragment4(mParams, handler, mContext, Fragment4.TYPE_ZXQ);
				transaction.add(R.id.fl_fragment, mFragment4);
				transaction.show(mFragment4);
				transaction.commit();
			}
		}
	}
	
	//绘制波形图
	private Bitmap drawWaveform(int vmax, int vmin, int interval, float zoomCH1, 
			float zoomCH2, int offsetCH1, int offsetCH2) {
		// Draws axes, tick labels and the CH1 and CH2 sample traces from mParams on a new black
		// bitmap. Tick values are divided by 1000 and shown with one decimal and a "V", and ticks
		// are always 100 pixels apart whatever the interval.
		Bitmap bitmap = null;
		// gap is the margin for the origin: the y axis runs at x = 50 from y = 50 down to the x
		// axis at y = 599.
		int gap = 50;
		int yline1 = gap;
		int xline1 = gap;
		int hight = 600;
		int width = 1800;
		bitmap = Bitmap.createBitmap(WAVE_WIDTH, WAVE_HEIGHT, Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(bitmap); 
        canvas.drawColor(Color.BLACK);// 设置背景 
 
        Paint mPaint = new Paint();
        // 画坐标线
        mPaint.setColor(Color.WHITE); 
        mPaint.setStrokeWidth(3);  
        // These two strokes form the y-axis arrowhead at (50,50), reaching (30,80) and (70,80);
        // the next two form the x-axis arrowhead whose tip is at (1800,599).
        canvas.drawLine(xline1, yline1, xline1 - 20, yline1 + 30, mPaint);
        canvas.drawLine(xline1, yline1, xline1 + 20, yline1 + 30, mPaint); 
        canvas.drawLine(width - 30, hight - 21, width, hight - 1, mPaint);
        canvas.drawLine(width, hight - 1, width - 30, hight + 19, mPaint);
        mPaint.setStrokeWidth(1);
        canvas.drawLine(xline1, hight - 1, width, hight - 1, mPaint);
        canvas.drawLine(xline1, yline1, xline1, hight - 1, mPaint); 
        
        // 画坐标数值
        mPaint.setTextSize(40);
        canvas.drawText("V", xline1 + 40, yline1 + 40, mPaint);
        canvas.drawText("t", width - 40, hight - 40, mPaint);
        mPaint.setTextSize(20);
        // Example: vmax 5000, vmin 0 and interval 1000 give maxrank 5, so six ticks at y 599, 499
        // … 99 labelled 0.0V to 5.0V. An interval of 0 throws ArithmeticException here.
        int maxrank = (vmax - vmin) / interval;
        for(int i = 0; i <= maxrank; i++) {
        	int vaule = vmin + i * interval;
        	Float fval = (float)vaule / 1000;
        	DecimalFormat df = new DecimalFormat("0.0");//格式化小数   
       	    String s = df.format(fval);//返回的是String类型   
       	    s += "V";
        	// The tick is a 10-pixel stroke just right of the axis; its label is drawn from x = 0
        	// with the baseline on the tick.
        	canvas.drawLine(xline1 + 1, hight - 1 - (i * 100), xline1 + 11, hight - 1 - (i * 100), mPaint);
        	canvas.drawText(s, 0, hight - 1 - (i * 100), mPaint);
        }
        
        // Either channel may be null and is then skipped; an empty or one-sample array draws
        // nothing, because the loop draws segments between sample pairs.
        short[] ch1_wave = mParams.getCh1_data();
        short[] ch2_wave = mParams.getCh2_data();
        int interval_pix = 2;
        mPaint.setStrokeWidth(4);  
        if(ch1_wave != null) {
        	mPaint.setColor(getResources().getColor(R.color.CH1));
        	// x moves 2 pixels per sample from x = 51, and y = 50 + offset + sample × zoom, so
        	// larger samples are drawn lower. Example: offset 160, zoom 3 and sample 100 give y =
        	// 510. Samples past index 874 land beyond x = 1799, outside the bitmap.
        	yline1 = gap + offsetCH1;
        	for(int i = 0; i < (ch1_wave.length - 1); i++) {
        		int x1 = xline1 + 1 + (i * interval_pix);
        		int x2 = xline1 + 1 + ((i + 1) * interval_pix);
        		// The int cast truncates toward zero.
        		int y1 = (int)(yline1 + (ch1_wave[i] * zoomCH1));
        		int y2 = (int)(yline1 + (ch1_wave[i + 1] * zoomCH1));
        		canvas.drawLine(x1, y1, x2, y2, mPaint);
        	}
        }
        
        if(ch2_wave != null) {
        	mPaint.setColor(getResources().getColor(R.color.CH2));
        	// CH2 has its own zoom and offset but the same x spacing, so both traces line up
        	// sample for sample.
        	yline1 = gap + offsetCH2;
        	for(int i = 0; i < (ch2_wave.length - 1); i++) {
        		int x1 = xline1 + 1 + (i * interval_pix);
        		int x2 = xline1 + 1 + ((i + 1) * interval_pix);
        		int y1 = (int)(yline1 + (ch2_wave[i] * zoomCH2));
        		int y2 = (int)(yline1 + (ch2_wave[i + 1] * zoomCH2));
        		canvas.drawLine(x1, y1, x2, y2, mPaint);
        	}
        }
        
        return bitmap;
	}
	
	/**
	 * Single-channel form: CH2 zoom and offset are 0, so any CH2 data in mParams is drawn as a
	 * flat line at y = 50 in the CH2 colour.
	 */
	private Bitmap drawWaveform(int vmax, int vmin, int interval, float zoomCH1, int offsetCH1) {
		return drawWaveform(vmax, vmin, interval, zoomCH1, 0, offsetCH1, 0);
	}
	
	//绘制箭头
	 void DrawArrows(Canvas canvas, Paint paint,float l, float Ax,float Ay,float Bx, float By)
	 {
		// This changes the caller's paint to white with anti-aliasing, and those settings stay for
		// the caller's later drawText calls.
		int color = Color.WHITE;
		paint.setAntiAlias(true);  
		paint.setColor(color);  
		canvas.drawLine(Ax, Ay, Bx, By, paint);//画直线

		//以下计算箭头三角形的三个点使用的变量
		 double A2B = Math.atan(0.4375);//箭头角度上限夹角
		 double[] arrXY_1;//箭头一条边的点坐标(距离B点长度为L,且与AB方向夹角为A2B)
		 double[] arrXY_2;//箭头另一条边的点坐标(距离B点长度为L,且与AB方向夹角为-A2B)
	         
	    //B点箭头的两个点坐标
	    //旋转两个点
	    arrXY_1 = rotateVec(Bx - Ax, By - Ay, A2B, l);//计算箭头一条边的点坐标(距离B点长度为L,且与AB方向夹角为A2B)
	    arrXY_2 = rotateVec(Bx - Ax, By - Ay, -A2B, l);//计算箭头另一条边的点坐标(距离B点长度为L,且与AB方向夹角为-A2B)
	    //将旋转后的新坐标应用
		Double X3 = Bx - arrXY_1[0];//(arrX1,ArrY1)为箭头一个顶点
		int x3 = X3.intValue();
		Double Y3 = By - arrXY_1[1];
		int y3 = Y3.intValue();
		Double X4 = Bx - arrXY_2[0];//(arrX2,ArrY2)为箭头一个顶点 
		int x4 = X4.intValue();
		Double Y4 = By - arrXY_2[1];
		int y4 = Y4.intValue();
		       
		Path arrowsPath = new Path();
		arrowsPath.moveTo(Bx, By);//B点为实心箭头顶点
		arrowsPath.lineTo(x3, y3);//加入箭头一条边
		arrowsPath.lineTo(x4, y4);//加入箭头另一条边
		arrowsPath.close();//封闭路径

		//以下方法 只画箭头两边直线
		canvas.drawLine(x3,y3, Bx, By, paint);
		canvas.drawLine(x4,y4, Bx, By, paint);
	}
	 
	//A(0,0)逆时针旋转   
	private double[] rotateVec(float px, float py, double ang, double arrowSize)//A点坐标(0,0)，P点坐标(px,py),arrowSize为箭头边长，ang为旋转弧度
	{
		double[] mathstr = new double[2];
		//矢量旋转函数，假设图形中心为(0,0)，计算R(px,py)角度为ang的旋转点
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		//d = sqrt(x*x + y*y), x /= d, y /= d;
		double d = Math.sqrt(vx * vx + vy * vy);
		vx /= d;
		vy /= d;
		mathstr[0] = vx*arrowSize;
		mathstr[1] = vy*arrowSize;
		return mathstr;
	}
	
	/**
	 * Each show_* method draws the base waveform with that item's scale, zoom and offsets, then
	 * overlays 30-point white labels and arrows at fixed pixel positions that fit the 1800×700
	 * bitmap, and sets the result on iv_wave.
	 */
	private void show_CGQ_DC_ITEM_0() {
		Bitmap bmp = drawWaveform(5000, 0, 1000, 3, 160);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_diwen), 300, 220, mPaint);
        // The arrow runs from (330,230) down to (330,280), pointing from the label toward the
        // trace below it.
        DrawArrows(canvas, mPaint, 20, 330, 230, 330, 280);
        canvas.drawText(getResources().getString(R.string.note_gaowen), 1400, 350, mPaint);
        DrawArrows(canvas, mPaint, 20, 1430, 360, 1430, 410);
        iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_1() {
		// Both channels use zoom 2.7 but offsets 150 and 100, so for equal samples the CH2 trace
		// sits 50 pixels above CH1.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 2.7f, 2.7f, 150, 100);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 250, 360, mPaint);
        DrawArrows(canvas, mPaint, 20, 280, 370, 280, 420);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 900, 310, mPaint);
        // The head is always at B, so this arrow from (890,300) to (830,300) points left.
        DrawArrows(canvas, mPaint, 20, 890, 300, 830, 300);
        canvas.drawText(getResources().getString(R.string.note_jiansu), 1350, 260, mPaint);
        DrawArrows(canvas, mPaint, 20, 1340, 260, 1280, 280);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_2() {
		// Zoom 2 and offset 200: a sample of 100 is drawn at y = 450.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 2f, 200);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_jijiasu), 270, 350, mPaint);
        DrawArrows(canvas, mPaint, 20, 370, 360, 390, 300);
        canvas.drawText(getResources().getString(R.string.note_jijiansu), 490, 320, mPaint);
        DrawArrows(canvas, mPaint, 20, 470, 300, 480, 360);
        canvas.drawText(getResources().getString(R.string.note_huanjiasu), 580, 410, mPaint);
        DrawArrows(canvas, mPaint, 20, 610, 380, 670, 360);
        canvas.drawText(getResources().getString(R.string.note_huanjiansu), 930, 340, mPaint);
        DrawArrows(canvas, mPaint, 20, 920, 350, 980, 370);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_3() {
		// Same zoom and offset for both channels, so equal samples draw on top of each other.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 3f, 3f, 150, 150);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_5v), 560, 580, mPaint);
        DrawArrows(canvas, mPaint, 20, 740, 550, 740, 490);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_4() {
		// CH2 is scaled by 2.7 and shifted to offset 300, 150 pixels below CH1's baseline.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 3f, 2.7f, 150, 300);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_1bi2), 580, 130, mPaint);
        DrawArrows(canvas, mPaint, 20, 760, 140, 760, 190);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_5() {
		Bitmap bmp = drawWaveform(5000, 0, 1000, 4f, 100);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_jijiasu), 300, 430, mPaint);
        DrawArrows(canvas, mPaint, 20, 280, 440, 290, 380);
        canvas.drawText(getResources().getString(R.string.note_huanjiasu), 600, 380, mPaint);
        DrawArrows(canvas, mPaint, 20, 580, 360, 650, 300);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_6() {
		// A 0 to 1000 scale with step 200 still gives maxrank 5: six ticks labelled 0.0V, 0.2V …
		// 1.0V.
		Bitmap bmp = drawWaveform(1000, 0, 200, 4.8f, 50);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 700, 80, mPaint);
        // Two arrows from the same start (700,90) point out to x = 120 and x = 1320, marking a
        // span along the top rather than one point.
        DrawArrows(canvas, mPaint, 20, 700, 90, 120, 90);
        DrawArrows(canvas, mPaint, 20, 700, 90, 1320, 90);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 1550, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1350, 90);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1800, 90);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_DC_ITEM_7() {
		// Same labels and arrow layout as show_CGQ_DC_ITEM_6, but with the 0 to 5000 scale, zoom 5
		// and offset 60.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 5f, 60);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 700, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 700, 90, 120, 90);
        DrawArrows(canvas, mPaint, 20, 700, 90, 1320, 90);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 1550, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1350, 90);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1800, 90);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_AC_ITEM_0() {
		// vmin -5000 with interval 2500 gives maxrank 4: five ticks labelled -5.0V, -2.5V, 0.0V,
		// 2.5V and 5.0V, at y 599 up to 199.
		Bitmap bmp = drawWaveform(5000, -5000, 2500, 5f, 200);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_quechi), 1200, 180, mPaint);
        DrawArrows(canvas, mPaint, 20, 1230, 190, 1230, 250);
		iv_wave.setImageBitmap(bitmap);
	}
	
	/**
	 * Used for both CGQ_AC_ITEM_2 and CGQ_AC_ITEM_3, which therefore show the same example.
	 */
	private void show_CGQ_AC_ITEM_2_3() {
		Bitmap bmp = drawWaveform(5000, -5000, 2500, 4.8f, 230);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 600, 240, mPaint);
        DrawArrows(canvas, mPaint, 20, 700, 250, 120, 250);
        DrawArrows(canvas, mPaint, 20, 700, 250, 1050, 250);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 1400, 240, mPaint);
        DrawArrows(canvas, mPaint, 20, 1500, 250, 1100, 250);
        DrawArrows(canvas, mPaint, 20, 1500, 250, 1800, 250);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_AC_ITEM_4() {
		Bitmap bmp = drawWaveform(5000, -5000, 2500, 4, 150);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_qingji), 690, 510, mPaint);
        DrawArrows(canvas, mPaint, 20, 720, 475, 680, 435);
        canvas.drawText(getResources().getString(R.string.note_zhongji), 1300, 580, mPaint);
        DrawArrows(canvas, mPaint, 20, 1330, 550, 1330, 500);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_PFM_ITEM_0() {
		// Offset 0 puts the trace baseline at y = 50, the top of the y axis; show_CGQ_PFM_ITEM_2
		// draws the same picture.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 6.2f, 0);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 700, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 700, 90, 120, 90);
        DrawArrows(canvas, mPaint, 20, 700, 90, 1450, 90);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 1600, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1480, 90);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1800, 90);
		iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_PFM_ITEM_1() {
		// Zoom 1 with offset 400: a sample of 100 is drawn at y = 550, so the labels and arrows
		// here sit at y 400 to 410.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 1f, 400);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 700, 400, mPaint);
        DrawArrows(canvas, mPaint, 20, 700, 410, 120, 410);
        DrawArrows(canvas, mPaint, 20, 700, 410, 1450, 410);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 1600, 400, mPaint);
        DrawArrows(canvas, mPaint, 20, 1500, 410, 1480, 410);
        DrawArrows(canvas, mPaint, 20, 1500, 410, 1800, 410);
		iv_wave.setImageBitmap(bitmap);
		
	}
	
	private void show_CGQ_PFM_ITEM_2() {
		Bitmap bmp = drawWaveform(5000, 0, 1000, 6.2f, 0);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_daisu), 700, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 700, 90, 120, 90);
        DrawArrows(canvas, mPaint, 20, 700, 90, 1450, 90);
        canvas.drawText(getResources().getString(R.string.note_jiasu), 1600, 80, mPaint);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1480, 90);
        DrawArrows(canvas, mPaint, 20, 1500, 90, 1800, 90);
	    iv_wave.setImageBitmap(bitmap);
	}
	
	private void show_CGQ_PFM_ITEM_3() {
		// Offset 5 keeps the trace near the top, so the label is at y = 50 and its arrow runs from
		// 60 down to 110.
		Bitmap bmp = drawWaveform(5000, 0, 1000, 6f, 5);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        canvas.drawText(getResources().getString(R.string.note_quechi), 1200, 50, mPaint);
        DrawArrows(canvas, mPaint, 20, 1230, 60, 1230, 110);
	    iv_wave.setImageBitmap(bitmap);
	}
	
	/**
	 * CGQ_AC_ITEM_1, CGQ_PFM_ITEM_4 and any other code fall to default and leave iv_wave
	 * unchanged.
	 */
	private void showCgqExampleWaveform() {
		switch (item_selected) {
		case ItemParams.CGQ_DC_ITEM_0:
			show_CGQ_DC_ITEM_0();
			break;
		case ItemParams.CGQ_DC_ITEM_1:
			show_CGQ_DC_ITEM_1();
			break;
		case ItemParams.CGQ_DC_ITEM_2:
			show_CGQ_DC_ITEM_2();
			break;
		case ItemParams.CGQ_DC_ITEM_3:
			show_CGQ_DC_ITEM_3();
			break;
		case ItemParams.CGQ_DC_ITEM_4:
			show_CGQ_DC_ITEM_4();
			break;
		case ItemParams.CGQ_DC_ITEM_5:
			show_CGQ_DC_ITEM_5();
			break;
		case ItemParams.CGQ_DC_ITEM_6:
			show_CGQ_DC_ITEM_6();
			break;
		case ItemParams.CGQ_DC_ITEM_7:
			show_CGQ_DC_ITEM_7();
			break;
		case ItemParams.CGQ_AC_ITEM_0:
			show_CGQ_AC_ITEM_0();
			break;
		case ItemParams.CGQ_AC_ITEM_2:
			show_CGQ_AC_ITEM_2_3();
			break;
		case ItemParams.CGQ_AC_ITEM_3:
			show_CGQ_AC_ITEM_2_3();
			break;
		case ItemParams.CGQ_AC_ITEM_4:
			show_CGQ_AC_ITEM_4();
			break;
		case ItemParams.CGQ_PFM_ITEM_0:
			show_CGQ_PFM_ITEM_0();
			break;
		case ItemParams.CGQ_PFM_ITEM_1:
			show_CGQ_PFM_ITEM_1();
			break;
		case ItemParams.CGQ_PFM_ITEM_2:
			show_CGQ_PFM_ITEM_2();
			break;
		case ItemParams.CGQ_PFM_ITEM_3:
			show_CGQ_PFM_ITEM_3();
			break;
		default:
			break;
		}
	}
	
	private void showZxqExampleWaveform() {
		// Every actuator item gets this one picture: 0 to 12000 in steps of 3000 (five ticks, 0.0V
		// to 12.0V), zoom 5.7, offset 90 and no labels.
		Bitmap bmp = drawWaveform(12000, 0, 3000, 5.7f, 90);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0 ,0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(20);
	    iv_wave.setImageBitmap(bitmap);
		
	}
	
//连接服务
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast needs the service's local binder, so mUsbService is the service object
            // itself in this process.
            UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
            mUsbService = binder.getService();
    		// If the device is already connected at bind time, usbConn is set before the thread
    		// starts, so the thread posts no second MSG_USBSTA; showConnInfo false keeps the
    		// connect toast from showing.
    		if(mUsbService.isConnect()) {
    			showConnInfo = false;
    			usbConn = true;
    			handler.sendEmptyMessage(CommParams.MSG_USBSTA);
    		}
    		// This loop checks the connection every 500 ms and posts MSG_USBSTA only when the state
    		// changes. The thread stops once isRun turns false, which exit does.
    		Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						while (isRun) {
							if (mUsbService.isConnect()) {
								if (!usbConn) {
									// Only a newly seen connection sets showConnInfo; the handler
									// shows the disconnect toast every time, so that branch needs
									// no flag.
									usbConn = true;
									showConnInfo = true;
									handler.sendEmptyMessage(CommParams.MSG_USBSTA);
								}
							} else {
								if (usbConn) {
									usbConn = false;
									handler.sendEmptyMessage(CommParams.MSG_USBSTA);
								}
							}

							sleep(500);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			thread.start();
        }

        // Nothing is reset here: mUsbService stays set and the polling thread goes on calling
        // isConnect on it.
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    
    private void sendCgqData() {
		// Every send helper does nothing when usbConn is false or mUsbService is null. This covers
		// fragment messages that arrive before the service connects or after exit has cleared it.
		if (!usbConn || (mUsbService == null)) {
			return;
		}
		UsbData.sendCgqData(mUsbService, mParams, mContext);
	}
	
	private void valve1Switch(boolean onoff) {
		if (!usbConn || (mUsbService == null)) {
			return;
		}
		// UsbData.CH1 selects valve channel 1 and UsbData.CH2 selects channel 2. The same two
		// codes pick the channel in sendValveData.
		UsbData.sendValveSwitch(mUsbService, UsbData.CH1, onoff);
	}
	private void valve2Switch(boolean onoff) {
		if (!usbConn || (mUsbService == null)) {
			return;
		}
		UsbData.sendValveSwitch(mUsbService, UsbData.CH2, onoff);
	}
	
	/**
	 * Returns -1 when the guard stops the write, otherwise whatever UsbData.sendValveData returns.
	 */
	private int sendValve1Data() {
		int rsp = -1;
		if (!usbConn || (mUsbService == null)) {
			return rsp;
		}
		float freq = mParams.getCh1_freq();
		short zkb = mParams.getCh1_zkb();
		rsp = UsbData.sendValveData(mUsbService, UsbData.CH1, freq, zkb);
		return rsp;
	}
	
	private int sendValve2Data() {
		int rsp = -1;
		if (!usbConn || (mUsbService == null)) {
			return rsp;
		}
		float freq = mParams.getCh2_freq();
		short zkb = mParams.getCh2_zkb();
		rsp = UsbData.sendValveData(mUsbService, UsbData.CH2, freq, zkb);
		return rsp;
	}
	
	/**
	 * The motor reuses channel 1's frequency and zkb; direction is passed on unchanged: 1 from
	 * MSG_SEND_MOTOR_F, 0 from MSG_SEND_MOTOR_Z and on connect.
	 */
	private int sendMotorData(int direction) {
		int rsp = -1;
		if (!usbConn || (mUsbService == null)) {
			return rsp;
		}
		float freq = mParams.getCh1_freq();
		short zkb = mParams.getCh1_zkb();
		rsp = UsbData.sendMotorData(mUsbService, direction, freq, zkb);
		return rsp;
	}
	
	//handler
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// MSG_USBSTA is a connection change. MSG_SEND_ALL carries new sensor parameters,
        	// MSG_SEND_VALVE_CH1 and MSG_SEND_VALVE_CH2 carry parameters for valve channels 1 and 2,
        	// and MSG_SEND_MOTOR_F and MSG_SEND_MOTOR_Z drive the motor in direction 1 and 0. Each
        	// of these carries an ItemParams that replaces mParams before it is sent.
        	switch(msg.what) {
        	case CommParams.MSG_USBSTA:
        		// Connected branch order: status icon, a 500 ms pause on the main thread,
        		// startDevices, then the item's parameters. Sensor items send through UsbData
        		// directly. Actuator items first switch both valve channels on, then send motor
        		// direction 0 for ZXQ_ITEM_1 or both valve channel settings for the others.
        		if(usbConn) {
        			if(showConnInfo) {
            			showConnInfo = false;
            			ToastUtils.showToast(mContext, getResources()
            					.getString(R.string.msg_usb_connect));
        			}
        			iv_usbsta.setImageResource(R.drawable.usb_conn0);
            		try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        			UsbData.startDevices(mUsbService);
        			if((item_selected >= ItemParams.CGQ_DC_ITEM_0) && (item_selected <= ItemParams.CGQ_PFM_ITEM_4)) {
        				UsbData.sendCgqData(mUsbService, mParams, mContext);
        			} else if((item_selected >= ItemParams.ZXQ_ITEM_0) && (item_selected <= ItemParams.ZXQ_ITEM_7)) {
        				valve1Switch(true);
        				valve2Switch(true);
        				if(item_selected == ItemParams.ZXQ_ITEM_1) {
        					sendMotorData(0);
        				} else {
        					sendValve1Data();
        					sendValve2Data();
        				}
        			}
        		} else {
        			iv_usbsta.setImageResource(R.drawable.usb_disconn);
        			ToastUtils.showToast(mContext, getResources()
        					.getString(R.string.msg_usb_disconnect));
        		}
        		break;
        	case CommParams.MSG_SEND_ALL:
        		// Ignored for actuator items, which keep their current mParams.
        		if((item_selected >= ItemParams.CGQ_DC_ITEM_0) && (item_selected <= ItemParams.CGQ_PFM_ITEM_4)) {
        			mParams = (ItemParams)msg.obj;
            		sendCgqData();
        		}
        		break;
        	case CommParams.MSG_SEND_VALVE_CH1:
        		// The valve and motor cases replace mParams for any item. If the write is dropped
        		// while disconnected, the new values are still kept, but on reconnect MSG_USBSTA
        		// sends them only for the item types listed there.
        		mParams = (ItemParams)msg.obj;
        		sendValve1Data();
        		break;
        	case CommParams.MSG_SEND_VALVE_CH2:
        		mParams = (ItemParams)msg.obj;
        		sendValve2Data();
        		break;
        	case CommParams.MSG_SEND_MOTOR_F:
        		mParams = (ItemParams)msg.obj;
        		sendMotorData(1);
        		break;
        	case CommParams.MSG_SEND_MOTOR_Z:
        		mParams = (ItemParams)msg.obj;
        		sendMotorData(0);
        		break;
        	}
        }
    };
    
	//退出activity
	private void exit() {
		// exit can be reached more than once (back control, back key, configuration change); only
		// the first call unbinds and navigates.
		if (mConnection == null) return;// already unbound and leaving
		// isRun turns false first, so the polling thread leaves its loop at its next check.
		isRun = false;
		unbindService(mConnection);
		mUsbService = null;
		mConnection = null;
		// Codes from ZXQ_ITEM upward return to ZxqActivity, and every lower code, including -1,
		// returns to CgqActivity; the reused intent carries the original extras along.
		if(item_selected >= ItemParams.ZXQ_ITEM) {
			intent.setClass(this, ZxqActivity.class);
		} else {
			intent.setClass(this, CgqActivity.class);
		}
		startActivity(intent);
	    finish();
	}
	
	//响应按钮动作
	@Override
	public void onClick(View arg0) {
		// Clicks are ignored while mParams is null; the back control is the only id handled.
		if(mParams != null) {
			switch(arg0.getId()) {
			case R.id.rl_item_back:
				exit();
				break;
			}
		}
	}
	
	/**	
	 * TouchEvent触摸事件类，使Activity实例可以实现View.OnTouchListener接口，监听触摸事件
	 */
	class TouchEvent implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// Sends a view's touches through the activity's dispatchTouchEvent so the
			// keyboard-hiding check runs, and returns true so that view consumes the event.
			dispatchTouchEvent(event);
			return true;
		}
	}
	
    @Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Only ACTION_DOWN is checked, and every event still goes on to normal dispatch,
				// so the touched view also gets it.
				View v = getCurrentFocus();
				if (isHideInput(v, ev)) {
					HideSoftInput(v.getWindowToken());
					v.clearFocus();
				}
			}
			return super.dispatchTouchEvent(ev);
	}

    // 判定是否需要隐藏
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            // A touch exactly on an edge counts as outside: with the EditText at left 100 and
            // width 200, a touch at x = 300 fails ev.getX() < right and returns true.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略。
        return false;
    }

    // 隐藏软件盘
    private void HideSoftInput(IBinder token) {
        // A null token, for a view not attached to a window, is skipped.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
    //响应返回键
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode ==  KeyEvent.KEYCODE_BACK) {
			// Back is consumed (true) after exit, so the default back handling never runs on this
			// screen.
			exit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
    
    //响应横竖屏动作
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       // Any configuration change delivered to this activity, such as a rotation, closes the
       // screen through exit instead of redrawing it.
       exit();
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
	 * 抽象LaguageUtils中的attachBaseContext方法，保证所有Acitivity中切换语言成功。
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// The context returned by LanguageUtils becomes this activity's base before any resource
		// lookup, so getResources calls here go through it.
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
	}
}
