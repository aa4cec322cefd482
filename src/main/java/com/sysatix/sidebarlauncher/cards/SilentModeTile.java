/*
 * Tile whose tap injects a MENU key event through DeviceControl. If injection fails the click
 * returns -1; otherwise it returns 2 and, when the silent-mode preference is set, clears it and
 * shows a toast. It has no settings screen, and its icon is fixed.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.DeviceControl;
import com.sysatix.sidebarlauncher.util.Preferences;
import com.sysatix.sidebarlauncher.R;

public class SilentModeTile extends ToggleTile {

    public SilentModeTile(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        int ret;
        if (!DeviceControl.injectKeyEvent(context, KeyEvent.KEYCODE_MENU)) {
            ret = -1;
        } else {
            if (Preferences.getInstance().isSilentMode()) {
                Preferences.getInstance().setSilentMode(false);
                Toast.makeText(context, R.string.close_silent_mode, Toast.LENGTH_LONG).show();
            }
            ret = 2;
        }
        return ret;
    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        itemView.setImageResource(R.drawable.tile_one_key);
    }
}
