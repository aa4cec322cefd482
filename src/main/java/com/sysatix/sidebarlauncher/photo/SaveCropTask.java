/*
 * Saves the activity's croppedBitmap through SidebarManager on a background thread. Back on the UI
 * thread it then dismisses the progress dialog, reports onCropFinished(true, false) and finishes
 * the activity.
 */
package com.sysatix.sidebarlauncher.photo;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sysatix.sidebarlauncher.SidebarManager;

class SaveCropTask extends AsyncTask<Void, Void, Void> {
    
    final CropImageActivity activity;
    final ProgressDialog dialog;
    
    SaveCropTask(CropImageActivity activity,ProgressDialog pd) {
        this.activity = activity;
    	dialog = pd;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
    @Override
	protected Void doInBackground(Void... params) {
    	// croppedBitmap has already been rendered by showCroppedResult, since only the preview
    	// state starts this task.
    	SidebarManager.getInstance().saveCroppedBitmap(activity.croppedBitmap, null);
        return null;
    }
    
    @Override
	protected void onPostExecute(Void result) {
        super.onPostExecute(result);    
        dialog.dismiss();
        SidebarManager.getInstance().onCropFinished(true, false);
        activity.finish();
    }
    

}
