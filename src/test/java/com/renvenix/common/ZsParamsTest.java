/*
 * Checks that ZsParams keeps both channel waves through saveParams, so that a new ZsParams over
 * the same SharedPreferences reads them back unchanged. It also checks that a saved CH1 wave one
 * byte shorter than MAX_FRAME is refused on load, giving back MAX_FRAME bytes that are each 2.
 */
package com.renvenix.common;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZsParamsTest {

	@Test
	public void savedWavesComeBackByteForByteAndAWaveOfAnotherLengthGivesTheDefault() {
		SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences(ZsParams.PARAMS_ZS, Context.MODE_PRIVATE);
		ZsParams params = new ZsParams(preferences);
		byte[] ch1 = new byte[ZsParams.MAX_FRAME], ch2 = new byte[ZsParams.MAX_FRAME];
		for (int i = 0; i < ch1.length; i++) {
			ch1[i] = (byte) (i % 7);
			ch2[i] = (byte) (i * 2 + 10); // past 127 too: bytes that read back negative
		}
		params.setCh1_wave(ch1);
		params.setCh2_wave(ch2);
		params.saveParams();
		// A second instance over the same preferences shows the waves were stored, not just held
		// in the first object.
		ZsParams loaded = new ZsParams(preferences);
		assertArrayEquals(ch1, loaded.getCh1_wave());
		assertArrayEquals(ch2, loaded.getCh2_wave());

		// One byte short of MAX_FRAME, so the next load falls back to the default wave.
		loaded.setCh1_wave(new byte[ZsParams.MAX_FRAME - 1]);
		loaded.saveParams();
		byte[] fallingEdges = new byte[ZsParams.MAX_FRAME];
		Arrays.fill(fallingEdges, (byte) 2);
		assertArrayEquals(fallingEdges, new ZsParams(preferences).getCh1_wave());
	}
}
