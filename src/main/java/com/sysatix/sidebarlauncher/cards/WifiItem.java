/*
 * Toggle tile for Wi-Fi that leaves both the switch and the state read to ToggleStateManager; a
 * long press opens Wi-Fi settings.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.ToggleStateManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;

public class WifiItem extends ToggleTile {
	public WifiItem(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		ToggleStateManager.getInstance(context).toggleWifi();
		ToggleStateManager.getInstance(context).refreshItem(this);
		// 0 keeps the sidebar open after the toggle.
		return 0;
	}

	@Override
	public int openSettings() {
		if (IntentUtils.startAction(context, new Intent(), android.provider.Settings.ACTION_WIFI_SETTINGS)) {
			return 2;
		}
		return -1;
	}

	@Override
	public void applyBackground() {
		// Skips drawing until the view has been inflated.
		if (itemView == null) {
			return;
		}
		super.applyBackground();
		itemView.setImageResource(ToggleStateManager.getInstance(context)
				.isWifiEnabled() ? R.drawable.custom_icon_wifi_on : R.drawable.custom_icon_wifi_off);
	}
}
