/*
 * Handles a card's add button by opening the item picker for that card through registerCard.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

class CardExpandListener implements View.OnClickListener {
	final CardItem owner;

	CardExpandListener(CardItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.registerCard();
	}
}
