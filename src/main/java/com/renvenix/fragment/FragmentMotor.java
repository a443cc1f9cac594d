/*
 * A fragment with two buttons whose taps are handed to the host's Handler as motor messages
 * carrying the item's parameters: the view with id btn_motor_z sends MSG_SEND_MOTOR_Z, and any
 * other clicked view sends MSG_SEND_MOTOR_F. The fragment writes nothing to a device itself;
 * whatever handles the Handler's messages acts on them.
 */
package com.renvenix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenix.common.CommParams;
import com.renvenix.common.ItemParams;
import com.renvenix.signal.R;

/**
 * Drives the motor forward or in reverse: each control posts its message with the params.
 */
@SuppressLint("InflateParams")
public class FragmentMotor extends Fragment implements View.OnClickListener {
	private ItemParams mParams;
	private Handler mHandler;

	public FragmentMotor(ItemParams params, Handler handler) {
		mParams = params;
		mHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_fragment_motor, null);
		view.findViewById(R.id.btn_motor_z).setOnClickListener(this);
		view.findViewById(R.id.btn_motor_f).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = v.getId() == R.id.btn_motor_z ? CommParams.MSG_SEND_MOTOR_Z : CommParams.MSG_SEND_MOTOR_F;
		// Every message carries the same params object as a reference, not a copy made here.
		msg.obj = mParams;
		mHandler.sendMessage(msg);
	}
}
