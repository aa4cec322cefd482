/*
 * A toggle tile for the Wi-Fi hotspot. A click asks CardManager to toggle the hotspot and returns
 * 0, the icon shows on or off from WifiManager's hotspot state, and the settings action opens
 * Wi-Fi settings, returning 2 if started and -1 otherwise.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.R;

public class WifiHotspotCard extends ToggleTile {

    public WifiHotspotCard(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        // The toggling itself is left to CardManager; this tile only shows the hotspot state.
        CardManager.getInstance(context).toggleHotspot();
        return 0;
    }

    @Override
    public int openSettings() {
        return IntentUtils.startIfResolvable(context, new Intent(), Settings.ACTION_WIFI_SETTINGS) ? 2 : -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        // The icon reflects the state at the time of the call and changes only when
        // applyBackground runs again.
        refreshWifiIcon();
    }


    /**
     * Chooses the on or off icon from the current hotspot state. Skipped while itemView is null.
     */
    private void refreshWifiIcon() {
        if (itemView != null) {
            Logger.debug("qsm", "WifiApItemFunc isWifiApEnabled:" + isWifiApEnabled());
            itemView.setImageResource(isWifiApEnabled() ? R.drawable.ic_tt_wifi_hotspot_on : R.drawable.ic_tt_wifi_hotspot);
        }
    }

    private boolean isWifiApEnabled() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiApEnabled();
    }

}
