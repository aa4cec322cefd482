/*
 * Receives the result of a memory clean started by PowerCard, reports it through a SidebarManager
 * message and then asks SystemStatus to refresh.
 */
package com.sysatix.sidebarlauncher.cards;

import android.text.format.Formatter;

import com.sysatix.sidebarlauncher.ClearCallback;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SystemStatus;

class MemoryClearCallback implements ClearCallback {

	final PowerCard owner;

	MemoryClearCallback(PowerCard powerCard) {
		owner = powerCard;
	}

	@Override
	public void onMemoryCleared(long freedMemory) {
		Logger.debug("mwm", "clearedMemory:" + freedMemory);
		// 1024 bytes or less counts as nothing freed and shows a fixed message. Larger amounts
		// append the formatted size to the finish text. The refresh below runs in both cases.
		if (freedMemory <= 1024L) {
			SidebarManager.getInstance().showMessage(
					R.string.clear_memory_no_finish);
		} else {
			String msg = owner.context.getResources().getString(
					R.string.clear_finish_free);
			SidebarManager.getInstance().showMessage(
					msg + Formatter.formatFileSize(owner.context, freedMemory));
		}
		SystemStatus.getInstance(owner.context).refreshAfterClean();
	}

}
