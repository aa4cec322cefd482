/*
 * A toggle tile for the system's master auto-sync setting. Its icon shows the current state, a
 * click flips the setting and asks CardManager to refresh this card, and its settings action opens
 * the sync settings screen.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.R;

public class SyncCard extends ToggleTile {

    public SyncCard(Context context) {
        super(context);
    }

    @Override
    public void applyBackground() {
        // While itemView is null, nothing runs, including super.applyBackground().
        if (itemView != null) {
            super.applyBackground();
            int res;
            if (ContentResolver.getMasterSyncAutomatically()) {
                res = R.drawable.ic_tt_sync;
            } else {
                res = R.drawable.ic_tt_sync_off;
            }
            itemView.setImageResource(res);
        }
    }

    @Override
    public int performClick() {
        // setMasterSyncAutomatically needs the WRITE_SYNC_SETTINGS permission.
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
        CardManager.getInstance(context).refreshCard(this);
        return 0;
    }

    @Override
    public int openSettings() {
        // Returns 2 when startIfResolvable reports that the sync settings screen started, and -1
        // otherwise.
        return IntentUtils.startIfResolvable(context, new Intent(), Settings.ACTION_SYNC_SETTINGS) ? 2 : -1;
    }


}
