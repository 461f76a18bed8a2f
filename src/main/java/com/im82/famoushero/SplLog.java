/*
 * Thin wrappers over android.util.Log that put every game message under the single tag SplCard, so
 * one logcat filter shows them all.
 */
package com.im82.famoushero;

import android.util.Log;

/**
 * The game's log, under one tag.
 */
public class SplLog {

	public static final String TAG = "SplCard";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
