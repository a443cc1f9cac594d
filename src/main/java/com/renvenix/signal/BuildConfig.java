package com.renvenix.signal;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
