/*
 * STAND-IN (not part of the app): the host's USB connection to the stand-in signal generator.
 * A Robolectric shadow of UsbDeviceConnection whose bulkTransfer hands each packet written to the
 * device model (StandInGenerator) and fills each read with that model's reply. Once closed it
 * carries nothing.
 */
package com.renvenix.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowGeneratorConnection {
	private boolean closed;

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return StandInGenerator.current != null;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		StandInGenerator device = StandInGenerator.current;
		if (device == null || endpoint == null || closed) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			return device.write(buffer, length);
		}
		return device.read(buffer, length);
	}

	@Implementation
	protected void close() {
		closed = true;
	}
}
