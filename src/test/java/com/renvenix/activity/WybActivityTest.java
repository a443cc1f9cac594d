package com.renvenix.activity;

import static com.renvenix.activity.AppThreads.waitFor;
import static com.renvenix.activity.AppThreads.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.TextView;

import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.ShadowDrawingSurfaceView;
import com.renvenix.stubs.StandInGenerator;
import com.renvenix.usb.UsbComm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h740dp-land-mdpi")
public class WybActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final StandInGenerator generator = new StandInGenerator();
	private final List<WybActivity> opened = new ArrayList<>();

	/**
	 * Advances 300 ms of main-looper time so the first draw and the binding have happened before
	 * the test reads the surface.
	 */
	private WybActivity open() {
		WybActivity wyb = Robolectric.buildActivity(WybActivity.class).setup().get();
		opened.add(wyb);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return wyb;
	}

	/** Leaves each screen that a test left open, also after a failure, so that its meter thread stops. */
	@After
	public void leaveOpenScreens() {
		for (WybActivity wyb : opened) {
			if (!wyb.isFinishing()) {
				leave(wyb);
			}
		}
	}

	private static void click(WybActivity wyb, int id) {
		wyb.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the meter and waits until its thread is quiet: no new read between two looks. */
	private void stop(WybActivity wyb) throws InterruptedException {
		click(wyb, R.id.rl_wyb_sta);
		int[] reads = {-1};
		// The lambda compares the previous count with the new one while storing it; starting at -1
		// forces at least two polls, and it returns only when no packet arrived between two looks.
		waitFor(() -> reads[0] == (reads[0] = generator.packets.size()));
	}

	private static void leave(WybActivity wyb) {
		wyb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Bitmap surface(WybActivity wyb) {
		// The shadowed surface view keeps the last bitmap drawn through it.
		return ((ShadowDrawingSurfaceView) Shadow.extract(wyb.findViewById(R.id.sfv_wyb))).drawn();
	}

	private static boolean lit(Bitmap b, int x, int y) {
		// A pixel counts as lit when its low (blue) byte is above 0x80.
		return (b.getPixel(x, y) & 0xFF) > 0x80;
	}

	/** Reads the meter as a user does: the four seven-segment digits, the sign and the decimal point. */
	private static String shown(Bitmap b) {
		// The meter's origin relative to the bitmap centre; every probe below is an offset from
		// it, so these numbers must follow the screen's drawing code.
		int xPos = b.getWidth() / 2 - 260 - 80, yPos = b.getHeight() / 2 + 80;
		int[][] points = {{80, 40}, {40, 80}, {80, 120}, {40, 160}, {40, 0}, {0, 40}, {0, 120}};
		String glyphs = "0123456789", text = "";
		int[] segments = {0x7D, 0x05, 0x5B, 0x1F, 0x27, 0x3E, 0x7E, 0x15, 0x7F, 0x3F};
		boolean minus = false;
		// A minus sign is any lit pixel on a 30-pixel strip just left of the first digit.
		for (int x = xPos - 5; x < xPos + 25; x++) {
			minus |= lit(b, x, yPos - 14);
		}
		for (int k = 0; k < 4; k++) {
			// The point before digit k sits to the right of digit k-1, digits being 130 pixels
			// apart, so it is only checked from the second digit on.
			if (k > 0 && lit(b, xPos + 211 + 130 * (k - 1), yPos - 6)) {
				text += ".";
			}
			int x = xPos + 100 + 130 * k, y = yPos - 150, seg = 0;
			// Bit b of the mask is set when the probe at points[b] inside the digit's box is lit;
			// the mask's index in segments is the digit.
			for (int bit = 0; bit < 7; bit++) {
				seg |= lit(b, x + points[bit][0], y + points[bit][1]) ? 1 << bit : 0;
			}
			int digit = Arrays.stream(segments).boxed().toList().indexOf(seg);
			// An empty mask becomes a blank and a mask not in the table becomes "?", so a wrong
			// drawing shows up in the compared string.
			text += seg == 0 ? " " : digit < 0 ? "?" : glyphs.charAt(digit);
		}
		return (minus ? "-" : "") + text;
	}

	private static void save(Bitmap b, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void meterTakesTheModesShowsTheReadingsRunsStopsAndKeepsTheMode() throws Exception {
		generator.plugIn(app, true);
		Host.startUsbService(app);
		// With the generator not answering, the entry screen shows the DC-voltage title and 0000.
		generator.failing = true;
		WybActivity wyb = open();
		TextView title = wyb.findViewById(R.id.tv_wyb_title);
		assertEquals(app.getString(R.string.wyb_DCV), title.getText().toString());
		assertEquals("0000", shown(surface(wyb)));
		save(surface(wyb), "wyb-entry");
		generator.failing = false;

		int[] buttons = {R.id.btn_wyb_acv, R.id.btn_wyb_r, R.id.btn_wyb_diode, R.id.btn_wyb_cont, R.id.btn_wyb_dcv,
				R.id.btn_wyb_cap};
		int[] titles = {R.string.wyb_ACV, R.string.wyb_R, R.string.wyb_DIODE, R.string.wyb_CONT, R.string.wyb_DCV,
				R.string.wyb_CAP};
		String[][] readings = {{"-0.560", "V"}, {"4.700", "kOhm"}, {"0.612", "V"}, {"0.012", "Ohm"}, {"12.34", "V"},
				{"100.0", "nF"}};
		for (int i = 0; i < buttons.length; i++) {
			click(wyb, buttons[i]);
			// The reading is set after the click so the wait below only passes once the new mode's
			// value is drawn.
			generator.setReading(readings[i][0], readings[i][1]);
			int modes = i + 1;
			String reading = readings[i][0];
			// Each mode click writes one address, so after button i exactly i + 1 writes are
			// logged; modes and reading are copied into effectively final locals for the lambda.
			waitFor(() -> generator.writtenAddresses().size() == modes && reading.equals(shown(surface(wyb))));
			stop(wyb);
			assertEquals(app.getString(titles[i]), title.getText().toString());
			assertEquals(readings[i][0], shown(surface(wyb)));
			save(surface(wyb), "wyb-" + i);
			// Each mode but the last is run again; the last leaves the meter stopped for the
			// checks below.
			if (i < buttons.length - 1) {
				click(wyb, R.id.rl_wyb_sta);
			}
		}
		assertEquals(Arrays.asList(UsbComm.ADDR_WYB_AC, UsbComm.ADDR_WYB_R, UsbComm.ADDR_WYB_DIODE, UsbComm.ADDR_WYB_ONOFF,
				UsbComm.ADDR_WYB_DC, UsbComm.ADDR_WYB_CAP), generator.writtenAddresses());

		assertEquals("STOP", ((TextView) wyb.findViewById(R.id.tv_wyb_sta)).getText().toString());
		generator.setReading("0.220", "uF");
		// Two of the stopped thread's 100 ms turns, in which it must not read.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Still the old value: a stopped meter takes no new reading.
		assertEquals("100.0", shown(surface(wyb)));
		click(wyb, R.id.rl_wyb_sta);
		waitFor(() -> "0.220".equals(shown(surface(wyb))));
		stop(wyb);
		assertEquals("0.220", shown(surface(wyb)));

		leave(wyb);
		// Two back presses start only one screen, the home screen.
		leave(wyb);
		assertEquals(MainActivity.class.getName(), shadowOf(wyb).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(wyb).getNextStartedActivity());
		generator.clearLog();
		WybActivity again = open();
		// The reopened screen keeps the last chosen mode, capacitance, and its first write is that
		// mode's address.
		assertEquals(app.getString(R.string.wyb_CAP), ((TextView) again.findViewById(R.id.tv_wyb_title)).getText().toString());
		waitFor(() -> !generator.writtenAddresses().isEmpty());
		assertEquals(UsbComm.ADDR_WYB_CAP, (int) generator.writtenAddresses().get(0));
		leave(again);
	}

	@Test
	public void aReconnectStartsTheDeviceAndRunSendsTheModeAgain() throws Exception {
		generator.plugIn(app, true);
		Host.startUsbService(app);
		WybActivity wyb = open();
		stop(wyb);
		generator.unplug(app);
		waitForToast(app.getString(R.string.msg_usb_disconnect));
		assertEquals(app.getString(R.string.msg_usb_disconnect), ShadowToast.getTextOfLatestToast());
		generator.clearLog();
		generator.plugIn(app, true);
		waitForToast(app.getString(R.string.msg_usb_connect));
		assertEquals(app.getString(R.string.msg_usb_connect), ShadowToast.getTextOfLatestToast());
		// A reconnect only starts the device; the meter's mode is sent again when run is pressed.
		assertEquals(Arrays.asList(UsbComm.ADDR_START_DEVICES), generator.writtenAddresses());
		click(wyb, R.id.rl_wyb_sta);
		waitFor(() -> generator.writtenAddresses().size() == 2);
		assertEquals(Arrays.asList(UsbComm.ADDR_START_DEVICES, UsbComm.ADDR_WYB_DC), generator.writtenAddresses());
		leave(wyb);
	}

	/** Whether anything is drawn where the unit goes. */
	private static boolean unitShown(Bitmap b) {
		int xPos = b.getWidth() / 2 - 260 - 80, yPos = b.getHeight() / 2 + 80;
		for (int x = xPos + 630; x < xPos + 720; x++) {
			for (int y = yPos - 40; y < yPos + 25; y++) {
				if (lit(b, x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void signFirstPointAndOnlyTheUnitTheModeReadsAreDrawnAndResumeRedraws() throws Exception {
		generator.plugIn(app, true);
		Host.startUsbService(app);
		// A reading with several points must be drawn with its sign and only its first point.
		generator.setReading("-1.2.3.4", "V");
		ActivityController<WybActivity> controller = Robolectric.buildActivity(WybActivity.class).setup();
		WybActivity wyb = controller.get();
		opened.add(wyb);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> "-1.234".equals(shown(surface(wyb))) && unitShown(surface(wyb)));
		stop(wyb);
		assertEquals("-1.234", shown(surface(wyb)));
		assertTrue(unitShown(surface(wyb)));

		click(wyb, R.id.rl_wyb_sta);
		click(wyb, R.id.btn_wyb_r);
		// In resistance mode a reading in volts is drawn without its unit.
		waitFor(() -> "-1.234".equals(shown(surface(wyb))) && !unitShown(surface(wyb)));
		stop(wyb);
		assertEquals("-1.234", shown(surface(wyb)));
		assertFalse(unitShown(surface(wyb)));

		// Clearing the bitmap shows that pause and resume redraw the last reading from the
		// screen's own state.
		surface(wyb).eraseColor(0);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("-1.234", shown(surface(wyb)));
		leave(wyb);
	}
}
