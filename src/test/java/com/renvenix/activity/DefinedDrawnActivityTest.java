/*
 * Robolectric tests of the custom and hand-drawn generator screen, opened from home as a user
 * would, that read back what reached the generator's memory. Values are read as big-endian 16-bit
 * words, and frequencies as two such words, and write order comes from writtenAddresses, so a test
 * clears the log just before the step it checks. Sends from the hand-drawn page end in a toast, so
 * awaitSend waits for the toast count to change and then lets 600 ms of posted work run. Reopening
 * the screen checks that settings and frames are kept.
 */
package com.renvenix.activity;

import static com.renvenix.activity.AppThreads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The landscape 1280x740 dp mdpi configuration gives one pixel per dp, so the touch coordinates
 * below land where the tests expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h740dp-land-mdpi")
public class DefinedDrawnActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final StandInGenerator generator = new StandInGenerator();
	private DefinedDrawnActivity screen;

	@Before
	public void plugIn() {
		generator.plugIn(app, true);
		Host.startUsbService(app);
	}

	/** Home, then its custom/hand-drawn entry, as a user opens the screen; waits for the link. */
	private void open() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The screen is built from the very Intent home started, so any extras home adds reach it.
		home.findViewById(R.id.iv_main_hand).performClick();
		screen = Robolectric.buildActivity(DefinedDrawnActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// Opening counts as done only once the USB status image shows usb_conn0, so later steps do
		// not race the connection.
		waitFor(() -> shadowOf(((ImageView) view("iv_hand_usbsta")).getDrawable()).getCreatedFromResId() == R.drawable.usb_conn0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String name) {
		// Ids are looked up by name at run time, so the helpers can take a channel suffix such as
		// "_ch1".
		return (T) screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private void click(String name) {
		view(name).performClick();
		idle();
	}

	private void type(String name, String text) {
		EditText field = view(name);
		// Focus is taken before the text is set, as a user's tap would, and the looper is idled so
		// any send the change causes has run before the check.
		field.requestFocus();
		field.setText(text);
		idle();
	}

	/** Turns a knob by touch from 3 o'clock through the given angle (clockwise is positive). */
	private void turn(String name, double degrees) {
		View knob = view(name);
		// r is a quarter of the width, so both points stay inside the knob; y grows downward on
		// screen, which is why a positive angle turns clockwise.
		float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx / 2;
		long t = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
		double a = Math.toRadians(degrees);
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
				cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
		idle();
	}

	private int word(int addr, int at) {
		byte[] m = generator.memory(addr);
		// The byte at at is the high byte, so 0x01 then 0x2C reads as 300.
		return (m[at] & 0xff) << 8 | (m[at + 1] & 0xff);
	}

	private int freqAt(int addr) {
		// For example, words 0x0004 and 0x93E0 give 0x000493E0, which is 300000.
		return word(addr, 0) << 16 | word(addr, 2);
	}

	/** Tunes one channel by every control and checks that each change reached the generator. */
	private void tune(String ch, int freqAddr, int paramsAddr, int enableAddr) {
		// Clearing the log here means the enable check at the end proves a write came from this
		// channel's tuning. This test reads the parameter words at offsets 0 (waveform position),
		// 2 (amplitude), 4 (zkb), 6 (offset) and 8 (phase).
		generator.clearLog();
		Spinner wave = view("sp_defined_waveform" + ch);
		wave.setSelection(7);
		idle();
		assertEquals(7, word(paramsAddr, 0));
		assertEquals(R.drawable.wave_sjb, shadowOf(view("iv_defined_bxt" + ch).getBackground()).getCreatedFromResId());
		click("iv_defined_left" + ch);
		assertEquals(6, word(paramsAddr, 0));
		assertEquals(6, wave.getSelectedItemPosition());

		type("et_defined_freq" + ch, "2500");
		// The device frequency is the typed value times 100: 2500 gives 250000, and a zoom-in adds
		// 10, giving 2600 and 260000.
		assertEquals(250000, freqAt(freqAddr));
		click("iv_defined_freq_zoomin" + ch);
		assertEquals(260000, freqAt(freqAddr));
		// 40 degrees is two whole 15-degree knob steps, since 40 / 15 truncates to 2, so the
		// knob's step of 100 takes 2600 to 2800.
		turn("rvf_defined_freq", 40);
		assertEquals(280000, freqAt(freqAddr));
		assertEquals("2800", text("et_defined_freq" + ch));

		type("et_defined_amplitude" + ch, "3000");
		click("iv_defined_amplitude_zoomout" + ch);
		assertEquals(2900, word(paramsAddr, 2));
		// -40 degrees is two steps down, so 2900 becomes 2700.
		turn("rva_defined_amplitude", -40);
		assertEquals(2700, word(paramsAddr, 2));

		type("et_defined_offset" + ch, "-500");
		// Negative offsets are sent as sign and magnitude: -500 is 0x8000 | 500, which is 0x81F4,
		// and a zoom-in makes it -400, which is 0x8190.
		assertEquals(0x81F4, word(paramsAddr, 6));
		click("iv_defined_offset_zoomin" + ch);
		assertEquals(0x8190, word(paramsAddr, 6));

		((SeekBar) view("sb_defined_phase" + ch)).setProgress(40);
		click("iv_defined_phase_zoomin" + ch);
		assertEquals(41, word(paramsAddr, 8));
		((SeekBar) view("sb_defined_zkb" + ch)).setProgress(30);
		click("iv_defined_zkb_zoomout" + ch);
		assertEquals(29, word(paramsAddr, 4));
		assertEquals("29%", text("tv_defined_zkb" + ch));
		assertTrue(generator.writtenAddresses().contains(enableAddr));
	}

	@Test
	public void customGeneratorSendsEveryChangeAndKeepsItsSettings() throws Exception {
		open();
		// Channel 1 uses the 0x21 addresses and channel 2 the 0x11 ones, at the same offsets.
		tune("_ch1", 0x21000000, 0x21010000, 0x210E0000);
		type("et_defined_amplitude_ch1", "");
		// The emptied field is checked only when focus moves on; the tip toast is shown and the
		// last sent amplitude, 2700, is put back.
		view("et_defined_offset_ch1").requestFocus();
		idle();
		assertEquals(app.getString(R.string.tip_null), ShadowToast.getTextOfLatestToast());
		assertEquals("2700", text("et_defined_amplitude_ch1"));

		tune("_ch2", 0x11000000, 0x11010000, 0x110E0000);
		click("btn_defined_sync");
		// The last packet written after sync must go to 0x000E0000 rather than to either channel's
		// address.
		assertEquals(Integer.valueOf(0x000E0000), generator.writtenAddresses().get(generator.writtenAddresses().size() - 1));

		// The first ten bytes of channel 2's parameters hold the five words that tune checked;
		// they are compared after reopening.
		byte[] ch1 = generator.memory(0x21010000), ch2 = generator.memory(0x11010000);
		click("rl_hand_back");
		assertTrue(screen.isFinishing());
		generator.clearLog();
		open();
		// Reopening must send channel 2's parameters again unchanged and show channel 1's values,
		// such as offset -400, with channel 2, the last one tuned, still highlighted.
		assertArrayEquals(Arrays.copyOf(ch2, 10), Arrays.copyOf(generator.memory(0x11010000), 10));
		assertEquals(280000, freqAt(0x21000000));
		assertEquals("-400", text("et_defined_offset_ch1"));
		assertEquals(41, ((SeekBar) view("sb_defined_phase_ch2")).getProgress());
		assertEquals(6, ((Spinner) view("sp_defined_waveform_ch1")).getSelectedItemPosition());
		assertEquals(screen.getColor(R.color.CH2), ((ColorDrawable) view("rl_defined_selected_ch2").getBackground()).getColor());
	}

	/** Runs a user's action that sends the hand-drawn wave and waits for the send's toast. */
	private interface Action {
		void run() throws Exception;
	}

	private void awaitSend(Action action) throws Exception {
		// Any new toast, success or failure, ends the wait, because only the count is compared.
		int toasts = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() != toasts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private void choose(String name, int position) {
		((Spinner) view(name)).setSelection(position);
		// 600 ms of looper time lets delayed posts from the selection run before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are pixels in the drawing view itself, dispatched to it directly.
		view("sfv_drawn").dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The device words of a frame's samples: (100 - row) * 25 for each of its 100 rows. */
	private int sample(int addr, int i) {
		return word(addr, 2 * i);
	}

	@Test
	public void handDrawnWaveIsSentAndKept() throws Exception {
		open();
		awaitSend(() -> click("rl_handdrawn"));
		choose("sp_drawn_totalframe", 1);
		// The drawing maps 4 pixels to a row and to a column, so y 80 is row 20, y 320 is row 80
		// and x 396 is column 99; the stroke then fills columns 0 to 98 with rows 20 to 79.
		touch(MotionEvent.ACTION_DOWN, 0, 80);
		touch(MotionEvent.ACTION_MOVE, 396, 320);
		touch(MotionEvent.ACTION_UP, 396, 320);
		// A stroke that leaves the drawing's top edge keeps its last column on the top row.
		touch(MotionEvent.ACTION_DOWN, 396, 320);
		touch(MotionEvent.ACTION_MOVE, 396, -20);
		touch(MotionEvent.ACTION_UP, 396, -20);
		choose("sp_drawn_editframe", 1);
		choose("sp_drawn_waveform", 7);
		((SeekBar) view("sb_drawn_amplitude")).setProgress(25);
		type("et_drawn_offset", "-300");
		((SeekBar) view("sb_drawn_freq")).setProgress(37);
		generator.clearLog();
		awaitSend(() -> click("rl_drawn_send"));

		assertEquals(app.getString(R.string.msg_send_success), ShadowToast.getTextOfLatestToast());
		// Frequency slider 37 shows 740Hz and reaches the device as 74000; amplitude slider 25
		// gives 5000 for the edited frame 1 while frame 0 keeps 1000, and offset -300 is 0x8000 |
		// 300, which is 0x812C.
		assertEquals(74000, freqAt(0x21000000));
		assertEquals(1000, word(0x21010000, 2));
		assertEquals(5000, word(0x21010100, 2));
		assertEquals(0x812C, word(0x21010100, 6));
		for (int i = 0; i < 99; i++) {
			// A sample is sent as (100 - row) * 25, so row 20 gives 2000 and column 98's row 79
			// gives 525.
			assertEquals((100 - (20 + 60 * i / 99)) * 25, sample(0x21020000, i));
		}
		assertEquals((100 - 1) * 25, sample(0x21020000, 99));
		assertEquals((100 - 99) * 25, sample(0x21020100, 0));
		assertEquals((100 - 1) * 25, sample(0x21020100, 49));
		assertEquals(1, word(0x21030000, 2));
		assertEquals(0, word(0x21030000, 4));
		assertTrue(generator.writtenAddresses().containsAll(Arrays.asList(0x210E0000, 0x11020000, 0x110E0000)));

		byte[] frame1 = generator.memory(0x21020000), frame2 = generator.memory(0x21020100);
		click("rl_hand_back");
		generator.clearLog();
		// Opening again ends in a send, which is why open is wrapped in awaitSend; the frames sent
		// must match the earlier ones byte for byte.
		awaitSend(this::open);
		assertArrayEquals(frame1, generator.memory(0x21020000));
		assertArrayEquals(frame2, generator.memory(0x21020100));
		assertEquals(1, ((Spinner) view("sp_drawn_totalframe")).getSelectedItemPosition());
		assertEquals(1, ((Spinner) view("sp_drawn_editframe")).getSelectedItemPosition());
		assertEquals(7, ((Spinner) view("sp_drawn_waveform")).getSelectedItemPosition());
		assertEquals("5000mv", text("tv_drawn_amplitude"));
		assertEquals("-300", text("et_drawn_offset"));
		assertEquals("740Hz", text("tv_drawn_freq"));
	}

	@Test
	public void openingOnTheCustomPageKeepsASavedThreeFrameDrawing() throws Exception {
		open();
		awaitSend(() -> click("rl_handdrawn"));
		// x 1100 is column 275, which is frame 2's column 75, and y 40 is row 10; after the tap
		// the test expects the frame-count spinner at position 2, kept across reopening.
		touch(MotionEvent.ACTION_DOWN, 1100, 40);
		touch(MotionEvent.ACTION_UP, 1100, 40);
		click("rl_userdefined");
		click("rl_hand_back");
		open();
		generator.clearLog();
		awaitSend(() -> click("rl_handdrawn"));
		assertEquals(2, ((Spinner) view("sp_drawn_totalframe")).getSelectedItemPosition());
		assertEquals((100 - 10) * 25, sample(0x21020200, 75));
	}

	@Test
	public void allFramesModeShowsTheFramesWithoutRewritingThem() throws Exception {
		open();
		awaitSend(() -> click("rl_handdrawn"));
		// Frame 0 gets offset 100 and frame 1 offset -300, sent as 0x812C; with edit frame 3
		// chosen the waveform spinner must show position 9, and amplitude 25 must reach frames 1
		// and 2 as 5000 while the offsets and first samples stay as they were set.
		choose("sp_drawn_editframe", 0);
		choose("sp_drawn_waveform", 0);
		type("et_drawn_offset", "100");
		choose("sp_drawn_editframe", 1);
		choose("sp_drawn_waveform", 7);
		type("et_drawn_offset", "-300");
		choose("sp_drawn_editframe", 3);
		assertEquals(9, ((Spinner) view("sp_drawn_waveform")).getSelectedItemPosition());
		((SeekBar) view("sb_drawn_amplitude")).setProgress(25);
		generator.clearLog();
		awaitSend(() -> click("rl_drawn_send"));

		assertEquals(100, word(0x21010000, 6));
		assertEquals(0x812C, word(0x21010100, 6));
		assertEquals(5000, word(0x21010100, 2));
		assertEquals(5000, word(0x21010200, 2));
		assertEquals((100 - 50) * 25, sample(0x21020000, 0));
		assertEquals((100 - 99) * 25, sample(0x21020100, 0));
	}

	@Test
	public void theChosenChannelStaysChosenAcrossThePages() throws Exception {
		open();
		// Channel 1 is chosen before switching pages; after coming back a 40-degree turn adds two
		// steps of 100 to channel 1's 1000, which the device sees as 120000.
		click("tl_defined_ch1");
		awaitSend(() -> click("rl_handdrawn"));
		click("rl_userdefined");
		generator.clearLog();
		turn("rvf_defined_freq", 40);
		assertEquals(120000, freqAt(0x21000000));
		assertEquals(screen.getColor(R.color.CH1), ((ColorDrawable) view("rl_defined_selected_ch1").getBackground()).getColor());
	}

	@Test
	public void aFailedSendIsReported() throws Exception {
		open();
		awaitSend(() -> click("rl_handdrawn"));
		// The failure is switched on only after the page has opened, so only the send fails.
		generator.failing = true;
		awaitSend(() -> click("rl_drawn_send"));
		assertEquals(app.getString(R.string.msg_send_faild), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fieldsKeepToTheGeneratorsRanges() throws Exception {
		open();
		// Fields are clamped to the generator's ranges: a frequency of 25000 comes back as 20000,
		// which is 2000000 on the device.
		type("et_defined_freq_ch1", "25000");
		assertEquals("20000", text("et_defined_freq_ch1"));
		assertEquals(2000000, freqAt(0x21000000));
		type("et_defined_amplitude_ch1", "18000");
		// With the amplitude typed as 18000, an offset of 5000 comes back as 2000, and -20000 is
		// sent as magnitude 10000 with the sign bit set.
		type("et_defined_offset_ch1", "5000");
		assertEquals("2000", text("et_defined_offset_ch1"));
		assertEquals(2000, word(0x21010000, 6));
		type("et_defined_offset_ch1", "-20000");
		assertEquals(0x8000 | 10000, word(0x21010000, 6));
	}
}
