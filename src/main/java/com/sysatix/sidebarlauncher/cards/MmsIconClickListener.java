package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarManager;

/**
 * Send icon: collapses the card while the sidebar is expanded, and otherwise opens the messaging
 * app.
 */
class MmsIconClickListener implements View.OnClickListener {

    final MmsCard pack;

    MmsIconClickListener(MmsCard pack) {
        this.pack = pack;
    }

    @Override
    public void onClick(View v) {
        if (SidebarManager.getInstance().isExpanded()) {
            pack.toggleExpand();
        } else {
            pack.openMessages();
        }
    }

}
