/*
 * Quick-settings tile that flips the system accelerometer-rotation setting on click and shows an
 * on or off icon read back from that same setting.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.util.IntentUtils;

public class AutoRotateTile extends ToggleTile {

	public AutoRotateTile(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		try {
			// A stored 1 becomes 0 and any other value becomes 1. If the setting is missing, the
			// exception skips the write, yet the card is still refreshed.
			int status = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION,
					(status == 1) ? 0 : 1);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		CardManager.getInstance(context).refreshCard(this);
		return 0;
	}

	@Override
	public int openSettings() {
		// Returns 2 when IntentUtils.canOpen accepts the display-settings action, otherwise -1.
		if (IntentUtils.canOpen(context, new Intent(),
				Settings.ACTION_DISPLAY_SETTINGS)) {
			return 2;
		}
		return -1;
	}

	@Override
	public void applyBackground() {
		if (itemView != null) {
			super.applyBackground();
			itemView.setImageResource(isAutoRotateOn(context) ? R.drawable.ic_auto_rotate_on
					: R.drawable.ic_auto_rotate_off);
		}
	}

	/**
	 * A missing setting counts as off; the starting true is always replaced, either by the read or
	 * by the catch.
	 */
	private boolean isAutoRotateOn(Context context) {
		boolean autoRotateOn = true;
		try {
			autoRotateOn = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			autoRotateOn = false;
		}
		return autoRotateOn;
	}
}
