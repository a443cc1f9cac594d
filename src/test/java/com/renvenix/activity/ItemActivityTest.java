/*
 * Robolectric tests of the item test screen, opened with an ITEM_SELECTED number as the catalogues
 * send it, that check the title, the example picture and the fragment each item shows, and the
 * exact packets each control change writes to the generator. connect builds a fresh generator and
 * screen, and open also clears the log so that a test's checks see only its own writes. signal
 * lists the address sequence expected for a sensor item, and word16 and word32 read big-endian
 * words back from memory. The last tests cover recreation, unplugging and the Back buttons.
 */
package com.renvenix.activity;

import static com.renvenix.activity.AppThreads.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvenix.fragment.Fragment1;
import com.renvenix.fragment.Fragment2;
import com.renvenix.fragment.Fragment4;
import com.renvenix.fragment.FragmentMotor;
import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;
import com.renvenix.usb.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 6 and 7: the sensor and actuator test screen, its fragments and what reaches the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h740dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInGenerator generator;
	private ActivityController<ItemActivity> controller;
	private ItemActivity screen;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the test screen of an item, as the catalogues do, with the generator plugged in. */
	private void connect(int item) {
		// A new generator on each call keeps memory from an earlier item out of the next one
		// within a test.
		generator = new StandInGenerator();
		generator.plugIn(app, true);
		Host.startUsbService(app);
		controller = Robolectric.buildActivity(ItemActivity.class,
				new Intent(app, ItemActivity.class).putExtra("ITEM_SELECTED", item)).setup();
		screen = controller.get();
		// Idling lets the screen's first send finish before any check.
		idle();
	}

	private void open(int item) {
		connect(item);
		// Packets sent while the screen starts are dropped here; the actuator tests call connect
		// to keep them.
		generator.clearLog();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private void slide(int id, int progress) {
		((SeekBar) screen.findViewById(id)).setProgress(progress);
		idle();
	}

	/** Taps a field and types in it; an empty text or a lone point then a tap elsewhere leaves it. */
	private void type(int id, String text) {
		EditText field = screen.findViewById(id);
		field.requestFocus();
		// Robolectric's activity does not follow the window's focus; the host's part is done here.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
		idle();
		// The touch lands 10 px inside the wave picture's corner, in window coordinates, and goes
		// through the activity's dispatchTouchEvent, the path a real tap outside the field would
		// take.
		if (text.isEmpty() || text.equals(".")) {
			View wave = screen.findViewById(R.id.iv_item_wave);
			int[] at = new int[2];
			wave.getLocationInWindow(at);
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
			idle();
		}
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int progress(int id) {
		return ((SeekBar) screen.findViewById(id)).getProgress();
	}

	private int word16(int addr, int at) {
		byte[] m = generator.memory(addr);
		// The byte at at is the high byte, as in the defined-screen tests.
		return (m[at] & 0xff) << 8 | (m[at + 1] & 0xff);
	}

	private int word32(int addr) {
		return word16(addr, 0) << 16 | word16(addr, 2);
	}

	/** The packets UsbData.sendCgqData writes for an item: clear, frequency, parameters (and data), output. */
	private static List<Integer> signal(int item) {
		// For item 0 the list is 0x21040000, 0x21000000, a single 0x21010000 and 0x210E0000; item
		// 14 has nine frames, each a parameter packet and four data packets, then four 0x21030000
		// packets and the output packet, 52 packets in all.
		List<Integer> a = new ArrayList<>(Arrays.asList(0x21040000, 0x21000000));
		int frames = item == 14 ? 9 : item == 6 || item == 7 ? 1 : 0;
		for (int i = 0; i < frames; i++) {
			a.add(0x21010000 + 0x100 * i);
			a.addAll(Collections.nCopies(4, 0x21020000 + 0x100 * i));
		}
		if (frames == 0) {
			a.add(0x21010000);
		}
		if (item == 10 || item == 23) {
			a.add(0x21010100);
		}
		if (frames > 0 || item == 10 || item == 23) {
			a.addAll(Collections.nCopies(4, 0x21030000));
		}
		a.add(0x210E0000);
		// Items 1, 3 and 4 also send the second channel's packets after the first channel's.
		if (item == 1 || item == 3 || item == 4) {
			a.addAll(Arrays.asList(0x11040000, 0x11000000, 0x11010000, 0x110E0000));
		}
		return a;
	}

	/** The example picture is shown, 1800x700, with a CH1 trace crossing it (notes may hide a column). */
	private void assertWaveShown() {
		ImageView wave = screen.findViewById(R.id.iv_item_wave);
		assertTrue(wave.isShown() && wave.getHeight() > 100);
		Bitmap picture = ((BitmapDrawable) wave.getDrawable()).getBitmap();
		assertEquals(1800 * 700, picture.getWidth() * picture.getHeight());
		int ch1 = app.getResources().getColor(R.color.CH1);
		// Columns 60 to 1780 are checked in steps of 10. For each one, i / 700 picks x, x + 2, x +
		// 4 or x + 6 and i % 700 picks the row, so a note over column x still lets the trace be
		// found up to six pixels to the right.
		for (int x = 60; x < 1790; x += 10) {
			boolean traced = false;
			for (int i = 0; i < 2800 && !traced; i++) {
				traced = picture.getPixel(x + i / 700 * 2, i % 700) == ch1;
			}
			assertTrue("trace at x " + x, traced);
		}
	}

	private void assertFragmentShown(Class<?> kind) {
		Fragment shown = screen.getFragmentManager().findFragmentById(R.id.fl_fragment);
		assertEquals(kind, shown.getClass());
		assertTrue(shown.getView().isShown() && shown.getView().getHeight() > 0);
	}

	@Test
	public void eachSensorShowsTitleWaveAndControlsAndSendsItsSignalOnEachChange() {
		String[] names = app.getResources().getStringArray(R.array.array_cgq_right);
		// Items are category * 10 + row, so 14 is category 1, row 4, and its title is names[1]
		// split on commas at index 4.
		int[] items = {0, 1, 2, 3, 4, 5, 6, 7, 10, 12, 13, 14, 20, 21, 22, 23};
		for (int item : items) {
			open(item);
			assertEquals(names[item / 10].split(",")[item % 10], text(R.id.tv_item_title));
			assertWaveShown();
			// Items 10 and 23 expect Fragment4, items 1, 3, 4 and 12 to 14 expect Fragment2, and
			// every other listed item expects Fragment1.
			assertFragmentShown(item == 10 || item == 23 ? Fragment4.class
					: item == 1 || item == 3 || item == 4 || item >= 12 && item <= 14 ? Fragment2.class : Fragment1.class);
			// One zoom-in on the first row sends the item's whole signal again, in the order that
			// signal gives.
			click(R.id.iv_item_zoomin_1);
			assertEquals("item " + item, signal(item), generator.writtenAddresses());
		}
	}

	@Test
	public void amplitudeFollowsFieldSliderAndStepsWithinItsRange() {
		// Item 0's amplitude runs from 0 to 5000: 9000 is clamped to 5000, the slider at 50 gives
		// 2500, a zoom-out steps 100 down to 2400, and an emptied field sends 0 with the bar at 0,
		// while the first parameter word and the frequency stay 5.
		open(0);
		type(R.id.et_item_value_1, "2000");
		assertEquals(signal(0), generator.writtenAddresses());
		assertEquals(5, word16(0x21010000, 0));
		assertEquals(2000, word16(0x21010000, 2));
		type(R.id.et_item_value_1, "9000");
		assertEquals("5000", text(R.id.et_item_value_1));
		assertEquals(5000, word16(0x21010000, 2));
		slide(R.id.sb_item_1, 50);
		assertEquals("2500", text(R.id.et_item_value_1));
		assertEquals(2500, word16(0x21010000, 2));
		click(R.id.iv_item_zoomout_1);
		assertEquals(2400, word16(0x21010000, 2));
		assertEquals(5, word32(0x21000000));
		type(R.id.et_item_value_1, "");
		assertEquals("0", text(R.id.et_item_value_1));
		assertEquals(0, word16(0x21010000, 2));
		assertEquals(0, progress(R.id.sb_item_1));
	}

	@Test
	public void decimalAmplitudeSendsItsWholeMillivoltsAndTheScreenCarriesOn() {
		open(0);
		// 1250.5 is sent as 1250; after focus is cleared a zoom-in adds 100, giving 1350, so the
		// screen still responds.
		type(R.id.et_item_value_1, "1250.5");
		assertEquals(1250, word16(0x21010000, 2));
		screen.findViewById(R.id.et_item_value_1).clearFocus();
		click(R.id.iv_item_zoomin_1);
		assertEquals(1350, word16(0x21010000, 2));
	}

	@Test
	public void aLonePointFallsBackToTheMinimumAndAnOverlongNumberToTheMaximum() {
		// A lone point sends the field's minimum: 0 for amplitudes, 10000 for item 10's second
		// value at the frequency address and 1 for item 30's fourth value. An overlong number is
		// clamped to the maximum, 5000 for item 1 and 10000 for item 10.
		open(0);
		type(R.id.et_item_value_1, ".");
		assertEquals("0", text(R.id.et_item_value_1));
		assertEquals(0, word16(0x21010000, 2));

		open(1);
		type(R.id.et_item_value_1, "99999999999");
		assertEquals("5000", text(R.id.et_item_value_1));
		assertEquals(5000, word16(0x21010000, 2));
		type(R.id.et_item_value_2, ".");
		assertEquals(0, word16(0x11010000, 2));

		open(10);
		type(R.id.et_item_value_1, "99999999999");
		assertEquals(10000, word16(0x21010000, 2));
		type(R.id.et_item_value_2, ".");
		assertEquals(10000, word32(0x21000000));

		open(30);
		type(R.id.et_item_value_4, ".");
		assertEquals(1, word32(0x32000000));
	}

	@Test
	public void oxygenAndBufferedItemsSendTheBundledSamplesAtTheTypedFrequency() {
		open(6);
		// The typed frequency reaches the device times 100, so 3 gives 300 and 250 gives 25000; an
		// emptied field sends 100 for item 6 and 5000 for item 14.
		type(R.id.et_item_value_1, "3");
		assertEquals(300, word32(0x21000000));
		assertFrameSent(FileStorage.readItemData("DATA_OXYGEN.dat", app), 0);
		type(R.id.et_item_value_1, "");
		assertEquals(100, word32(0x21000000));

		open(14);
		type(R.id.et_item_value_2, "250");
		assertEquals(25000, word32(0x21000000));
		short[] knock = FileStorage.readItemData("CGQ_AC_ITEM_4.dat", app);
		assertFrameSent(knock, 3);
		// Frame 3's parameter block must carry the offset word with the sign bit set over 750,
		// which the test writes as 1500 / 2.
		assertEquals(0x8000 | 1500 / 2, word16(0x21010300, 6));
		type(R.id.et_item_value_2, "");
		assertEquals(5000, word32(0x21000000));
	}

	/** Frame i of the samples reached the device as (100 - s) * 25, high byte first. */
	private void assertFrameSent(short[] samples, int frame) {
		// Frames are 100 samples each; frame f's data starts at 0x21020000 + 0x100 * f at two
		// bytes a sample, so a sample of 40 must read (100 - 40) * 25, which is 1500.
		assertEquals(0, samples.length % 100);
		for (int j = 0; j < 100; j++) {
			int s = samples[frame * 100 + j];
			assertTrue(s >= 0 && s <= 100);
			assertEquals((100 - s) * 25, word16(0x21020000 + 0x100 * frame, j * 2));
		}
	}

	@Test
	public void coupledTracksFollowEachOther() {
		open(3);
		// Item 3's tracks mirror each other: a zoom-out takes the first track from 4000 to 3900,
		// and the second becomes 4000 - 3900 + 1000, which is 1100.
		click(R.id.iv_item_zoomout_1);
		assertEquals(3900, word16(0x21010000, 2));
		assertEquals(4000 - 3900 + 1000, word16(0x11010000, 2));
		assertEquals("1100", text(R.id.et_item_value_2));
		// Bars show the value's place in its range, 1000..4000 for both tracks.
		type(R.id.et_item_value_1, "2500");
		assertEquals(2500, word16(0x11010000, 2));
		assertEquals(50, progress(R.id.sb_item_1));
		assertEquals(50, progress(R.id.sb_item_2));
		// 3100 typed into the second track gives the first 4000 - 3100 + 1000, which is 1900, with
		// bars at 70 and 30.
		type(R.id.et_item_value_2, "3100");
		assertEquals(1900, word16(0x21010000, 2));
		assertEquals(70, progress(R.id.sb_item_2));
		assertEquals(30, progress(R.id.sb_item_1));

		open(4);
		// Item 4's second track is half the first, so 700 typed there gives 1400; the first
		// track's slider at 50 gives 200 + 50 * 38, which is 2100, and the second track 1050.
		type(R.id.et_item_value_2, "700");
		assertEquals(700, word16(0x11010000, 2));
		assertEquals(1400, word16(0x21010000, 2));
		slide(R.id.sb_item_1, 50);
		assertEquals(200 + 50 * 38, word16(0x21010000, 2));
		assertEquals((200 + 50 * 38) / 2, word16(0x11010000, 2));
	}

	@Test
	public void crankRowsSetToothCountsAndAmplitude() {
		open(10);
		// One zoom-in on row 3 and one zoom-out on row 4 leave 59 and 1 in the first two words at
		// 0x21030000. An amplitude of 4000 is written to both parameter blocks, and the second
		// block's first word is 4.
		click(R.id.iv_item_zoomin_3);
		click(R.id.iv_item_zoomout_4);
		assertEquals(59, word16(0x21030000, 0));
		assertEquals(1, word16(0x21030000, 2));
		assertEquals("59", text(R.id.et_item_value_3));
		type(R.id.et_item_value_1, "4000");
		assertEquals(4000, word16(0x21010000, 2));
		assertEquals(4000, word16(0x21010100, 2));
		assertEquals(4, word16(0x21010100, 0));
	}

	@Test
	public void actuatorSwitchesBothValvesOnAndSendsEachChannel() {
		connect(30);
		// connect keeps the start-up packets: item 30 writes 0xE0000000, sets the first byte at
		// 0x31010000 and at 0x32010000 to 1, then sends both channel blocks, each with 10 in its
		// first and third words.
		assertEquals(Arrays.asList(0xE0000000, 0x31010000, 0x32010000, 0x31000000, 0x32000000),
				generator.writtenAddresses());
		assertEquals(1, generator.memory(0x31010000)[0]);
		assertEquals(1, generator.memory(0x32010000)[0]);
		assertEquals(10, word32(0x31000000));
		assertEquals(10, word16(0x31000000, 4));
		assertEquals(app.getResources().getStringArray(R.array.array_zxq)[0], text(R.id.tv_item_title));
		assertWaveShown();
		assertFragmentShown(Fragment4.class);

		generator.clearLog();
		click(R.id.iv_item_zoomin_1);
		type(R.id.et_item_value_4, "50");
		// After the log is cleared, a zoom-in on row 1 rewrites only 0x31000000 and the value 50
		// typed on row 4 only 0x32000000, in that order.
		assertEquals(Arrays.asList(0x31000000, 0x32000000), generator.writtenAddresses());
		assertEquals(11, word16(0x31000000, 4));
		assertEquals(50, word32(0x32000000));

		connect(31);
		// Item 31 starts with 0xE0000000, the two valve bytes and 0x33000000, and shows
		// FragmentMotor. Its F button writes 0x34000000 and its Z button 0x33000000, with 1000 and
		// 20 in its words.
		assertEquals(Arrays.asList(0xE0000000, 0x31010000, 0x32010000, 0x33000000), generator.writtenAddresses());
		assertFragmentShown(FragmentMotor.class);
		generator.clearLog();
		click(R.id.btn_motor_f);
		click(R.id.btn_motor_z);
		assertEquals(Arrays.asList(0x34000000, 0x33000000), generator.writtenAddresses());
		assertEquals(1000, word32(0x33000000));
		assertEquals(20, word16(0x33000000, 4));
	}

	@Test
	public void valveRowsTakeSlidersStepsAndFallBackToTheMinimumFrequency() {
		open(32);
		// Row 3's slider at 40 writes 40 to the third word at 0x32000000. Row 2's slider at 100
		// sends frequency 100 and a zoom-out 99, and an emptied row 4 sends the minimum, 1.
		slide(R.id.sb_item_3, 40);
		assertEquals(40, word16(0x32000000, 4));
		assertEquals("40", text(R.id.et_item_value_3));
		slide(R.id.sb_item_2, 100);
		assertEquals(100, word32(0x31000000));
		click(R.id.iv_item_zoomout_2);
		assertEquals(99, word32(0x31000000));
		type(R.id.et_item_value_4, "");
		assertEquals(1, word32(0x32000000));
	}

	@Test
	public void eachFragmentIsBuiltAgainWhenTheScreenIsRecreated() {
		for (int item : new int[] {0, 1, 10, 31}) {
			open(item);
			// After recreation the fragment must be built again and its controls must still reach
			// the device: the full signal, or for item 31 the single 0x33000000 packet.
			screen = controller.recreate().get();
			idle();
			assertFragmentShown(item == 0 ? Fragment1.class : item == 1 ? Fragment2.class
					: item == 10 ? Fragment4.class : FragmentMotor.class);
			generator.clearLog();
			click(item == 31 ? R.id.btn_motor_z : R.id.iv_item_zoomin_1);
			assertEquals("item " + item, item == 31 ? Arrays.asList(0x33000000) : signal(item),
					generator.writtenAddresses());
		}
	}

	@Test
	public void unpluggingStopsTheSignalsAndBackReturnsToTheCatalogue() throws InterruptedException {
		open(0);
		generator.unplug(app);
		// The disconnect toast may arrive after more than one idle, so waitForToast polls for it;
		// after that a click must leave generator.packets empty.
		waitForToast(app.getString(R.string.msg_usb_disconnect));
		assertEquals(app.getString(R.string.msg_usb_disconnect), ShadowToast.getTextOfLatestToast());
		click(R.id.iv_item_zoomin_1);
		assertTrue(generator.packets.isEmpty());
		// Back returns to the catalogue the item belongs to: the sensor list for item 0 and the
		// actuator list for item 35.
		click(R.id.rl_item_back);
		assertEquals(CgqActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		open(35);
		click(R.id.rl_item_back);
		assertEquals(ZxqActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
