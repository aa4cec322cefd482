package com.sysatix.sidebarlauncher;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for every test, while SidebarDataManager keeps the first
 * one it was given for the whole process. Each test's application starts it afresh, and drops
 * what a test that failed before destroying its service left in the card list and the sidebar.
 */
public class TestSidebarApp extends SidebarApp {
	@Override
	public void onCreate() {
		try {
			Field instance = SidebarDataManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		com.sysatix.sidebarlauncher.cards.CardManager.getInstance().destroy();
		SidebarManager.getInstance().attach(null);
		super.onCreate();
	}
}
