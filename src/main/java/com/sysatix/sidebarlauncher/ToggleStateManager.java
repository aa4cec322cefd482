/*
 * Singleton over the application context that reads the Wi-Fi state, toggles it by asking for the
 * opposite of the current state, and redraws a tile through its applyBackground.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sysatix.sidebarlauncher.cards.LauncherItem;

/**
 * Reads and flips the Wi-Fi state for the tiles, and redraws a tile after a change.
 */
public class ToggleStateManager {
	private static ToggleStateManager instance = null;
	private Context context;

	private ToggleStateManager(Context context) {
		this.context = context;
	}

	public static ToggleStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new ToggleStateManager(context.getApplicationContext());
		}
		return instance;
	}

	private WifiManager getWifiManager() {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void toggleWifi() {
		WifiManager wm = getWifiManager();
		// The state changes asynchronously, so isWifiEnabled called right after this may still
		// report the old value.
		wm.setWifiEnabled(!wm.isWifiEnabled());
	}

	public boolean isWifiEnabled() {
		return getWifiManager().isWifiEnabled();
	}

	public void refreshItem(LauncherItem item) {
		item.applyBackground();
	}
}
