/*
 * Click handler for the PowerCard cover shown while the power feature is off: it records a usage
 * event under the card's context and closes the sidebar panel.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarManager;

class CoverClickListener implements View.OnClickListener {

	final PowerCard page;

	CoverClickListener(PowerCard powerCard) {
		page = powerCard;
	}

	@Override
	public void onClick(View view) {
		SidebarApp.recordEvent(page.context, 100002, "power_preset_cover");
		SidebarManager.getInstance().setPanelOpen(false);
	}

}
