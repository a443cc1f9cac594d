package com.renvenix.activity;

import static com.renvenix.activity.AppThreads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h740dp-land-mdpi")
public class ZsActivityTest {
	// The editor's cells at this screen size: a label column of 80 px, then 40 x 135 px per frame and row.
	private static final int START_X = 80, CELL_W = 40, CELL_H = 135;
	/**
	 * COUNT1 and COUNT2 are the run-count addresses of CH1 and CH2, as channel() writes them; SYNC
	 * closes each channel's sequence.
	 */
	private static final int COUNT1 = 0x21030000, COUNT2 = 0x11030000, SYNC = 0x000E0000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final StandInGenerator generator = new StandInGenerator();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the send thread's toast, and returns its text. */
	private static String awaitToast() throws InterruptedException {
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		String text = ShadowToast.getTextOfLatestToast();
		// Reset so the next call waits for a new toast instead of returning this one.
		ShadowToast.reset();
		return text;
	}

	/** Opens the editor as home (item -1) or the catalogue does, with the generator plugged in. */
	private ZsActivity open(int item) throws InterruptedException {
		Intent intent = new Intent(app, ZsActivity.class);
		if (item != -1) {
			intent.putExtra("ITEM_SELECTED", item);
		}
		ZsActivity zs = Robolectric.buildActivity(ZsActivity.class, intent).setup().get();
		// Binding connects: the device is started and sent the screen's values.
		idle();
		assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		// The first draw; in item mode the item's values are sent once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		if (item != -1) {
			assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		}
		return zs;
	}

	private ZsActivity plugInAndOpen(int item) throws InterruptedException {
		generator.plugIn(app, true);
		Host.startUsbService(app);
		return open(item);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps a frame's cell in row 0 (phase), 1 (middle) or 2 (bottom) of the editor. */
	private static void tap(ZsActivity zs, int frame, int row) {
		View rows = zs.findViewById(R.id.sfv_zs);
		// Integer halves put the tap mid-cell: frame 5 in row 1 lands at x = 80 + 200 + 20 = 300,
		// y = 135 + 67 = 202.
		float x = START_X + CELL_W * frame + CELL_W / 2, y = CELL_H * row + CELL_H / 2;
		touch(rows, MotionEvent.ACTION_DOWN, x, y);
		touch(rows, MotionEvent.ACTION_UP, x, y);
	}

	/** Puts a finger on a seek bar where it reads progress (of 100) and lifts it. */
	private static void slide(ZsActivity zs, int id, int progress) {
		View bar = zs.findViewById(id);
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// Progress is measured across the track between the bar's paddings; down, move and up at
		// one point set the bar there.
		float x = bar.getPaddingLeft() + width * progress / 100, y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, x, y);
		touch(bar, MotionEvent.ACTION_MOVE, x, y);
		touch(bar, MotionEvent.ACTION_UP, x, y);
	}

	/** Turns a knob clockwise (screen angles, y down) from one angle to another. */
	private static void turn(ZsActivity zs, int id, double from, double to) {
		View knob = zs.findViewById(id);
		// Points sit at a quarter of the knob's width from its centre; with y pointing down, going
		// from 0 to 90 degrees moves from the right side to the bottom, a clockwise turn.
		float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx / 2;
		touch(knob, MotionEvent.ACTION_DOWN, cx + r * (float) Math.cos(Math.toRadians(from)), cy + r * (float) Math.sin(Math.toRadians(from)));
		touch(knob, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(Math.toRadians(to)), cy + r * (float) Math.sin(Math.toRadians(to)));
		touch(knob, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(Math.toRadians(to)), cy + r * (float) Math.sin(Math.toRadians(to)));
	}

	private static String text(ZsActivity zs, int id) {
		return ((TextView) zs.findViewById(id)).getText().toString();
	}

	/** The first bytes the device holds at an address. */
	private byte[] at(int addr, int length) {
		return Arrays.copyOf(generator.memory(addr), length);
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/** What sendZsData writes for a channel (0x21 CH1, 0x11 CH2) with the given number of runs. */
	private static List<Integer> channel(int ch, int runs) {
		// Each channel writes runs + 8 addresses: a control address, the frequency address, one
		// parameter address per run 0x100 apart, the count address four times, a closing address,
		// then SYNC.
		Integer[] list = new Integer[runs + 8];
		list[0] = ch << 24 | 0x040000;
		list[1] = ch << 24;
		for (int i = 0; i < runs; i++) {
			list[2 + i] = ch << 24 | 0x010000 | i * 0x100;
		}
		for (int i = 0; i < 4; i++) {
			list[2 + runs + i] = ch << 24 | 0x030000;
		}
		list[runs + 6] = ch << 24 | 0x0E0000;
		list[runs + 7] = SYNC;
		return Arrays.asList(list);
	}

	private static List<Integer> concat(List<Integer> a, List<Integer> b) {
		Integer[] all = Arrays.copyOf(a.toArray(new Integer[0]), a.size() + b.size());
		System.arraycopy(b.toArray(new Integer[0]), 0, all, a.size(), b.size());
		return Arrays.asList(all);
	}

	@Test
	public void freeModeEditsSendsBothChannelsAndComesBackFromPreferences() throws Exception {
		ZsActivity zs = plugInAndOpen(-1);
		tap(zs, 5, 1); // CH1 frame 5: falling edge (2) to rising edge (3)
		tap(zs, 0, 2); // CH2 frame 0: inverted sine (0) to sine (1)
		slide(zs, R.id.sb_zs_frame, 25); // 30 frames
		slide(zs, R.id.sb_zs_freq, 37); // 740 Hz
		turn(zs, R.id.rva_zs_ch1, 0, 90); // six steps of 100 up: 1600
		turn(zs, R.id.rva_zs_ch2, 90, 0); // six steps down: 400
		assertEquals("30", text(zs, R.id.tv_zs_frame));
		assertEquals("740", text(zs, R.id.et_zs_freq));

		generator.clearLog();
		zs.findViewById(R.id.btn_zs_send).performClick();
		assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		// Three runs on CH1 (frames 0-4, the edited frame 5, frames 6-29) and two on CH2 (the
		// edited frame 0, frames 1-29).
		assertEquals(concat(channel(0x21, 3), channel(0x11, 2)), generator.writtenAddresses());
		// Four big-endian bytes: 0x00012110 = 74000, in hundredths of a hertz.
		assertArrayEquals(bytes(0, 1, 0x21, 0x10), at(0x21000000, 4)); // 740.00 Hz
		// id, amplitude, duty 50, offset, phase
		assertArrayEquals(bytes(0, 3, 0x06, 0x40, 0, 50, 0, 0, 0, 0), at(0x21010100, 10));
		// Two bytes per run count its frames: 5 + 1 + 24 = 30.
		assertArrayEquals(bytes(0, 5, 0, 1, 0, 24, 0, 0), at(COUNT1, 8));
		// Amplitude 0x0190 = 400; the offset's top bit marks it negative and 0x00C8 = 200 gives
		// its size.
		assertArrayEquals(bytes(0, 1, 0x01, 0x90, 0, 50, 0x80, 0xC8, 0, 0), at(0x11010000, 10)); // offset -200
		// CH2's runs count 1 + 29 = 30 frames.
		assertArrayEquals(bytes(0, 1, 0, 29, 0, 0), at(COUNT2, 6));

		zs.findViewById(R.id.rl_zs_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(zs).getNextStartedActivity().getComponent().getClassName());
		generator.clearLog();
		ZsActivity again = open(-1);
		// The reopened free editor shows the saved frame count and frequency, and the device again
		// holds the saved runs.
		assertEquals("30", text(again, R.id.tv_zs_frame));
		assertEquals("740", text(again, R.id.et_zs_freq));
		assertArrayEquals(bytes(0, 5, 0, 1, 0, 24, 0, 0), at(COUNT1, 8));
		assertArrayEquals(bytes(0, 3, 0x06, 0x40), at(0x21010100, 4));
		assertArrayEquals(bytes(0, 1, 0x01, 0x90), at(0x11010000, 4));
	}

	@Test
	public void defaultResetsTheValuesAndSendsThem() throws Exception {
		ZsActivity zs = plugInAndOpen(-1);
		tap(zs, 5, 1);
		slide(zs, R.id.sb_zs_frame, 25);
		turn(zs, R.id.rva_zs_ch1, 0, 90);

		generator.clearLog();
		zs.findViewById(R.id.btn_zs_default).performClick();
		assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		// Default restores 60 frames at 500 Hz with one run per channel, amplitude 0x03E8 = 1000
		// and a count of 60.
		assertEquals("60", text(zs, R.id.tv_zs_frame));
		assertEquals("500", text(zs, R.id.et_zs_freq));
		assertEquals(concat(channel(0x21, 1), channel(0x11, 1)), generator.writtenAddresses());
		assertArrayEquals(bytes(0, 2, 0x03, 0xE8), at(0x21010000, 4));
		assertArrayEquals(bytes(0, 60, 0, 0), at(COUNT1, 4));
	}

	@Test
	public void item11ShowsItsDefaultsAndSendsTheBottomRowOnCh1() throws Exception {
		ZsActivity zs = plugInAndOpen(11);
		assertEquals("Magnetic crank / cam sensor", text(zs, R.id.tv_zs_title));
		// This item drives CH1 only, so the CH2 knob is hidden.
		assertEquals(View.INVISIBLE, zs.findViewById(R.id.rva_zs_ch2).getVisibility());
		assertEquals("60", text(zs, R.id.tv_zs_frame));
		tap(zs, 0, 2); // frame 0 of the sine row: id 0 to 1

		generator.clearLog();
		zs.findViewById(R.id.btn_zs_send).performClick();
		assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		assertEquals(channel(0x21, 2), generator.writtenAddresses());
		// Same offset rule as above: top bit set and 0x01F4 = 500.
		assertArrayEquals(bytes(0, 1, 0x03, 0xE8, 0, 50, 0x81, 0xF4, 0, 0), at(0x21010000, 10)); // offset -500
		// A first run of one frame counts 1, the other 59 frames 59.
		assertArrayEquals(bytes(0, 1, 0, 59, 0, 0), at(COUNT1, 6));

		// Default sends the item's reset wave, on CH1 only.
		generator.clearLog();
		zs.findViewById(R.id.btn_zs_default).performClick();
		// The default send is awaited only after 500 ms of looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		assertEquals(channel(0x21, 1), generator.writtenAddresses());
	}

	@Test
	public void item24SendsCh1OnlyAndBackReturnsToTheCatalogue() throws Exception {
		ZsActivity zs = plugInAndOpen(24);
		assertEquals("Hall crank / cam sensor", text(zs, R.id.tv_zs_title));
		tap(zs, 0, 2); // CH1 sits in the bottom row here: id 2 to 3

		generator.clearLog();
		zs.findViewById(R.id.btn_zs_send).performClick();
		assertEquals(app.getString(R.string.msg_send_success), awaitToast());
		assertEquals(channel(0x21, 2), generator.writtenAddresses());
		assertArrayEquals(bytes(0, 3, 0x03, 0xE8, 0, 50, 0, 0, 0, 0), at(0x21010000, 10));
		assertArrayEquals(bytes(0, 1, 0, 59, 0, 0), at(COUNT1, 6));

		zs.findViewById(R.id.rl_zs_back).performClick();
		Intent back = shadowOf(zs).getNextStartedActivity();
		// An item's editor goes back to the catalogue and passes the same item index.
		assertEquals(CgqActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(24, back.getIntExtra("ITEM_SELECTED", -1));
	}

	@Test
	public void withNoDeviceSendAndDefaultDoNothing() throws Exception {
		Host.startUsbService(app);
		ZsActivity zs = Robolectric.buildActivity(ZsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(zs, 3, 1);
		zs.findViewById(R.id.btn_zs_send).performClick();
		zs.findViewById(R.id.btn_zs_default).performClick();
		// Gives any send thread time to run; without a device neither button may show a dialog or
		// a toast.
		Thread.sleep(200);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(zs.isFinishing());
	}

	@Test
	public void aDeviceThatStopsAnsweringGivesTheFailureToast() throws Exception {
		ZsActivity zs = plugInAndOpen(-1);
		// With the generator not answering, the send thread ends with the failure toast.
		generator.failing = true;
		zs.findViewById(R.id.btn_zs_send).performClick();
		assertEquals(app.getString(R.string.msg_send_faild), awaitToast());
	}
}
