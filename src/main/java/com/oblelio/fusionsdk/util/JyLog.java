/*
 * Sends every message to the Android log under the single tag FusionSDK, which tests filter on to
 * find SDK lines.
 */
package com.oblelio.fusionsdk.util;

import android.util.Log;

/**
 * sdk日志
 */
public class JyLog {
	private static final String TAG = "FusionSDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
