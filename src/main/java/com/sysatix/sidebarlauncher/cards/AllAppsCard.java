/*
 * A toggle tile that opens AllAppsActivity in a new task and returns 2. It shows the all-apps icon
 * and offers no settings (openSettings returns -1).
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;

import com.sysatix.sidebarlauncher.AllAppsActivity;
import com.sysatix.sidebarlauncher.R;

public class AllAppsCard extends ToggleTile {

    public AllAppsCard(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        Intent it = new Intent(context, AllAppsActivity.class);
        // setFlags replaces any earlier flags; NEW_TASK lets the start succeed when context is not
        // an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        return 2;
    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        itemView.setImageResource(R.drawable.ic_tt_allapps);
    }


}
