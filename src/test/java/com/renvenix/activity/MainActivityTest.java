package com.renvenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.renvenix.signal.R;
import com.renvenix.stubs.Host;
import com.renvenix.stubs.StandInGenerator;
import com.renvenix.usb.UsbComm;
import com.renvenix.util.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void homeCreatesFoldersAsksPermissionsAndStartsTheGenerator() {
		StandInGenerator generator = new StandInGenerator();
		generator.plugIn(app, true);
		Host.startUsbService(app);
		MainActivity home = start();

		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : app.getFilesDir();
		assertTrue(new File(base, "renvenix_signal/WaveformData").isDirectory());
		assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		assertEquals(Arrays.asList(UsbComm.ADDR_START_DEVICES), generator.writtenAddresses());

		home.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.permission_falied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachEntryOpensItsScreen() {
		Host.startUsbService(app);
		int[] entries = {R.id.iv_main_cgq, R.id.iv_main_zxq, R.id.iv_main_hand, R.id.iv_main_zs, R.id.iv_main_wyb,
				R.id.iv_main_system};
		Class<?>[] screens = {CgqActivity.class, ZxqActivity.class, DefinedDrawnActivity.class, ZsActivity.class,
				WybActivity.class, SystemActivity.class};
		String[] opened = new String[entries.length], expected = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			MainActivity home = start();
			home.findViewById(entries[i]).performClick();
			opened[i] = shadowOf(home).getNextStartedActivity().getComponent().getClassName();
			expected[i] = screens[i].getName();
			assertTrue(home.isFinishing());
		}
		assertArrayEquals(expected, opened);
	}

	@Test
	public void aChosenLanguageTakesEffect() {
		Host.startUsbService(app);
		MainActivity home = start();
		LanguageUtils.changeAppLanguage(home, LanguageUtils.LANGUAGE_RDE);
		// The app's strings have no German; the framework's do.
		assertEquals("Abbrechen", home.getString(android.R.string.cancel));
	}

	@Test
	public void backOnceWarnsAndBackTwiceQuits() {
		Host.startUsbService(app);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(app.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());

		SecurityManager before = System.getSecurityManager();
		int[] exitStatus = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException quit) {
			// System.exit(0) was called.
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exitStatus[0]);
		assertTrue(home.isFinishing());
	}
}
