package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

import java.lang.reflect.Method;

/**
 * Tile that sends the user to the home screen. Its settings action shows recent apps.
 */
public class HomeCard extends ToggleTile {

	public HomeCard(Context context) {
		super(context);
	}

	/**
	 * Always returns 2, even when the start fails.
	 */
	@Override
	public int performClick() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Needed because the activity is started from a plain Context, not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Calls toggleRecentApps on the status bar service through reflection. Any failure falls back
	 * to SidebarManager's own recent-apps view.
	 */
	@Override
	public int openSettings() {
		try {
			Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClazz.getMethod("getService",
					String.class);
			IBinder iBinder = (IBinder) getService.invoke(
					serviceManagerClazz, "statusbar");

			// Uses the binder's interface descriptor to find the interface class. Its first nested
			// class is then used to convert the binder.
			Class<?> stubClazz = Class.forName(iBinder.getInterfaceDescriptor());
			Object stubObj = stubClazz.getClasses()[0].getMethod("asInterface",
					IBinder.class).invoke(null, iBinder);
			Method toggleRecentApps = stubClazz.getMethod("toggleRecentApps");
			toggleRecentApps.setAccessible(true);
			toggleRecentApps.invoke(stubObj);
		} catch (Exception e) {
			e.printStackTrace();
			SidebarManager.getInstance().showRecentApps();
		}
		// Returns 2 on both the reflective path and the fallback path.
		return 2;
	}
	
	@Override
	public void applyBackground() {
		super.applyBackground();
		itemView.setImageResource(R.drawable.mag_op_home);
	}
}
