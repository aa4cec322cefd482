/*
 * Click handler for the shortcut cover. It records the shortcut_preset_cover event with SidebarApp
 * and then hides the sidebar, which are the same steps ShortcutCard.registerCard takes while the
 * feature is off.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarManager;

class ShortcutCoverListener implements View.OnClickListener {

    final ShortcutCard owner;

    ShortcutCoverListener(ShortcutCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SidebarApp.recordEvent(owner.context, 100003, "shortcut_preset_cover");
        SidebarManager.getInstance().setVisible(false);
    }


}
