/*
 * Wraps android.util.Log with named static methods per level, passing tag and message through
 * unchanged.
 */
package com.sysatix.sidebarlauncher.util;

import android.util.Log;

/**
 * Thin static front of android.util.Log, one method per level.
 */
public class Logger {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	/**
	 * Same output as error(tag, msg, e).
	 */
	public static void exception(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
