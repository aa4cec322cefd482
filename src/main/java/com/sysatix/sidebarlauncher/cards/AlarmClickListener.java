package com.sysatix.sidebarlauncher.cards;

import android.view.View;

/**
 * Alarm taps make AlarmCard open the alarm list instead of date settings.
 */
class AlarmClickListener implements View.OnClickListener {

    final DateTimeCard pack;

    AlarmClickListener(DateTimeCard pack) {
        this.pack = pack;
    }

    @Override
    public void onClick(View v) {
        pack.item.useDateSettings = false;
        pack.item.getItemView().performClick();
    }

}
