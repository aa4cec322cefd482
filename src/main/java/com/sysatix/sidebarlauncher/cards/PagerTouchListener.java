/*
 * Touch listener on the SMS pager. On each move event it stops the card's items container from
 * intercepting the gesture, and it returns false so the pager still handles the touch itself.
 */
package com.sysatix.sidebarlauncher.cards;

import android.view.MotionEvent;
import android.view.View;

class PagerTouchListener implements View.OnTouchListener {

    final MmsCard owner;

    PagerTouchListener(MmsCard owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            owner.itemsContainer.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

}
