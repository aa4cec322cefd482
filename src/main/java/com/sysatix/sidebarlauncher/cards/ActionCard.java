/*
 * A toggle tile that, when clicked, toggles the sidebar through the shared SidebarManager instance
 * and returns 2. Its icon is always the close drawable, and it has no settings screen
 * (openSettings returns -1).
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

public class ActionCard extends ToggleTile {

    public ActionCard(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        SidebarManager.getInstance().toggle();
        return 2;
    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        itemView.setImageResource(R.drawable.ic_tt_close);
    }


}
