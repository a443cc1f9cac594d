/*
 * Serves as the home screen: it creates the storage directories, asks for runtime permissions,
 * binds to UsbService and opens one of six screens from its image buttons. Once bound, a
 * background thread polls the USB link every 500 ms and posts MSG_USBSTA to the main-thread
 * handler. On a connect, the handler either starts the devices directly or first runs a device
 * update on a worker thread, which reports MSG_UPDATE_FAILED or MSG_UPDATE_SUCCESS back to the
 * handler. Leaving for another screen, a double Back or destruction stops the poll thread and
 * unbinds, and setting mConnection to null records that this has happened.
 */
package com.renvenix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.renvenix.signal.R;
import com.renvenix.usb.FileStorage;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.PermissionUtils;
import com.renvenix.util.ToastUtils;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * MSG_USBSTA comes from onServiceConnected and the poll thread. The two update codes come only
	 * from the update thread.
	 */
	private static final byte MSG_USBSTA = 0, MSG_UPDATE_FAILED = 1, MSG_UPDATE_SUCCESS = 2;
	private static final String[] arr_permission = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
		Manifest.permission.ACCESS_FINE_LOCATION
	};
	private UsbService mUsbService;
	private ImageView iv_cgq, iv_zxq, iv_hand, iv_zs, iv_wyb, iv_system;
	private Intent intent;
	/**
	 * These are volatile because the poll thread writes usbConn and showConnInfo and reads isRun,
	 * while the main thread does the reverse.
	 */
	private volatile boolean isRun = true, usbConn = false, showConnInfo = false;
	/**
	 * Static time of the last Back press that showed the exit toast. It starts at 0, so the first
	 * press always shows the toast.
	 */
	private static long mExitTime;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {// If called with FLAG_ACTIVITY_BROUGHT_TO_FRONT flag, finish(); and exit
		// When the launcher relaunches the app with the task already running, this extra copy
		// finishes right away. Only super.onCreate runs; the other setup, the binding included,
		// is skipped, so there is no connection for onDestroy to unbind.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			super.onCreate(savedInstanceState);
			mConnection = null;
			finish();
		} else {
			super.onCreate(savedInstanceState);
			FileStorage myFile = new FileStorage(getApplicationContext());// Create directories
			myFile.initDirectory();
			setContentView(R.layout.activity_main);
			PermissionUtils instance = PermissionUtils.getInstance();
			// The answer comes back in onRequestPermissionsResult, which hands it to the same
			// PermissionUtils singleton.
			instance.requestPermission(this,arr_permission);// runtime permission request
			intent = new Intent();
			mContext = getApplicationContext();
			initTools();
			toolsListen();
			bindService(new Intent(this, UsbService.class), mConnection, BIND_AUTO_CREATE);
		}
	}

	private void initTools() {
		iv_cgq = (ImageView) findViewById(R.id.iv_main_cgq);
		iv_zxq = (ImageView) findViewById(R.id.iv_main_zxq);
		iv_hand = (ImageView) findViewById(R.id.iv_main_hand);
		iv_zs = (ImageView) findViewById(R.id.iv_main_zs);
		iv_wyb = (ImageView) findViewById(R.id.iv_main_wyb);
		iv_system = (ImageView) findViewById(R.id.iv_main_system);
	}

	private void toolsListen() {
		iv_cgq.setOnClickListener(this);
		iv_zxq.setOnClickListener(this);
		iv_hand.setOnClickListener(this);
		iv_zs.setOnClickListener(this);
		iv_wyb.setOnClickListener(this);
		iv_system.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// This stays null for any other view id, and then the click does nothing.
		Class<?> targetClass = null;
		switch (view.getId()) {
		case R.id.iv_main_cgq:
			targetClass = CgqActivity.class;
			break;
		case R.id.iv_main_zxq:
			targetClass = ZxqActivity.class;
			break;
		case R.id.iv_main_hand:// Hand drawing
			targetClass = DefinedDrawnActivity.class;
			break;
		case R.id.iv_main_zs:
			targetClass = ZsActivity.class;
			break;
		case R.id.iv_main_wyb:
			targetClass = WybActivity.class;
			break;
		case R.id.iv_main_system:// system
			targetClass = SystemActivity.class;
			break;
		}
		if (targetClass != null && mConnection != null) {
			// Unbinds before starting the next screen, which binds again on its own, so two
			// connections never stay open from here. A second tap before home closes finds
			// mConnection null and does nothing.
			exit();
			intent.setClass(this, targetClass);
			startActivity(intent);
			finish();
		}
	}

	/********************************************退出****************************************************/
	private void exit() {
		// Only stops polling and unbinds; callers do the finishing or navigating. onClick checks
		// mConnection before calling it.
		isRun = false;
		unbindService(mConnection);
		mUsbService = null;
		mConnection = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Double press to quit. With the toast shown at time t, a press at t+1500 ms exits,
			// since 1500 is not over 2000. A press at t+2500 shows the toast again and restarts
			// the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.msg_exit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				exit();
				finish();
				// Ends the process right after finish.
				System.exit(0);
			}
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
		
	}

	/********************************************退出****************************************************/

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the result unchanged to PermissionUtils, together with this activity.
		PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/*** 多语言设置方法**/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// recreate runs onDestroy, which unbinds, and a new instance runs onCreate and binds
		// again.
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
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
	}
	
	
	/******************************************************USB设备操作*************************************************************/
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
			mUsbService = binder.getService();
			// A device already attached at bind time is reported without a connect toast. After
			// that, the poll thread reports only changes.
			if (mUsbService.isConnect()) {
				usbConn = true;
				showConnInfo = false;
				handler.sendEmptyMessage(MSG_USBSTA);
			}
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// Polls every 500 ms until isRun is cleared. An interrupt or any other
						// exception ends the loop through the catch.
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
			};thread.start();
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
					// On every connected report the device is asked whether it needs an update. If
					// it does not, it is started at once.
					boolean isNeedUpdate = UsbData.isUpdate(mUsbService);
					if (isNeedUpdate) {
						// The four-argument show gives an indeterminate dialog that stays up until
						// the update thread dismisses it.
						ProgressDialog dialog = ProgressDialog.show(MainActivity.this, getString(R.string.msg_wait),
								getString(R.string.msg_upgrade_devices), true);
						Thread updateThread = new Thread() {
							@Override
							public void run() {
								try {
									// The update runs off the main thread. A negative return and a
									// thrown exception both post MSG_UPDATE_FAILED, and finally
									// dismisses the dialog on either path.
									int ret = UsbData.updateDevices(mUsbService, getApplicationContext());
									handler.sendEmptyMessage(ret < 0 ? MSG_UPDATE_FAILED : MSG_UPDATE_SUCCESS);
								} catch (Exception e) {
									handler.sendEmptyMessage(MSG_UPDATE_FAILED);
									e.printStackTrace();
								} finally {
									dialog.dismiss();
								}
							}
						};updateThread.start();
					} else {
						UsbData.startDevices(mUsbService);
					}
				} else {
					ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_disconnect));
				}
				break;
			// After a failed update the devices are started anyway, just as when no update was
			// needed.
			case MSG_UPDATE_FAILED:
				ToastUtils.showToast(mContext, getString(R.string.msg_upgrade_faild));
				UsbData.startDevices(mUsbService);
				break;
			// Success only shows a toast; no startDevices call follows on this path.
			case MSG_UPDATE_SUCCESS:
				ToastUtils.showToast(mContext, getString(R.string.msg_upgrade_success));
				break;
			}
		}
	};
	/******************************************************USB设备操作*************************************************************/
}
