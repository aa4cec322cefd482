package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.util.IntentUtils;

import java.util.Map;

public class EventTracker {
	/**
	 * Read on each of the five wrapper calls, so clearing it turns them all into no-ops;
	 * openMarket ignores it.
	 */
	public static boolean enabled = true;
	
	public static void flushEvents(Context context) {
	    try {
	    	if (enabled)
	    		com.b.a.a_2.b(context);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } catch (OutOfMemoryError e) {
    		e.printStackTrace();
	    }		
	}
	
	public static void startSession(Context context) {
	    try {
	    	if (enabled)
	    		com.b.a.a_2.a(context);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } catch (OutOfMemoryError e) {
    		e.printStackTrace();
	    }
	}

	public static void endSession(Context context) {
	    try {
	    	if (enabled)
	    		com.b.a.a_2.c(context);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } catch (OutOfMemoryError e) {
    		e.printStackTrace();
	    }
	}
	
	public static void logEvent(Context context, String eventName) {
	    try {
	    	if (enabled)
	    		com.b.a.a_2.a(context, eventName);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	public static void logEventWithParams(Context context, String eventName, Map params) {
	    try {
	    	if (enabled)
	    		com.b.a.a_2.a(context, eventName, params);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public static void openMarket(Context context) {
		if (IntentUtils.isGooglePlayInstalled(context)) {
			IntentUtils.openInGooglePlay(context, "market://details?id=" + context.getPackageName());
		} else {
			// A false return from openUrl shows the no-store toast.
			if (!IntentUtils.openUrl(context, "market://details?id=" + context.getPackageName(), false)) {
				Toast.makeText(context, R.string.no_google_play_store_is_found, Toast.LENGTH_LONG).show();
			}
		}
	}
}
