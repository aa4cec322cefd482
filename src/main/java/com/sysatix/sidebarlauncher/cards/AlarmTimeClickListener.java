/*
 * Click handler for the time and AM/PM views. It sets useDateSettings on the owner's AlarmCard,
 * then clicks its item view so date settings open.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

class AlarmTimeClickListener implements View.OnClickListener {

    final DateTimeCard owner;

    AlarmTimeClickListener(DateTimeCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.item.useDateSettings = true;
        owner.item.getItemView().performClick();
    }

}
