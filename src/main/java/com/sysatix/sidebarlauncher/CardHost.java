/*
 * Implementations redraw their colors when SidebarApp.onPurchasesChanged runs.
 */
package com.sysatix.sidebarlauncher;

/**
 * A card registered with SidebarApp; it redraws when a purchase state changes.
 */
public interface CardHost {
	public void refreshColors();
}
