/*
 * Wraps the default SharedPreferences in a single instance built on the application context, which
 * avoids holding an activity. getInstance returns null until init has run. Writes use apply, which
 * commits in the background, so a read right after a set already sees the new value in memory.
 */
package com.sysatix.sidebarlauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings on the default SharedPreferences. SidebarApp.onCreate calls init, so
 * getInstance always reads the running application's settings.
 */
public class Preferences {
	private static Preferences instance;

	private final SharedPreferences prefs;

	private Preferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void init(Context context) {
		instance = new Preferences(context.getApplicationContext());
	}

	public static Preferences getInstance() {
		return instance;
	}

	/** Card transparency in percent of full opacity; SidebarService.toAlpha turns it into an alpha. */
	public int getTransparency() {
		// The default of 100 is used when the key has never been stored.
		return prefs.getInt("transparency", 100);
	}

	public boolean isSilentMode() {
		return prefs.getBoolean("silent_mode", false);
	}

	public void setSilentMode(boolean on) {
		prefs.edit().putBoolean("silent_mode", on).apply();
	}

	public boolean isSilentScheduleEnabled() {
		return prefs.getBoolean("silent_schedule", false);
	}

	public void setSilentScheduleEnabled(boolean on) {
		prefs.edit().putBoolean("silent_schedule", on).apply();
	}

	public boolean shouldShowEditTip() {
		return prefs.getBoolean("show_edit_tip", true);
	}

	public void setShowEditTip(boolean show) {
		prefs.edit().putBoolean("show_edit_tip", show).apply();
	}
}
