package com.renvenix.activity;

import static com.renvenix.activity.AppThreads.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;
import com.renvenix.usb.UsbComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private SystemActivity start() {
		Host.startUsbService(app);
		SystemActivity screen = Robolectric.buildActivity(SystemActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static int picture(SystemActivity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(SystemActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void pluggingInLaterShowsLinkStartsDeviceAndReadsItsVersions() throws Exception {
		SystemActivity screen = start();
		// The software version is fixed text, shown before any device is present.
		assertEquals("V1.0", text(screen, R.id.tv_system_sversion));
		assertEquals(R.drawable.usb_disconn, picture(screen, R.id.iv_system_usbsta));

		StandInGenerator generator = new StandInGenerator();
		generator.plugIn(app, true);
		// The connection is handled off the test thread, so the test waits for the connect toast
		// before looking at the screen.
		waitForToast(app.getString(R.string.msg_usb_connect));
		assertEquals(R.drawable.usb_conn0, picture(screen, R.id.iv_system_usbsta));
		assertEquals(app.getString(R.string.msg_usb_connect), ShadowToast.getTextOfLatestToast());
		// The first packet the generator received is the read command built by
		// readCmdPacket(0x10).
		assertArrayEquals(UsbComm.readCmdPacket(0x10), generator.packets.get(0));
		assertEquals(Arrays.asList(UsbComm.ADDR_START_DEVICES), generator.writtenAddresses());
		// Hardware version and product id are filled in from the device's answers after the
		// connection.
		assertEquals("V1.a", text(screen, R.id.tv_system_hversion));
		assertEquals("V005750.0001", text(screen, R.id.tv_system_productid));

		generator.unplug(app);
		waitForToast(app.getString(R.string.msg_usb_disconnect));
		assertEquals(R.drawable.usb_disconn, picture(screen, R.id.iv_system_usbsta));
		assertEquals(app.getString(R.string.msg_usb_disconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switch12VFlipsAndSendsOnOff() {
		StandInGenerator generator = new StandInGenerator();
		generator.plugIn(app, true);
		SystemActivity screen = start();
		// Drops the start-up writes so only the switch's own writes remain in the log.
		generator.clearLog();

		screen.findViewById(R.id.iv_system_12v).performClick();
		// The switch starts on: the first click turns it off and writes 0, the second turns it
		// back on and writes 1.
		assertEquals(R.drawable.switch_off, picture(screen, R.id.iv_system_12v));
		assertEquals(0, generator.memory(UsbComm.ADDR_12V_ONOFF)[0]);
		screen.findViewById(R.id.iv_system_12v).performClick();
		assertEquals(R.drawable.switch_on, picture(screen, R.id.iv_system_12v));
		assertEquals(1, generator.memory(UsbComm.ADDR_12V_ONOFF)[0]);
		assertEquals(Arrays.asList(UsbComm.ADDR_12V_ONOFF, UsbComm.ADDR_12V_ONOFF), generator.writtenAddresses());
	}

	@Test
	public void switch12VWithoutDeviceOnlyFlipsThePicture() {
		SystemActivity screen = start();
		screen.findViewById(R.id.iv_system_12v).performClick();
		assertEquals(R.drawable.switch_off, picture(screen, R.id.iv_system_12v));
		// Without a device the click flips the picture but must not close the screen.
		assertTrue(!screen.isFinishing());
	}
}
