/*
 * Flips the SidebarService torch off the main thread. onPreExecute records the current torch state
 * and whether foreground feature 4 is already active. doInBackground waits under torchLock until
 * torchSource is set, then requests the opposite state. onPostExecute reads the real state and
 * either starts the foreground feature or stops the torch service.
 */
package com.sysatix.sidebarlauncher;

import android.os.AsyncTask;

import com.sysatix.sidebarlauncher.util.Logger;

class TorchToggleTask extends AsyncTask<Void, Void, Boolean> {
	final SidebarService service;
	
	private boolean torchOn;
	private boolean serviceRunning;
	
	TorchToggleTask(SidebarService service) {
		this.service = service;
	}
	
	@Override
	protected void onPreExecute() {
		Logger.debug("sb", "onPreExecute");
		torchOn = (service.torch != null ? service.torch.isOn() : false);
		serviceRunning = service.hasForegroundFeature(4);
		Logger.debug("sb", "Current torch state: " + (torchOn ? "on" : "off"));
	}
	
	@Override
	protected Boolean doInBackground(Void...params) {
		Logger.debug("sb", "doInBackground");
		service.torchLock.lock();
		try {
			// The loop re-checks after each wakeup; torchReady must be signalled with torchLock
			// held once torchSource is set, or this thread waits indefinitely.
			while (service.torchSource == null) {
				service.torchReady.await();
			}
		} catch (InterruptedException e) {
			Logger.error("sb", "InterruptedException: " + e.getLocalizedMessage());
			// An interrupt leaves the torch untouched and reports false.
			return false;
		} finally {
			service.torchLock.unlock();
		}
        try {
        	if (service.torch == null) return false;
        	else return service.torch.setOn(!torchOn);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Logger.debug("sb", "onPostExecute: " + result.toString());
		// The outcome is read from the torch itself rather than from result, so the branch below
		// matches the real state even when setOn fails.
		boolean on = (service.torch == null ? false : service.torch.isOn());
		Logger.debug("sb", "Current torch state should be " + (torchOn ? "off" : "on") + " and it is " + (on ? "on" : "off"));
		if (on) {
			// torch toggled on
			service.startForegroundFeature(4);
			Logger.debug("sb", "We toggled on. Creating an ongoing notification and start foreground service.");
			com.b.a.a_2.a(service.getApplicationContext(), "torch_on");
			com.b.a.a_2.b(service.getApplicationContext(), "torch");
		} else {
			// torch turned off
			com.b.a.a_2.c(service.getApplicationContext(), "torch");
			Logger.debug("sb", "We toggled off. Stopping service...");
			service.stopTorchService();
		}
		
		// Equal states mean the toggle had no effect; if feature 4 was not running beforehand, the
		// torch is shut down with false.
		if (on == torchOn) {
			Logger.error("sb", "Current torch state after toggle did not change");
			// service was not running already
			if (!serviceRunning) {
				service.shutdownTorch(false);
			}
		}
	}
}
