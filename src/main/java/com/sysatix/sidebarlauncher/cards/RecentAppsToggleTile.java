package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.os.IBinder;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

import java.lang.reflect.Method;

/**
 * Opens the system recent-apps view through the status bar service, reached by reflection.
 */
public class RecentAppsToggleTile extends ToggleTile {

	public RecentAppsToggleTile(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		toggleRecentApps();
		// 2 is returned even when the toggle failed; errors are reported inside toggleRecentApps.
		return 2;
	}

	@Override
	public int openSettings() {
		return -1;
	}

	public void toggleRecentApps() {

		// Any failure along this chain is caught and shown as a generic error.
		try {
			Class<?> ServiceManager = Class
					.forName("android.os.ServiceManager");

			// get the binder to the "statusbar" service, thus if you call
			// getService() you are invoking
			// ServiceManager.getService("statusbar")
			Method getService = ServiceManager.getMethod("getService",
					new Class[] { String.class });

			// now invoke the method getService, which will return you the
			// IBinder instance
			Object oRemoteService = getService.invoke(ServiceManager,
					new Object[] { "statusbar" });

			// we get the class named by the interface descriptor of the
			// IBinder instance
			Class<?> cRemoteStub = Class.forName(((IBinder) oRemoteService)
					.getInterfaceDescriptor());

			// this class contains a class called Stub which extends binder. the
			// definition of it is public static abstract class
			// Stub extend Binder implements IInterface. we retrieve it and the
			// method asInterface. invoking this method means you are
			// casting an IBinder object to a IInterface object of that
			// particular class. in this case, under IStatusBar, the
			// asInterface take in the instance IBinder and returns you IStatusBar
			// interface
			Class<?> cStub = cRemoteStub.getClasses()[0];
			// The first nested class is taken to be Stub. If another comes first, getMethod throws
			// NoSuchMethodException and the catch reports an error.
			Method asInterface = cStub.getMethod("asInterface",
					new Class[] { IBinder.class });

			// invoke IStatusBar.Stub.asInterface(binder) to retrieve the
			// interface implemented by the status bar service
			Object oStatusBarService = asInterface.invoke(null,
					new Object[] { oRemoteService });

			// call toggleRecentApps() declared in the status bar interface
			Method toggleRecentApps = cRemoteStub.getMethod("toggleRecentApps");
			// Lets the call through even if the method is not public.
			toggleRecentApps.setAccessible(true);
			toggleRecentApps.invoke(oStatusBarService);
		} catch (Exception e) {
			e.printStackTrace();
			SidebarManager.getInstance().showError();
		}

	}

	@Override
	public void applyBackground() {
		super.applyBackground();
		itemView.setImageResource(R.drawable.ic_recents);
	}

}
