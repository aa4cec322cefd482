/*
 * Clears the static "instance" field of each listed class by reflection before the application's
 * own onCreate runs, so the next getInstance call in that test builds a new object on the current
 * application. A missing field or denied access becomes IllegalStateException and fails startup.
 * It then empties the card list kept by cards.CardManager and detaches SidebarManager.
 */
package com.sysatix.sidebarlauncher;

import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for every test, while the process-wide singletons keep the
 * first context they were given. Each test's application starts them afresh, and drops what a
 * test that failed before destroying its service left in the card list and the sidebar.
 */
public class TestSidebarApp extends SidebarApp {
	/**
	 * The CardManager here is the one in this package, not cards.CardManager.
	 */
	private static final Class<?>[] SINGLETONS = { SidebarDataManager.class, CardManager.class,
			StatusMonitor.class, ToggleStateManager.class, AppIconCache.class };

	@Override
	public void onCreate() {
		try {
			for (Class<?> singleton : SINGLETONS) {
				Field instance = singleton.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// cards.CardManager is not in the reset list, so this destroys its surviving instance and
		// the cards an earlier test left in it.
		com.sysatix.sidebarlauncher.cards.CardManager.getInstance().destroy();
		// Detaches any sidebar still attached from an earlier test.
		SidebarManager.getInstance().attach(null);
		// Called last, so whatever the application's onCreate gets from these classes is newly
		// built.
		super.onCreate();
	}
}
