/*
 * Observer on a settings URI that, on each change, asks every card CardManager lists under type 19
 * to refresh its alarm; AlarmWatcher registers it with its own Handler, so onChange runs on that
 * Handler's thread.
 */
package com.sysatix.sidebarlauncher;

import android.database.ContentObserver;
import android.os.Handler;

import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.DateTimeCard;
import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;

class AlarmContentObserver extends ContentObserver {

	final AlarmWatcher owner;
	
	public AlarmContentObserver(AlarmWatcher owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Logger.info("tcm", "---AlarmContentOberser onChange---");

		// Each card of type 19 is cast to DateTimeCard; an empty list leaves the loop doing
		// nothing.
		ArrayList cards = CardManager.getInstance().getCardsByType(19);
		for (Object card : cards) {
			((DateTimeCard) card).updateAlarm();
		}
	}
}
