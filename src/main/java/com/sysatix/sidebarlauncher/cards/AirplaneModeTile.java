/*
 * Toggle tile that flips the system airplane-mode setting when tapped and shows an on or off icon
 * read from that setting. performClick tries toggleAirplaneMode, which writes the flipped
 * AIRPLANE_MODE_ON value and broadcasts the change. If that returns false, the user is sent to the
 * airplane-mode settings screen, or to wireless settings if that launch throws. applyBackground
 * redraws the icon by reading the setting each time, so the tile keeps no on/off state of its own.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.R;

public class AirplaneModeTile extends ToggleTile {
    public AirplaneModeTile(Context context) {
        super(context);
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        updateIcon();
    }

    private void updateIcon() {
        if (itemView != null) {
            int resid = R.drawable.tile_airplane;
            // The icon follows the stored setting; a missing setting reads as off.
            if (isAirplaneModeOn()) {
                resid = R.drawable.tile_airplane_on;
            }
            itemView.setImageResource(resid);
        }
    }

    @Override
    public int performClick() {
        // Returns 0 after a successful toggle and 2 in every other case, including when a settings
        // screen was opened.
        int ret = 2;
        if (toggleAirplaneMode()) {
            CardManager.getInstance(context).notifyCardChanged(this);
            ret = 0;
        } else {
            // The setting could not be toggled directly, so open the system settings instead
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                IntentUtils.startActivityIfPossible(context, new Intent(), Settings.ACTION_WIRELESS_SETTINGS);
            }
        }
        return ret;
    }

    @Override
    public int openSettings() {
        int ret = 2;
        // The wireless settings screen is tried only when the airplane-mode screen could not be
        // started, and -1 is returned only when neither starts.
        if (!IntentUtils.startActivityIfPossible(context, new Intent(), Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                && !IntentUtils.startActivityIfPossible(context, new Intent(), Settings.ACTION_WIRELESS_SETTINGS)) {
            ret = -1;
        }
        return ret;
    }

    private boolean isAirplaneModeOn() {
        boolean on = false;
        try {
            on = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return on;
    }

    private boolean toggleAirplaneMode() {
        boolean success = false;
        // When IntentUtils reports airplane mode as blocked, nothing is written and false is
        // returned, which sends performClick to the settings screen.
        if (!IntentUtils.isAirplaneModeBlocked()) {
            try {
                // Reads the current value first; 1 becomes 0 and any other value becomes 1.
                int state = Settings.System.getInt(
                        context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
                Settings.System.putInt(
                        context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, state == 1 ? 0 : 1);
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // The extra carries the new state: a previous value of 0 means airplane mode is
                // now on, so state is true.
                intent.putExtra("state", state == 0);
                context.sendBroadcast(intent);
                success = true;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            } 
        }
        return success;
    }
}
