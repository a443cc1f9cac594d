/*
 * STAND-IN (not part of the app): the start. It runs the app in its host, Robolectric, as the
 * launcher does: plugs in the stand-in signal generator, creates the real UsbService for the
 * app's bindService, launches MainActivity and writes a picture of the home screen to a PNG.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.renvenix.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renvenix.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h740dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new StandInGenerator().plugIn(app, true);
		Host.startUsbService(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View screen = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Home screen: " + out);
	}
}
