/*
 * Positive-button handler of the remove dialog built in LauncherItem.onLongPress; it calls the
 * item's removeItem.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.DialogInterface;

class RemoveItemListener implements DialogInterface.OnClickListener {
	final LauncherItem item;

	RemoveItemListener(LauncherItem item) {
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		item.removeItem();
	}
}
