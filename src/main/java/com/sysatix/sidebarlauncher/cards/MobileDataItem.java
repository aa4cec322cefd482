/*
 * Toggle tile for mobile data. A tap flips the data state through TelephonyManager, and the icon
 * reflects the state ConnectivityManager reports. The tile is refreshed right after the toggle and
 * again 400 ms later through MobileDataHandler. A long press opens wireless settings.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.ToggleStateManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;

public class MobileDataItem extends ToggleTile {
	/**
	 * Created with the item, so it uses the looper of the thread that constructs the tile.
	 */
	private Handler handler = new MobileDataHandler(this);

	public MobileDataItem(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		toggleMobileData();
		// refresh again once the system has applied the change
		handler.sendEmptyMessageDelayed(0, 400);
		// 0 keeps the sidebar open after the toggle.
		return 0;
	}

	@Override
	public int openSettings() {
		if (IntentUtils.startAction(context, new Intent(), android.provider.Settings.ACTION_WIRELESS_SETTINGS)) {
			return 2;
		}
		return -1;
	}

	@Override
	public void applyBackground() {
		super.applyBackground();
		if (itemView != null) {
			itemView.setImageResource(isMobileDataEnabled(context) ? R.drawable.custom_icon_mobile_data_on
					: R.drawable.custom_icon_mobile_data_off);
		}
	}

	private void toggleMobileData() {
		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Switched through TelephonyManager, whose state getMobileDataEnabled reads.
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.setDataEnabled(!conman.getMobileDataEnabled());
			ToggleStateManager.getInstance(context).refreshItem(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the current state on every call; nothing is cached.
	 */
	private static boolean isMobileDataEnabled(Context context) {
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conman.getMobileDataEnabled();
	}
}
