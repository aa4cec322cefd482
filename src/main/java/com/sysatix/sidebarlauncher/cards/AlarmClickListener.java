/*
 * Click handler for the alarm text of a DateTimeCard. It clears useDateSettings on the card's
 * AlarmCard, then clicks the item view so the clock-app path runs.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

class AlarmClickListener implements View.OnClickListener {

    final DateTimeCard owner;

    AlarmClickListener(DateTimeCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.item.useDateSettings = false;
        owner.item.getItemView().performClick();
    }

}
