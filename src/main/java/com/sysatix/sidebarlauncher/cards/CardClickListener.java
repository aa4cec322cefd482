/*
 * Forwards clicks on a card's header text to that card's onActionClick.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

class CardClickListener implements View.OnClickListener {
	final CardItem owner;

	CardClickListener(CardItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.onActionClick(v);
	}
}
