/*
 * Tile whose tap locks the screen through DeviceControl and returns 2; it has no settings screen
 * (openSettings returns -1) and always shows the lock icon.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;

import com.sysatix.sidebarlauncher.DeviceControl;
import com.sysatix.sidebarlauncher.R;

public class WirelessTile extends ToggleTile {
    public WirelessTile(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        DeviceControl.lockScreen(context);
        return 2;
    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        itemView.setImageResource(R.drawable.tile_lock);
    }
}
