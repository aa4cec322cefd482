/*
 * Single-method callback handed to whatever runs a memory clean.
 */
package com.sysatix.sidebarlauncher;

/**
 * Told how many bytes a memory clean freed.
 */
public interface ClearCallback {
	public void onMemoryCleared(long freedMemory);
}
