/*
 * Shows the app version, the device's hardware version and product id, and a switch whose state is
 * sent with UsbData.switch12V. It binds to UsbService on create. A poll thread checks the USB link
 * every 500 ms and posts MSG_USBSTA. The main-thread handler then updates the icon, starts the
 * devices and reads the hardware version and product id from them. Back and the back view return
 * to MainActivity through exit, which stops the thread and unbinds once.
 */
package com.renvenix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.signal.R;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.ToastUtils;

public class SystemActivity extends Activity implements View.OnClickListener {
	private static final byte MSG_USBSTA = 0;
	private UsbService mUsbService;
	private RelativeLayout rl_back;
	private ImageView iv_usbsta, iv_12v;
	private TextView tv_sversion, tv_productid, tv_hversion;
	private Intent intent;
	/**
	 * sta_12V starts true and matches the switch image. The other flags are shared between the
	 * poll thread and the main thread.
	 */
	private volatile boolean isRun = true, usbConn = false, showConnInfo = false, sta_12V = true;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		intent = new Intent();
		mContext = getApplicationContext();
		initTools();
		toolsListen();
		initView();
		bindService(new Intent(this, UsbService.class), mConnection, BIND_AUTO_CREATE);
	}

	private void initTools() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_system_back);
		iv_usbsta = (ImageView) findViewById(R.id.iv_system_usbsta);
		iv_12v = (ImageView) findViewById(R.id.iv_system_12v);
		tv_sversion = (TextView) findViewById(R.id.tv_system_sversion);
		tv_productid = (TextView) findViewById(R.id.tv_system_productid);
		tv_hversion = (TextView) findViewById(R.id.tv_system_hversion);
	}

	private void toolsListen() {
		rl_back.setOnClickListener(this);
		iv_12v.setOnClickListener(this);
	}

	private void initView() {
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The app's own versionName is shown with a V prefix. If the package lookup fails, the
			// text stays as the layout set it.
			tv_sversion.setText("V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void exit() {
		// Returns to MainActivity after stopping polling and unbinding. Once mConnection is null,
		// a second call returns at once.
		if (mConnection == null) return;// already unbound and leaving
		isRun = false;
		unbindService(mConnection);
		mUsbService = null;
		mConnection = null;
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_system_back:
			exit();
			break;

		case R.id.iv_system_12v:
			// Each tap flips sta_12V and its image, then sends the new state, so the first tap
			// sends false.
			if (sta_12V) {
				sta_12V = false;
				iv_12v.setImageResource(R.drawable.switch_off);
			} else {
				sta_12V = true;
				iv_12v.setImageResource(R.drawable.switch_on);
			}
			UsbData.switch12V(mUsbService, sta_12V);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// recreate triggers onDestroy, which unbinds. The new instance binds again and reads the
		// versions afresh.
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
	
	/*
	 * 多语言设置方法
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
	}

	/******************************************************USB设备操作*************************************************************/
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
			mUsbService = binder.getService();
			// A device already attached at bind time is reported without a connect toast.
			if (mUsbService.isConnect()) {
				showConnInfo = false;
				usbConn = true;
				handler.sendEmptyMessage(MSG_USBSTA);
			}
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// Reports only changes in the link, checked every 500 ms until isRun is
						// cleared.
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
			}; thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USBSTA:
				if (usbConn) {
					if (showConnInfo) {
						showConnInfo = false;
						ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_connect));
					}
					iv_usbsta.setImageResource(R.drawable.usb_conn0);
					UsbData.startDevices(mUsbService);
					// The hardware version and product id are read again on each connected report,
					// so they follow a newly attached device.
					tv_hversion.setText(UsbData.getDevicesVersion(mUsbService));
					tv_productid.setText(UsbData.getProductID(mUsbService));
				} else {
					// On disconnect the icon changes, but the version and id texts keep their last
					// values.
					iv_usbsta.setImageResource(R.drawable.usb_disconn);
					ToastUtils.showToast(SystemActivity.this.getApplicationContext(), 
							getResources().getString(R.string.msg_usb_disconnect));
				}
				break;
			}
		}
	};
	/******************************************************USB设备操作*************************************************************/
}
