package com.renvenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the screen through create, start, resume and visible, then drains the main looper so
	 * posted work such as the service connection has run before the test looks.
	 */
	private MainActivity start() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void homeCreatesFoldersAsksPermissionsAndStartsTheGenerator() {
		StandInGenerator generator = new StandInGenerator();
		// Plugged in before the service starts, so the device is already present when the screen
		// binds.
		generator.plugIn(app, true);
		Host.startUsbService(app);
		MainActivity home = start();

		// Picks the same base the folder check expects: external storage when mounted, otherwise
		// the app's files directory.
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : app.getFilesDir();
		assertTrue(new File(base, "renvenix_signal/WaveformData").isDirectory());
		assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// The generator logged exactly one write, the start command, so the screen sends nothing
		// else on start-up.
		assertEquals(Arrays.asList(UsbComm.ADDR_START_DEVICES), generator.writtenAddresses());

		// Request code 100 with a denied result must produce the permission failure toast.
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
		// A fresh home is built each time because clicking an entry finishes the previous one;
		// both arrays are compared at the end so a mismatch shows all six pairs.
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
		// Starts at -1 so a run where exit is never called fails the status check instead of
		// matching 0.
		int[] exitStatus = {-1};
		// The manager records the exit status and throws, so System.exit does not end the test
		// JVM; checkPermission is left empty so every other check, including putting the old
		// manager back, passes.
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
			// Restored in finally so later tests run without the intercepting manager whatever the
			// key handler throws.
			System.setSecurityManager(before);
		}
		assertEquals(0, exitStatus[0]);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aRelaunchIntoTheRunningTaskCreatesAndFinishesItsCopyOnly() {
		List<Activity> created = new ArrayList<>();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT marks the intent as a relaunch into a task already
		// running; no USB service is started in this test.
		Intent relaunch = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ActivityController<MainActivity> copy = Robolectric.buildActivity(MainActivity.class, relaunch).setup();
		// The lifecycle callback saw only this copy created, so the copy starts no other screen
		// before finishing.
		assertEquals(Arrays.asList(copy.get()), created);
		assertTrue(copy.get().isFinishing());
		copy.pause().stop().destroy();
		// Once the copy is destroyed no service connection remains bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/** A language change rebuilds a screen, and the system may close one: only a live screen stays bound. */
	@Test
	public void aRebuiltOrClosedScreenLeavesNoBindingBehind() {
		Host.startUsbService(app);
		Configuration german = new Configuration(app.getResources().getConfiguration());
		german.setLocale(Locale.GERMAN);
		Class<?>[] screens = {MainActivity.class, CgqActivity.class, ZxqActivity.class, ItemActivity.class, ZsActivity.class,
				DefinedDrawnActivity.class, WybActivity.class, SystemActivity.class};
		for (Class<?> screen : screens) {
			// ItemActivity needs an item index in its intent; the other screens start from an
			// empty one.
			Intent intent = screen == ItemActivity.class ? new Intent().putExtra("ITEM_SELECTED", 0) : new Intent();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class),
					intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			if (screen != ItemActivity.class) {// it leaves for the list instead
				// Switching to German rebuilds the screen; exactly one binding must exist
				// afterwards, so the old instance released its own.
				controller.configurationChange(german);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(screen.getName(), 1, shadowOf(app).getBoundServiceConnections().size());
			}
			controller.pause().stop().destroy();
			assertEquals(screen.getName(), 0, shadowOf(app).getBoundServiceConnections().size());
		}
	}
}
