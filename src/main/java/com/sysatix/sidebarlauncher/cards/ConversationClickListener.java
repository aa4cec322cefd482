/*
 * Click handler for one pager page. It stores that page's position as the conversation card's
 * selectedIndex, then clicks its item view so MmsConversationCard.performClick opens that thread.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

class ConversationClickListener implements View.OnClickListener {

    final ConversationPagerAdapter adapter;
    final int position;

    ConversationClickListener(ConversationPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.content.selectedIndex = position;
        adapter.owner.content.getItemView().performClick();
    }
}
