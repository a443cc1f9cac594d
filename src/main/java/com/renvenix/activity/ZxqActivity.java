/*
 * Shows a list screen whose rows open ItemActivity with an item code, and watches the USB link of
 * a bound UsbService while it does. onCreate finds the views, wires the back button and the list,
 * then binds the service. Once bound, a background thread polls isConnect() every 500 ms and posts
 * MSG_USBSTA to a main-thread Handler only when the state flips; the handler then swaps the status
 * icon, shows toasts and calls UsbData.startDevices. Each way out (row tap, back, destroy) clears
 * isRun, unbinds once and sets mConnection to null, which the later paths test so they don't
 * unbind a second time.
 */
package com.renvenix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvenix.common.ItemParams;
import com.renvenix.multilistview.MyAdapter;
import com.renvenix.signal.R;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.ToastUtils;

public class ZxqActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set in onServiceConnected and read by the polling thread and the handler; every exit path
	 * sets it back to null after unbinding.
	 */
	private UsbService mUsbService;
	/**
	 * One Intent is reused for navigation: itemClick adds the item extra before pointing it at
	 * ItemActivity, while exit only changes its target class.
	 */
	private Intent intent;
	private Context mContext; 
	/**
	 * This flag is cleared before unbinding so that the polling loop stops within about one 500 ms
	 * sleep. The loop reads it from another thread, so the field is volatile.
	 */
	private volatile boolean isRun = true;
	
	//----------------message handler
	private final static byte MSG_USBSTA = 0;	
    //------------------------------tools
    private RelativeLayout rl_back;
    private ImageView iv_usbsta;
    //--------------------------
    private ListView lv_right;
    /**
     * List position of the last tapped row, turned into an item code by itemClick.
     */
    private int item_selected;
    //-------------service info
    private boolean usbConn = false;
    /**
     * Set to true only when the loop sees disconnected turn into connected, so a link that is
     * already up at bind time shows the icon without a toast.
     */
    private boolean showConnInfo = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zxq);
		intent = new Intent();
		mContext = getApplicationContext();
		
		// The views must be found first, because toolsListen and initView call methods on them.
		initTools();
		toolsListen();
    	initView();

		//-------------bind USB service
		bindService(new Intent(this, UsbService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	//------------------------tools
	private void initTools(){
		rl_back = (RelativeLayout) findViewById(R.id.rl_zxq_back);
		iv_usbsta = (ImageView) findViewById(R.id.iv_zxq_usbsta);
		lv_right = (ListView) findViewById(R.id.lv_zxq_right);
	}

    private void toolsListen(){
    	rl_back.setOnClickListener(this);
    }
    
    private void initView(){
    	// One row per string in R.array.array_zxq; a row's position is later added to
    	// ItemParams.ZXQ_ITEM to form its item code.
    	MyAdapter adapter = new MyAdapter(mContext, getResources().
    			getStringArray(R.array.array_zxq));
    	lv_right.setAdapter(adapter);

    	//-------------------------
    	lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				item_selected = position;
				itemClick();
			}
    	});
    }
    
	/**
	 * Example: tapping the third row (position 2) gives item ZXQ_ITEM + 2, which is sent to
	 * ItemActivity if it does not pass ZXQ_ITEM_7.
	 */
	private void itemClick(){
		int item  = item_selected + ItemParams.ZXQ_ITEM;
		// A row whose code would pass ZXQ_ITEM_7 is ignored, and the screen stays bound and
		// polling.
		if(item > ItemParams.ZXQ_ITEM_7) return;
		if (mConnection == null) return;// already unbound and leaving
		isRun = false;
		// Unbind only once. After this line mConnection is null, so a later tap or exit() returns
		// at its top without unbinding again.
		this.unbindService(mConnection);
		mConnection = null;
		mUsbService = null;
		
		// ItemActivity receives the chosen code under the ItemParams.ITEM_SELECTED key.
		intent.putExtra(ItemParams.ITEM_SELECTED, item);
		intent.setClass(this, ItemActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same teardown as itemClick, in the same order (stop loop, unbind, clear fields), then goes
	 * back to MainActivity.
	 */
	private void exit(){
		if (mConnection == null) return;// already unbound and leaving
		isRun = false;
		this.unbindService(mConnection);
		mConnection = null;
		mUsbService = null;

		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.rl_zxq_back:
			exit();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Returning true consumes the key, so the default back handling does not also run; exit
		// decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//-------------------usb service	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works only because UsbService hands back its LocalBinder to a client in the
			// same process.
			UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
			mUsbService = binder.getService();
			// When the link is already up at bind time, usbConn is set so the loop won't report it
			// again, and showConnInfo stays false so no toast is shown.
			if(mUsbService.isConnect()) {
				showConnInfo = false;
				usbConn = true;
				handler.sendEmptyMessage(MSG_USBSTA);
			}
			
            // Compares isConnect() with usbConn every 500 ms and posts a message only when they
            // differ, so a steady state sends nothing.
            Thread thread = new Thread(){
				public void run() {
					try {
						while(isRun) {
							if(mUsbService.isConnect()) {
								if(!usbConn) {
									usbConn = true;
									showConnInfo = true;
									handler.sendEmptyMessage(MSG_USBSTA);
								}
							}
							else {
								if(usbConn) {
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

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}

	};
	
	/**
	 * A Handler made with no Looper uses the creating thread's Looper; this field is set during
	 * construction on the main thread, so handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USBSTA:
				if (usbConn) {
					if (showConnInfo) {
						showConnInfo = false;
						ToastUtils.showToast(mContext, getResources()
								.getString(R.string.msg_usb_connect));
					}
					iv_usbsta.setImageResource(R.drawable.usb_conn0);
					// Runs each time the connected state is reported, including the first report
					// from onServiceConnected.
					UsbData.startDevices(mUsbService);
				} else {
					// Every connected-to-disconnected change shows the disconnect toast; there is
					// no flag to hold it back.
					iv_usbsta.setImageResource(R.drawable.usb_disconn);
				    ToastUtils.showToast(mContext, getResources()
							.getString(R.string.msg_usb_disconnect));
				}
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// recreate() runs onDestroy, which unbinds and stops the loop, then a fresh onCreate binds
		// again and starts a new thread.
		this.recreate();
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
	protected void attachBaseContext(Context newBase) {
		// Resources for this screen are resolved through the context that LanguageUtils returns,
		// not through the raw base context.
		super.attachBaseContext(LanguageUtils
				.attachBaseContext(newBase));
	}
}
