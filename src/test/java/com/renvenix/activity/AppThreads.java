package com.renvenix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Waits for what the app's own threads do, rather than for a fixed time; the caller then checks it. */
final class AppThreads {
	private AppThreads() {
	}

	/** Runs what the main looper has due and looks again every few milliseconds, for up to 5 s, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + 5_000_000_000L;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
