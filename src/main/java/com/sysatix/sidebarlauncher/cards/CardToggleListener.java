/*
 * Click handler for a card's scroll row: it toggles expansion only in edit mode and ignores the
 * tap otherwise.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarManager;

class CardToggleListener implements View.OnClickListener {
	final CardItem owner;

	CardToggleListener(CardItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (SidebarManager.getInstance().isEditMode()) {
			owner.toggleExpand();
		}
	}
}
