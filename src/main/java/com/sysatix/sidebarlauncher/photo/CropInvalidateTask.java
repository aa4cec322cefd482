/*
 * Runs on the UI handler after CropSetupTask: creates or re-adds the crop window, repaints the
 * crop view, then focuses the window.
 */
package com.sysatix.sidebarlauncher.photo;

class CropInvalidateTask implements Runnable {
    
    final CropSetupTask setupTask;
    
    CropInvalidateTask(CropSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
	public void run() {
        setupTask.setupCropWindow();
        setupTask.activity.cropView.invalidate();
        setupTask.activity.cropWindow.setFocused(true);
    }
    
}
