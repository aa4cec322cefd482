/*
 * Checks that two ACTION_TOGGLE_TORCH starts of the sidebar service turn the flash of a registered
 * camera on and then off. While the torch is on, the service must show an ongoing foreground
 * notification, and it must stop foreground afterwards. The toggle completes asynchronously, so
 * waitFor polls the service's foreground feature state while running the main looper.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.function.BooleanSupplier;

/** Torch requests sent to the service flip the camera flash off the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper
	 * between checks so that results posted back from other threads run. It returns quietly on
	 * timeout, and the asserts that follow then fail.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void torchRequestsTurnTheFlashOnAndOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		// Camera 0 is registered with FLASH_INFO_AVAILABLE set; the getTorchMode asserts read this
		// same camera.
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", flash);

		Intent request = new Intent(app, SidebarService.class).setAction(SidebarService.ACTION_TOGGLE_TORCH);
		ServiceController<SidebarService> controller =
				Robolectric.buildService(SidebarService.class, request).create().startCommand(0, 1);
		final SidebarService service = controller.get();
		waitFor(() -> service.hasForegroundFeature(4));
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// FLAG_ONGOING_EVENT must be set on the foreground notification, so the user cannot swipe
		// it away while the flash is lit.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The same intent, sent again with start id 2, toggles the torch back off on the running
		// service.
		service.onStartCommand(request, 0, 2);
		waitFor(() -> !service.hasForegroundFeature(4));
		assertFalse(shadowOf(cameras).getTorchMode("0"));
		assertTrue(shadowOf(service).isForegroundStopped());
		controller.destroy();
	}
}
