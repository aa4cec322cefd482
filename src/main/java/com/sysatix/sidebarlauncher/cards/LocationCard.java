package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.StatusMonitor;

/**
 * Tile that flips GPS, or opens location settings when it cannot.
 */
public class LocationCard extends ToggleTile {

	public LocationCard(Context context) {
		super(context);
	}

	/**
	 * Returns 0 after a toggle and schedules a refresh of the icon. If toggling is not possible,
	 * it returns 2 when settings open and -1 otherwise.
	 */
	@Override
	public int performClick() {
		int res = -1;
		if (!toggleGps()) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				res = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			StatusMonitor.getInstance(context).scheduleRefresh(this);
			res = 0;
		}
		return res;
	}

	/**
	 * Returns 2 only when the settings activity starts.
	 */
	@Override
	public int openSettings() {
		return IntentUtils.startActivitySafely(context, new Intent(), Settings.ACTION_LOCATION_SOURCE_SETTINGS) ? 2 : -1;
	}
	
	@Override
	public void applyBackground() {
		// The icon is set only once the view exists, since toggling can trigger a refresh before
		// binding.
		if (itemView != null) {
			super.applyBackground();
			itemView.setImageResource(isGpsEnabled() ? R.drawable.mag_op_location_enabled : R.drawable.mag_op_location_disabled);
		}
	}

	private boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns true only when the settings widget provider exists and no exception occurred while
	 * sending the broadcast.
	 */
	private boolean toggleGps() {
		boolean res = false;
		// The toggle broadcast targets the settings app's widget provider, so it is only tried
		// when that receiver is present and exported.
		if (hasLocationSettings()) {
			boolean enabled = isGpsEnabled();
			try {
				if (!enabled) {
					enableGps();
				} else {
					disableGps();
				}
				if (!enabled) {
					if (openSettings() == 2) {
						SidebarManager.getInstance().closeSidebar(true);
					}
				}
				if (enabled) {
					if (openSettings() == 2) {
						SidebarManager.getInstance().closeSidebar(true);
					}
				}
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Returns false when the settings package is missing or has no such receiver.
	 */
	private boolean hasLocationSettings() {
		boolean res = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
		} catch (NameNotFoundException e1) {
			return res;
		}
		if (packageInfo == null) {
			return res;
		}

		for (ActivityInfo ri : packageInfo.receivers) {
			if (ri.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && ri.exported) {
				res = true;
				break;
			}
		}

		return res;
	}

	private void enableGps() {
		String str = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// The broadcast flips the state, so it is sent only when "gps" is absent from the allowed
		// providers. disableGps checks the opposite case.
		if (!str.contains("gps")) {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			intent.setData(Uri.parse("3"));
			context.sendBroadcast(intent);
		}
	}

	private void disableGps() {
		String str = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (str.contains("gps")) {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			intent.setData(Uri.parse("3"));
			context.sendBroadcast(intent);
		}
	}
}
