/*
 * Runs UsbData's update logic against StandInGenerator through a UsbService bound by Host.
 * isUpdate is tried on six version pairs, first without and then with the bootloader mode reply.
 * updateDevices is run with a context whose assets lack the firmware image.
 */
package com.renvenix.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDataTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void isUpdateWantsABootloaderOnAnyVersionButOneA() {
		StandInGenerator generator = new StandInGenerator();
		generator.plugIn(app, true);
		UsbService service = Host.startUsbService(app);
		// Each pair is the two version words the device model answers at address 0x00. The first
		// pair is its default, and each of the others changes one word.
		int[][] versions = {{0x01, 0x0A}, {0x01, 0x09}, {0x01, 0x0B}, {0x00, 0x0A}, {0x02, 0x0A}, {0x01, 0x10A}};
		StringBuilder answers = new StringBuilder();
		for (boolean bootloader : new boolean[] {false, true}) {
			for (int[] version : versions) {
				generator.bootloader = bootloader;
				generator.versionPart1 = version[0];
				generator.versionPart2 = version[1];
				answers.append(UsbData.isUpdate(service) ? 'U' : '-');
			}
		}
		// Without the bootloader reply no pair asks for an update; with it, every pair but the
		// first does.
		assertEquals("------" + "-UUUUU", answers.toString());
	}

	@Test
	public void updateDevicesReportsAFailureWhenTheImageCannotBeRead() {
		StandInGenerator generator = new StandInGenerator();
		// Set before plugIn, so the mode read answers 0x19, 0x0E from the start.
		generator.bootloader = true;
		generator.plugIn(app, true);
		UsbService service = Host.startUsbService(app);
		// The system's AssetManager lacks the app's files, so reading the image fails and
		// updateDevices must return a negative value.
		ContextWrapper withoutImage = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		assertTrue(UsbData.updateDevices(service, withoutImage) < 0);
	}
}
