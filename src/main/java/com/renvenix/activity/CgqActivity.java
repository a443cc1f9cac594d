/*
 * Presents a two-level pick list, with categories on the left and the items of the chosen category
 * on the right, and opens ItemActivity or ZsActivity with an item code built from the two
 * selections. It binds to UsbService on create. Once bound, a background thread polls the link
 * every 500 ms and posts MSG_USBSTA to the main-thread handler, which updates the USB icon, shows
 * toasts and calls UsbData.startDevices. Every way out (an item tap, the back view, the Back key,
 * or destruction) clears isRun to stop the poll thread and unbinds. The unbinding happens only
 * once, because mConnection is null after the first time.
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
import com.renvenix.multilistview.SubAdapter;
import com.renvenix.signal.R;
import com.renvenix.usb.UsbData;
import com.renvenix.usb.UsbService;
import com.renvenix.util.ArrayTools;
import com.renvenix.util.LanguageUtils;
import com.renvenix.util.ToastUtils;

public class CgqActivity extends Activity implements View.OnClickListener {
	/**
	 * The only message code the handler acts on. It is sent empty, from onServiceConnected and
	 * from the poll thread.
	 */
	private static final byte MSG_USBSTA = 0;
	private UsbService mUsbService = null;
	private RelativeLayout rl_back;
	private ImageView iv_usbsta;
	private ListView lv_left, lv_right;
	private MyAdapter adapter_left;
	private SubAdapter adapter_right;
	private Intent intent;
	/**
	 * These are static, so both selections outlive this instance and initView restores them on the
	 * next visit or after recreate.
	 */
	private static int position_left = 0;
	private static int position_right = 0;
	/**
	 * They are volatile because the poll thread and the main thread share them. isRun ends the
	 * poll loop, and usbConn is the last state the thread reported. showConnInfo asks the handler
	 * for a connect toast; the thread sets it only when it sees a change from disconnected to
	 * connected.
	 */
	private volatile boolean isRun = true, usbConn = false, showConnInfo = false;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgq);
		intent = new Intent();
		mContext = getApplicationContext();
		initTools();
		toolsListen();
		initView();
		bindService(new Intent(this, UsbService.class), mConnection, BIND_AUTO_CREATE);
	}

	private void initTools() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_cgq_back);
		iv_usbsta = (ImageView) findViewById(R.id.iv_cgq_usbsta);
		lv_left = (ListView) findViewById(R.id.cgq_lv_left);
		lv_right = (ListView) findViewById(R.id.cgq_lv_right);
	}

	private void toolsListen() {
		rl_back.setOnClickListener(this);
	}

	private void initView() {
		adapter_left = new MyAdapter(mContext, getResources().getStringArray(R.array.array_cgq_left));
		lv_left.setAdapter(adapter_left);
		// Restores the last left selection, and the lines below build the right list for the same
		// category, so both lists agree after re-entry.
		adapter_left.setSelectedPosition(position_left);
		adapter_left.notifyDataSetInvalidated();

		String[][] array_right = ArrayTools.getTwoDimensionalArray(getResources().getStringArray(R.array.array_cgq_right));
		adapter_right = new SubAdapter(mContext, array_right, position_left);
		lv_right.setAdapter(adapter_right);
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				position_right = position;
				itemClick();
			}
		});
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Changing category rebuilds the right adapter, because SubAdapter takes the
				// category index in its constructor. The listener is set again to match the one
				// set above.
				position_left = position;
				adapter_left.setSelectedPosition(position_left);
				adapter_left.notifyDataSetInvalidated();
				String[][] array_right = ArrayTools.getTwoDimensionalArray(getResources().getStringArray(R.array.array_cgq_right));
				adapter_right = new SubAdapter(mContext, array_right, position_left);
				lv_right.setAdapter(adapter_right);
				lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
						position_right = position;
						itemClick();
					}
				});
			}
		});
	}

	private void itemClick() {
		if (mConnection == null) return;// already unbound and leaving
		// -1 means no valid category. A position_left outside 0 to 2 leaves it at -1, and the tap
		// does nothing.
		int item_selected = -1;
		if (position_left == 0) {
			// The code is the category base plus the row. For example, position_left 0 and
			// position_right 2 give CGQ_DC_ITEM + 2. A row that lands past CGQ_DC_ITEM_7 is
			// ignored, and the screen stays open.
			item_selected = ItemParams.CGQ_DC_ITEM + position_right;
			if (item_selected > ItemParams.CGQ_DC_ITEM_7) {
				return;
			}
		} else if (position_left == 1) {
			item_selected = ItemParams.CGQ_AC_ITEM + position_right;
			if (item_selected > ItemParams.CGQ_AC_ITEM_4) {
				return;
			}
		} else if (position_left == 2) {
			item_selected = ItemParams.CGQ_PFM_ITEM + position_right;
			if (item_selected > ItemParams.CGQ_PFM_ITEM_4) {
				return;
			}
		}
		if (item_selected != -1) {
			// Only CGQ_AC_ITEM_1 and CGQ_PFM_ITEM_4 open ZsActivity; every other valid code opens
			// ItemActivity. Either way, the code travels under ItemParams.ITEM_SELECTED.
			if (item_selected == ItemParams.CGQ_AC_ITEM_1 || item_selected == ItemParams.CGQ_PFM_ITEM_4) {
				intent.setClass(this, ZsActivity.class);
			} else {
				intent.setClass(this, ItemActivity.class);
			}
			// The thread is stopped and the service unbound before leaving. mConnection is nulled
			// afterwards, so a later tap or Back returns at the top without unbinding again.
			isRun = false;
			unbindService(mConnection);
			mUsbService = null;
			mConnection = null;
			intent.putExtra(ItemParams.ITEM_SELECTED, item_selected);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Always returns to MainActivity after stopping polling and unbinding. The guard turns a
	 * repeated press into a no-op once leaving has begun.
	 */
	private void exit() {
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
		case R.id.rl_cgq_back:
			exit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent through exit, so the default finish, which would neither
		// unbind nor open MainActivity, never runs.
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
		// recreate destroys this instance, so onDestroy unbinds. A fresh instance then binds again
		// and restores the static selections.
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
		// Swaps the base context for the one LanguageUtils returns before any resource is read, so
		// strings and arrays load from it.
		super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
	}
	/******************************************************USB设备操作*************************************************************/
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			UsbService.LocalBinder binder = (UsbService.LocalBinder) service;
			mUsbService = binder.getService();
			// A device already attached at bind time is reported with showConnInfo false. The icon
			// updates and the devices start, but no connect toast appears.
			if (mUsbService.isConnect()) {
				usbConn = true;
				showConnInfo = false;
				handler.sendEmptyMessage(MSG_USBSTA);
			}
			// A poll thread starts on each connection callback. It sends a message only when the
			// state changes, not on every 500 ms pass.
			Thread thread = new Thread(){
				@Override
				public void run() {
					try {
						// isRun is checked between sleeps, so the loop ends within about 500 ms of
						// being cleared. An interrupt or any other exception also ends it through
						// the catch.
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
	
	/**
	 * This handler runs on the main thread, so the view changes happen there. It reads usbConn and
	 * showConnInfo when it handles a message, not when the message was sent.
	 */
	private Handler handler = new Handler(){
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
				} else {
					// The disconnect toast shows on every disconnected report. The connect toast,
					// by contrast, appears only for a change the poll thread saw.
					iv_usbsta.setImageResource(R.drawable.usb_disconn);
					ToastUtils.showToast(mContext, getResources().getString(R.string.msg_usb_disconnect));
				}
				break;
			}
		}
	};
	/******************************************************USB设备操作*************************************************************/
}
