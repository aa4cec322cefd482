/*
 * Click handler for the album art: while the sidebar reports busy it toggles the widget's
 * expansion, otherwise it launches the selected music player.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarManager;

class MusicPlayerClickListener implements View.OnClickListener {
    final MusicWidget owner;

    MusicPlayerClickListener(MusicWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (SidebarManager.getInstance().isBusy()) {
            owner.toggleExpand();
        } else {
            owner.launchMusicPlayer();
        }
    }
}
