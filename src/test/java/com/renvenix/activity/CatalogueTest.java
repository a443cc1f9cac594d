/*
 * Robolectric tests for the two catalogue screens. Each test plugs in the generator and starts the
 * USB service, then builds a screen, clicks list rows and reads the Intent that the screen
 * started, which names the activity and its ITEM_SELECTED number. The sensor test also checks that
 * the category survives a reopening and that Back goes home. The actuator test checks the eight
 * entries and that a closing screen starts nothing more.
 */
package com.renvenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 and 5: the sensor and actuator catalogues. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void plugIn() {
		new StandInGenerator().plugIn(app, true);
		Host.startUsbService(app);
	}

	/**
	 * setup drives create, start and resume; idling the main looper then runs whatever the screen
	 * posted while starting.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Builds a fresh row with no recycled view and reads its textview1, the text field of
	 * SubAdapter's row layout.
	 */
	private static String row(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.textview1)).getText().toString();
	}

	/** Picks category then sensor and returns the screen and item opened. */
	private static String choose(int category, int sensor) {
		CgqActivity cgq = open(CgqActivity.class);
		shadowOf(list(cgq, R.id.cgq_lv_left)).performItemClick(category);
		shadowOf(list(cgq, R.id.cgq_lv_right)).performItemClick(sensor);
		assertTrue(cgq.isFinishing());
		Intent next = shadowOf(cgq).getNextStartedActivity();
		// The package is stripped and the item number appended, or -1 if the extra is missing, so
		// ItemActivity with item 3 reads "ItemActivity 3".
		return next.getComponent().getClassName().replace("com.renvenix.activity.", "") + " " + next.getIntExtra("ITEM_SELECTED", -1);
	}

	@Test
	public void sensorCatalogueOpensTheChosenItemKeepsTheCategoryAndGoesHome() {
		// Expected numbers are category * 10 + row, e.g. category 1, row 4 gives 14; the target is
		// ItemActivity or ZsActivity by item.
		assertEquals("ItemActivity 3", choose(0, 3));
		assertEquals("ItemActivity 14", choose(1, 4));
		assertEquals("ZsActivity 11", choose(1, 1));
		assertEquals("ItemActivity 22", choose(2, 2));
		assertEquals("ZsActivity 24", choose(2, 4));

		// Back on the screen, the last category is shown with its own sensors.
		CgqActivity cgq = open(CgqActivity.class);
		ListView right = list(cgq, R.id.cgq_lv_right);
		// The row is split on commas as ArrayTools does, so the count and first name match only if
		// the adapter holds category 2.
		String[] hall = app.getResources().getStringArray(R.array.array_cgq_right)[2].split(",");
		assertEquals(hall.length, right.getAdapter().getCount());
		assertEquals(hall[0], row(right, 0));

		assertTrue(cgq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MainActivity.class.getName(), shadowOf(cgq).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cgq.isFinishing());
	}

	@Test
	public void actuatorCatalogueOpensItems30To37() {
		List<Integer> opened = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			ZxqActivity zxq = open(ZxqActivity.class);
			// Each fresh screen must list eight actuators, and row i must open item 30 + i.
			assertEquals(8, list(zxq, R.id.lv_zxq_right).getAdapter().getCount());
			shadowOf(list(zxq, R.id.lv_zxq_right)).performItemClick(i);
			Intent next = shadowOf(zxq).getNextStartedActivity();
			assertEquals(ItemActivity.class.getName(), next.getComponent().getClassName());
			opened.add(next.getIntExtra("ITEM_SELECTED", -1));
		}
		assertEquals(Arrays.asList(30, 31, 32, 33, 34, 35, 36, 37), opened);

		ZxqActivity zxq = open(ZxqActivity.class);
		zxq.findViewById(R.id.rl_zxq_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(zxq).getNextStartedActivity().getComponent().getClassName());
		// Back again, or a tap, before the screen closes leaves nothing more.
		zxq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back click has already started home, so a null here proves neither the second
		// Back nor the tap started anything.
		shadowOf(list(zxq, R.id.lv_zxq_right)).performItemClick(0);
		assertNull(shadowOf(zxq).getNextStartedActivity());
	}
}
