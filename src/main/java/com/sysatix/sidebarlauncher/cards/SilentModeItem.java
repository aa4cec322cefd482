/*
 * Tile that asks DeviceControl for mode 4 and, on success, turns off the scheduled silent mode
 * preference with a toast and dismisses the sidebar. It has no settings screen.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.DeviceControl;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.util.Preferences;

public class SilentModeItem extends ToggleTile {
	public SilentModeItem(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		SidebarManager.getInstance().beginAction();
		if (!DeviceControl.setMode(context, 4)) {
			// A failed mode change returns -1 before the schedule preference is touched.
			return -1;
		}
		if (Preferences.getInstance().isSilentScheduleEnabled()) {
			Preferences.getInstance().setSilentScheduleEnabled(false);
			Toast.makeText(context, R.string.toast_silent_mode_times_ignored, Toast.LENGTH_LONG).show();
		}
		// 2 dismisses the sidebar through LauncherItem.onClick.
		return 2;
	}

	@Override
	public int openSettings() {
		// -1 makes a long press report as unhandled.
		return -1;
	}

	@Override
	public void applyBackground() {
		super.applyBackground();
		itemView.setImageResource(R.drawable.custom_icon_silent_mode);
	}
}
