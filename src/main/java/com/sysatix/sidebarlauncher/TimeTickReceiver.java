/*
 * Receives the time broadcasts AlarmWatcher registers it for and, on each one, updates the date
 * and colours of every type 19 card in CardManager, treating each as a DateTimeCard.
 */
package com.sysatix.sidebarlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.DateTimeCard;
import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;

class TimeTickReceiver extends BroadcastReceiver {
	final AlarmWatcher owner;
	
	TimeTickReceiver(AlarmWatcher owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not inspected, so ticks, time-zone changes and time changes are handled
		// alike.
		ArrayList cards = CardManager.getInstance().getCardsByType(19);
		Logger.info("tcm", "---time onreceive---");
		for (Object card : cards) {
			DateTimeCard dateCard = ((DateTimeCard)card);
			dateCard.updateDate();
			dateCard.refreshColors();
		}
	}
}
