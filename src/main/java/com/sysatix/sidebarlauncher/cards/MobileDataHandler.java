/*
 * Handler that refreshes the owning mobile data tile through ToggleStateManager for any message it
 * receives; MobileDataItem posts it a delayed message after each toggle.
 */
package com.sysatix.sidebarlauncher.cards;

import android.os.Handler;
import android.os.Message;

import com.sysatix.sidebarlauncher.ToggleStateManager;

class MobileDataHandler extends Handler {
	final MobileDataItem owner;

	MobileDataHandler(MobileDataItem owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		ToggleStateManager.getInstance(owner.context).refreshItem(owner);
	}
}
