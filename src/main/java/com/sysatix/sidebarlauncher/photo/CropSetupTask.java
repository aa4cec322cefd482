/*
 * Builds the first crop window. run() captures the crop view's image matrix and posts a
 * CropInvalidateTask, which calls setupCropWindow on the UI thread. A new window is created only
 * when the activity has none, and the window is added to the view either way.
 */
package com.sysatix.sidebarlauncher.photo;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sysatix.sidebarlauncher.util.Logger;

class CropSetupTask implements Runnable {
    
    final CropImageActivity activity;
    Matrix imageMatrix;

    CropSetupTask(CropImageActivity activity) {
        this.activity = activity;
    }
    
    final void setupCropWindow() {
        if ( activity.cropWindow == null ) {
            activity.cropWindow = new CropWindow(activity.cropView);
            int bw = activity.sourceBitmap.getWidth();
            int bh = activity.sourceBitmap.getHeight();
            final Rect imageRect = new Rect(0,0,bw,bh);            
            int sw = activity.viewWidth;
            int sh = activity.viewHeight;
            
            float widthPerHeight = sw / ((float) sh);
            float heightPerWidth = sh / ((float) sw);
            // Starts from 80% of each bitmap side and falls back to the full side when 80% is
            // below the target size. Example: a 1000x800 bitmap with a 1080x1920 target gives ssw
            // 1000 and ssh 800. guessHeight 1777 exceeds 800, so the rect is 450x800, centred at
            // (275,0).
            int ssw = bw*4/5;
    		int ssh = bh*4/5;
    		
    		ssw = ssw >= sw ? ssw : bw;
    		ssh = ssh >= sh ? ssh : bh;
    		
    		int guessWidth = (int) (ssh * widthPerHeight);
            int guessHeight = (int) (ssw * heightPerWidth);
            // fit the target aspect ratio inside ssw x ssh
            if ( guessHeight <= ssh ) {
                guessWidth = ssw;
            } else {
                guessHeight = ssh;
            }
	        Logger.debug("a", "setup guessWidth:" + guessWidth + " sw:" + sw);
	        Logger.debug("a", "setup guessHeight:" + guessHeight + " sh:" + sh);
            
            final int marginX = (bw -guessWidth)/2;
            final int marginY = (bh - guessHeight)/2;
            RectF cr = new RectF(marginX,marginY, guessWidth + marginX, guessHeight + marginY);
            activity.cropWindow.setup(imageMatrix, imageRect, cr, false, true);
        }
        activity.cropView.addCropWindow(activity.cropWindow);
    }

    @Override
	public void run() {
        // setupCropWindow later uses this matrix for the window.
        imageMatrix = activity.cropView.getImageMatrix();
        activity.uiHandler.post(new CropInvalidateTask(this));
    }
    
}
