/*
 * Inert tile whose only role is to supply a view from its placeholder layout: removal does
 * nothing, and both click and settings return -1. PowerCard casts its single item to this type and
 * builds its display inside that view.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;

import com.sysatix.sidebarlauncher.R;

public class PlaceholderTile extends LauncherItem {

	public PlaceholderTile(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_view_placeholder;
	}

	@Override
	public void removeItem() {
	}

	@Override
	public int performClick() {
		return -1;
	}

	@Override
	public int openSettings() {
		return -1;
	}

	@Override
	public void applyBackground() {
		super.applyBackground();
	}

}
