/*
 * Follows UsbService through a device's plug, permission and unplug broadcasts from
 * StandInGenerator. Without permission it stays disconnected and files a permission request; once
 * allowed it connects and exchanges a product-id read. After an unplug it disconnects, and it only
 * reconnects on a replug that comes with permission.
 */
package com.renvenix.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The generator's broadcasts are queued on the main looper; idling it delivers them to the
	 * service before the next check.
	 */
	private static void deliver() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asksPermissionOpensWhenAllowedAndFollowsUnplugAndReplug() {
		StandInGenerator generator = new StandInGenerator();
		generator.plugIn(app, false);
		UsbService service = Host.startUsbService(app);
		deliver();
		assertFalse(service.isConnect());
		// FLAG_NO_CREATE returns null unless the service has already created this permission
		// PendingIntent, that is, asked the user.
		assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(UsbService.ACTION_USB_PERMISSION),
				PendingIntent.FLAG_NO_CREATE));

		generator.allow(app);
		deliver();
		assertTrue(service.isConnect());
		byte[] read = UsbComm.readCmdPacket(UsbComm.ADDR_PRODUCT_ID);
		assertEquals(UsbComm.MAX_DATA_LENGTH, service.sendToPoint(read));
		byte[] reply = service.receiveFromPoint();
		// Bytes 10-13 carry the model's first product word 0x00005750, high byte first.
		assertArrayEquals(new byte[] {0x00, 0x00, 0x57, 0x50}, Arrays.copyOfRange(reply, 10, 14));
		// The model logged the read packet exactly as the service sent it.
		assertArrayEquals(read, generator.packets.get(0));

		generator.unplug(app);
		deliver();
		assertFalse(service.isConnect());
		// Plugged in again but not yet allowed: the link closed at the unplug carries nothing.
		generator.plugIn(app, false);
		deliver();
		assertEquals(-1, service.sendToPoint(read));

		generator.plugIn(app, true);
		deliver();
		assertTrue(service.isConnect());
	}
}
