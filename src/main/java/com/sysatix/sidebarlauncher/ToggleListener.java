/*
 * Receives a toggle's boolean state plus separate start and stop notifications.
 */
package com.sysatix.sidebarlauncher;

public interface ToggleListener {
  void onStateChanged(boolean state);
  void onStart();
  void onStop();
}
