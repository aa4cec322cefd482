/*
 * Receives the latest battery level and whether a charger is plugged in.
 */
package com.sysatix.sidebarlauncher;

public interface BatteryListener {
	public void onBatteryChanged(int level, boolean plugged);
}
