/*
 * Deferred runnable that pans the crop view so the given crop window lies back inside the view's
 * bounds.
 */
package com.sysatix.sidebarlauncher.photo;

class BoundsCorrectionTask implements Runnable {
    
    final CropImageView view;
    final CropWindow window;
    
    BoundsCorrectionTask(CropImageView view, CropWindow window) {
        this.view = view;
        this.window = window;
    }

    @Override
	public void run() {
        view.keepWindowInBounds(window);
    }
    
}
