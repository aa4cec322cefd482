package com.sysatix.sidebarlauncher.cards;

import android.view.View;

/**
 * Time taps make AlarmCard open date settings. The flag is set before the click is triggered.
 */
class AlarmTimeClickListener implements View.OnClickListener {

    final DateTimeCard pack;

    AlarmTimeClickListener(DateTimeCard pack) {
        this.pack = pack;
    }

    @Override
    public void onClick(View v) {
        pack.item.useDateSettings = true;
        pack.item.getItemView().performClick();
    }

}
