package com.sysatix.sidebarlauncher.cards;

import android.os.Handler;
import android.os.Message;

/**
 * Runs delayed work for ExpandStatusBarCard: message 5 removes the check view and message 6
 * expands the panel. Other codes are ignored.
 */
class ExpandHandler extends Handler {

	final ExpandStatusBarCard owner;

	ExpandHandler(ExpandStatusBarCard expandStatusBarCard) {
		this.owner = expandStatusBarCard;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			owner.removeFullscreenCheckView();
			break;
		case 6:
			owner.expandStatusBarPanel();
			break;
		}
	}
}
