/*
 * Click handler for the send icon. It collapses the MmsCard while the sidebar is expanded and
 * otherwise opens the messaging app through openMessages.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarManager;

class MmsIconClickListener implements View.OnClickListener {

    final MmsCard owner;

    MmsIconClickListener(MmsCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (SidebarManager.getInstance().isExpanded()) {
            owner.toggleExpand();
        } else {
            owner.openMessages();
        }
    }

}
