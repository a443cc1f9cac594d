/*
 * Checks that UsbData.sendZsData on CH2 and sendItemZsData turn the same id wave into the same run
 * counts in StandInGenerator's memory. It also checks that each run's id lands in its own slot.
 */
package com.renvenix.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.renvenix.common.ZsParams;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbDataZsTest {

	@Test
	public void bothSendersCountEveryRunOfEqualIdsInFullAndGiveEachRunItsSlot() {
		Application app = RuntimeEnvironment.getApplication();
		StandInGenerator generator = new StandInGenerator();
		generator.plugIn(app, true);
		UsbService usb = Host.startUsbService(app);
		ZsParams params = new ZsParams(app.getSharedPreferences(ZsParams.PARAMS_ZS, Context.MODE_PRIVATE));
		byte[] ids = new byte[ZsParams.MAX_FRAME];
		// The runs are id 5 once, id 3 three times and id 6 twice. The zeros after them do not
		// form a run, as the counts below show.
		System.arraycopy(new byte[] {5, 3, 3, 3, 6, 6}, 0, ids, 0, 6);
		params.setFrame((short) 6);
		params.setCh2_wave(ids);

		// sendZsData on CH2 and sendItemZsData (CH1's addresses, CH2's wave) read the same ids.
		assertTrue(UsbData.sendZsData(usb, params, (byte) 1));
		assertEquals(0, UsbData.sendItemZsData(usb, params));
		// Two bytes per run with the high byte zero (1, 3, 2), then zero for no further run; they
		// are read back from the data the writes placed at each address.
		byte[] counts = {0, 1, 0, 3, 0, 2, 0, 0};
		assertArrayEquals(counts, Arrays.copyOf(generator.memory(0x11030000), 8));
		assertArrayEquals(counts, Arrays.copyOf(generator.memory(0x21030000), 8));
		// Each run's id is data byte 1 of its slot, and the slot addresses step by 0x100 from
		// 0x21010000.
		byte[] slots = {generator.memory(0x21010000)[1], generator.memory(0x21010100)[1], generator.memory(0x21010200)[1]};
		assertArrayEquals(new byte[] {5, 3, 6}, slots);
	}
}
