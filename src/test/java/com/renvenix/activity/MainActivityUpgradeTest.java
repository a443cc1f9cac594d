package com.renvenix.activity;

import static com.renvenix.activity.AppThreads.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;

import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;
import com.renvenix.usb.UsbComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityUpgradeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A generator in bootloader mode on firmware 1.9, which the bundled image replaces. */
	private StandInGenerator outdatedGenerator() {
		StandInGenerator generator = new StandInGenerator();
		// Bootloader mode with minor version 0x09 is what makes the home screen upgrade; the
		// success test expects 0x0A once it is done.
		generator.bootloader = true;
		generator.versionPart2 = 0x09;
		generator.plugIn(app, true);
		Host.startUsbService(app);
		return generator;
	}

	@Test
	public void outdatedGeneratorGetsTheImageBehindADialog() throws Exception {
		StandInGenerator generator = outdatedGenerator();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.msg_upgrade_devices), shadowOf(dialog).getMessage().toString());
		// The upgrade runs on its own thread, so the test waits for its result toast rather than
		// only idling the looper.
		waitForToast(app.getString(R.string.msg_upgrade_success));

		byte[] image;
		try (InputStream in = app.getAssets().open("updata.bin")) {
			image = in.readAllBytes();
		}
		// Only the image's first 12 bytes form the header; the rest of its first 64 bytes are not
		// among the blocks.
		assertArrayEquals(Arrays.copyOf(image, 12), generator.upgradeHeader);
		// Blocks start at offset 64 and the integer division drops a trailing partial block: an
		// image of 64 + 640 + 10 bytes gives 10 blocks.
		assertEquals((image.length - 64) / 64, generator.firmwareBlocks.size());
		for (int i = 0; i < generator.firmwareBlocks.size(); i++) {
			assertArrayEquals(Arrays.copyOfRange(image, 64 + 64 * i, 128 + 64 * i), generator.firmwareBlocks.get(i));
		}
		assertEquals(0x0A, generator.versionPart2);
		assertFalse(dialog.isShowing());
		assertEquals(app.getString(R.string.msg_upgrade_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSendShowsFailureAndStartsTheGenerator() throws Exception {
		StandInGenerator generator = outdatedGenerator();
		// The generator stops answering once it has said it needs the upgrade: the check runs on
		// this thread, the upgrade thread waits for the generator and fails; it answers again once
		// the upgrade thread has posted its result.
		synchronized (generator) {
			Robolectric.buildActivity(MainActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			generator.failing = true;
		}
		// Polls for up to 500 × 10 ms, about 5 s, until the upgrade thread posts to the main
		// looper and it is no longer idle.
		for (int wait = 0; wait < 500 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
			Thread.sleep(10);
		}
		generator.failing = false;
		// Clearing the log here keeps only the writes made after the failure.
		generator.clearLog();
		waitForToast(app.getString(R.string.msg_upgrade_faild));

		assertTrue(generator.firmwareBlocks.isEmpty());
		assertEquals(app.getString(R.string.msg_upgrade_faild), ShadowToast.getTextOfLatestToast());
		// After a failed upgrade the screen still sends the start command, and nothing else.
		assertEquals(Arrays.asList(UsbComm.ADDR_START_DEVICES), generator.writtenAddresses());
	}
}
