/*
 * Click handler for the call log card's header button: in edit mode it toggles the card's
 * expansion, otherwise it opens the system call log.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarManager;

class CallLogClickListener implements View.OnClickListener {
	final CallLogCard owner;

	CallLogClickListener(CallLogCard owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (SidebarManager.getInstance().isEditMode()) {
			owner.toggleExpand();
		} else {
			owner.openCallLog();
		}
	}
}
