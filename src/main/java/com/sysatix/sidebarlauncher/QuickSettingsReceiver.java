/*
 * Receives system broadcasts about Wi-Fi, hotspot, Bluetooth, airplane mode, sync, ringer,
 * location and connectivity, and asks the QuickSettingsManager singleton to refresh the entries
 * with the matching integer ids. A null intent or empty action is logged and otherwise ignored, as
 * is any action with no branch; the screen-on and screen-off branches do nothing.
 */
package com.sysatix.sidebarlauncher;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.sysatix.sidebarlauncher.util.Logger;

class QuickSettingsReceiver extends BroadcastReceiver {
	final SidebarService service;
	
	QuickSettingsReceiver(SidebarService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = (intent == null ? null : intent.getAction());
		Logger.info("sb", "QuickSettingsReceiver onReceive action:" + action);
		if (!TextUtils.isEmpty(action)) {
			final QuickSettingsManager manager = QuickSettingsManager.getInstance(service);
			// Wi-Fi state and hotspot state changes refresh the same pair of ids, 104 and 108.
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				manager.refresh(104);
				manager.refresh(108);
			} else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
				manager.refresh(104);
				manager.refresh(108);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				manager.refresh(102);
			} else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				manager.refresh(107);
			} else if (action.equals("android.intent.action.SYNC_STATE_CHANGED")) {
				manager.refresh(109);
			} else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				manager.refresh(106);
			} else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				manager.refresh(105);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				manager.refresh(103);
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {

			}
		}
	}
}
