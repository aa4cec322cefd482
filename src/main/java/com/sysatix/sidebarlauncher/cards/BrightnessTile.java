/*
 * Tile that steps the screen brightness through automatic mode and three fixed manual levels,
 * writing the system settings and passing the new fraction to SidebarManager. Its icon is derived
 * from the same two settings, so the card refresh after each click shows the new step.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.SidebarManager;

public class BrightnessTile extends ToggleTile {

	public BrightnessTile(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		cycleBrightness();
		CardManager.getInstance(context).refreshCard(this);
		return 0;
	}

	@Override
	public int openSettings() {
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
			itemView.setImageResource(getBrightnessIcon(context));
		}
	}

	private int getBrightnessIcon(Context context) {
		// A missing mode setting leaves 0, which is the manual mode value, so the icon then
		// follows the brightness level.
		int autoBrightness = 0;

		try {
			autoBrightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		if (autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return R.drawable.ic_brightness_auto;
		}

		int result = R.drawable.ic_brightness_mid;

		try {
			int mCurBrightness = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);

			// The thresholds work out to 30.6 and 229.5. Stored values 0 to 30 show the min icon,
			// 230 to 255 the max icon and 31 to 229 the mid icon; a missing value keeps mid.
			if (mCurBrightness <= (0.12 * 255)) {
				result = R.drawable.ic_brightness_min;
			} else if (mCurBrightness >= (0.90 * 255)) {
				result = R.drawable.ic_brightness_max;
			} else {
				result = R.drawable.ic_brightness_mid;
			}

		} catch (Settings.SettingNotFoundException snfe) {
			snfe.printStackTrace();
		}

		return result;
	}

	// cycles automatic -> 30 -> 102 -> 255 -> automatic
	private void cycleBrightness() {
		ContentResolver contentResolver = context.getContentResolver();
		int autoBrightness = 0;
		boolean hasModeSetting = false;

		try {
			autoBrightness = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			hasModeSetting = true;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Brightness is read before anything is written, so if it is missing the catch leaves
			// both settings untouched.
			int mCurBrightness = android.provider.Settings.System.getInt(
					contentResolver,
					android.provider.Settings.System.SCREEN_BRIGHTNESS);

			int level = 30;
			if (autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				autoBrightness = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			} else if (mCurBrightness < 102) {
				level = 102;
			} else if (mCurBrightness < 255) {
				level = 255;
			} else {
				autoBrightness = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			}

			// With no mode setting, the mode is forced to manual, so the level is always written
			// and the cycle wraps. For example, at 255 the branch above chose automatic, but this
			// turns it back into manual with level 30.
			if (hasModeSetting) {
				Settings.System.putInt(contentResolver,
						Settings.System.SCREEN_BRIGHTNESS_MODE, autoBrightness);
			} else {
				autoBrightness = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			}

			// -1 is passed on when the mode ends up automatic; otherwise the value is the level
			// over 255, so 102 gives 0.4.
			float brightness = -1;

			if (autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				Settings.System.putInt(contentResolver,
						Settings.System.SCREEN_BRIGHTNESS, level);
				brightness = (float) level / 255;
			}

			SidebarManager.getInstance().setBrightness(brightness);
		} catch (Settings.SettingNotFoundException snfe) {
			snfe.printStackTrace();
		}
	}
}
