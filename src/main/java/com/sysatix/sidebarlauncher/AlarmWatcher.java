/*
 * Process-wide singleton that keeps date and time cards current. The first updateAlarm call
 * registers a receiver for clock ticks, time-zone changes and time changes, plus an observer on
 * the next-alarm setting, and then makes sure the given card holds an alarm item.
 * unregisterListeners removes both and drops the singleton, so the next getInstance builds a fresh
 * one.
 */
package com.sysatix.sidebarlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.cards.AlarmCard;
import com.sysatix.sidebarlauncher.cards.DateTimeCard;

public class AlarmWatcher {
	private static AlarmWatcher instance = null;
	/**
	 * Built on the thread that first creates the instance, which must have a Looper; observer
	 * callbacks are posted to it.
	 */
	private final Handler handler = new Handler();
	
	private BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
	private AlarmContentObserver alarmObserver;
	
	private AlarmWatcher(Context context) {
		
	}

	private void registerListeners(Context context) {
		// alarmObserver doubles as the registered flag, so repeated updateAlarm calls register
		// only once.
		if (alarmObserver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			context.registerReceiver(timeReceiver, filter);
			
			alarmObserver = new AlarmContentObserver(this, handler);
			Uri uri = Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED);
			// Passing true makes the observer also fire for URIs below the next-alarm setting.
			context.getContentResolver().registerContentObserver(uri, true, alarmObserver);
		}
	}
	
	public static AlarmWatcher getInstance(Context context) {
		if (instance == null)
			instance = new AlarmWatcher(context.getApplicationContext());
		return instance;
	}
	
	public void unregisterListeners(Context context) {
		if (alarmObserver != null) {
			context.getContentResolver().unregisterContentObserver(alarmObserver);
			context.unregisterReceiver(timeReceiver);
			
			alarmObserver = null;
		}
		
		// The singleton is cleared even when nothing was registered.
		instance = null;
	}
	
	public void updateAlarm(Context context, DateTimeCard dateCard) {
		registerListeners(context);
	
		// A card that already has an item gets getItemView called on it; otherwise a new AlarmCard
		// is parented to the card and added.
		if (dateCard.item != null) {
			dateCard.item.getItemView();
		} else {
			AlarmCard alarmCard = new AlarmCard(context);
			alarmCard.parent = dateCard;
			dateCard.addItem(alarmCard);
			
		}
	}
}
