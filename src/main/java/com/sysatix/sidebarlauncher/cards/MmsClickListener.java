/*
 * Click handler on the card's items container. It collapses the MmsCard while the sidebar is
 * expanded and does nothing otherwise.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarManager;

class MmsClickListener implements View.OnClickListener {

    final MmsCard owner;

    MmsClickListener(MmsCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (SidebarManager.getInstance().isExpanded()) {
            owner.toggleExpand();
        }
    }

}
