/*
 * STAND-IN (not part of the app): the host's part that Robolectric does not do by itself.
 * bindService does not create a local service there, so the real UsbService is created here and
 * its binder handed to every bindService of the app.
 */
package com.renvenix.stubs;

import android.app.Application;
import android.content.ComponentName;

import com.renvenix.usb.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class Host {

	public static UsbService startUsbService(Application app) {
		UsbService service = Robolectric.buildService(UsbService.class).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class),
				service.onBind(null));
		return service;
	}
}
