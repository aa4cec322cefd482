/*
 * Do-nothing click listener; attaching it makes the music widget's root view consume taps.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final MusicWidget owner;

    EmptyClickListener(MusicWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
