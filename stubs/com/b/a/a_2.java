package com.b.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stands in for a usage-analytics SDK (session start/end, flush, events, timed events). It sends
 * nothing; each call is written to Logcat under the tag "analytics".
 */
public class a_2 {
	private static final String TAG = "analytics";

	/** Starts a session. */
	public static void a(Context context) {
		Log.d(TAG, "startSession");
	}

	/** Flushes pending events. */
	public static void b(Context context) {
		Log.d(TAG, "flush");
	}

	/** Ends a session. */
	public static void c(Context context) {
		Log.d(TAG, "endSession");
	}

	/** Logs an event. */
	public static void a(Context context, String event) {
		Log.d(TAG, "event " + event);
	}

	/** Logs an event with parameters. */
	public static void a(Context context, String event, Map params) {
		Log.d(TAG, "event " + event + " " + params);
	}

	/** Starts a timed event. */
	public static void b(Context context, String event) {
		Log.d(TAG, "begin " + event);
	}

	/** Ends a timed event. */
	public static void c(Context context, String event) {
		Log.d(TAG, "end " + event);
	}
}
