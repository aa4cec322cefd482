/*
 * Finds the first camera with a flash when built and registers itself as the torch callback, so on
 * follows changes made by any app as well as those made through setOn. on is volatile because
 * setOn and the callback can run on different threads. release must be called to end the callback
 * registration; SidebarService does this in shutdownTorch.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.sysatix.sidebarlauncher.util.Logger;

/**
 * The camera flash used as a torch, switched through CameraManager. The torch callback keeps the
 * state when another app switches the flash.
 */
class Torch extends CameraManager.TorchCallback {
	private final CameraManager cameraManager;
	/** The first camera with a flash unit, or null when there is none. */
	final String cameraId;
	private volatile boolean on;

	Torch(Context context) {
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		cameraId = findFlashCamera();
		// With a null handler, callbacks arrive on the looper of the thread that builds the Torch,
		// so that thread must have one.
		cameraManager.registerTorchCallback(this, null);
	}

	private String findFlashCamera() {
		try {
			for (String id : cameraManager.getCameraIdList()) {
				Boolean flash = cameraManager.getCameraCharacteristics(id)
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (flash != null && flash) {
					return id;
				}
			}
		} catch (CameraAccessException e) {
			Logger.error("sb", "no camera: " + e.getLocalizedMessage());
		}
		return null;
	}

	public boolean isOn() {
		return on;
	}

	/**
	 * Returns whether the flash took the new state.
	 */
	public boolean setOn(boolean on) {
		try {
			cameraManager.setTorchMode(cameraId, on);
			// on changes only after setTorchMode succeeds, so a failure keeps the previous state.
			this.on = on;
			return true;
		} catch (CameraAccessException e) {
			Logger.error("sb", "setTorchMode: " + e.getLocalizedMessage());
			return false;
		}
	}

	void release() {
		cameraManager.unregisterTorchCallback(this);
	}

	@Override
	public void onTorchModeChanged(String id, boolean enabled) {
		// Changes on other cameras are ignored.
		if (id.equals(cameraId)) {
			on = enabled;
		}
	}
}
