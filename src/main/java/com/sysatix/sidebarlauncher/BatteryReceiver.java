/*
 * Tracks battery level and charging state for a set of views. The constructor registers for
 * ACTION_BATTERY_CHANGED and seeds both values from the sticky broadcast; each later broadcast
 * updates them, repaints the registered icons and texts and notifies listeners. Views join through
 * addViews, which paints them at once, and leave through removeViews; unregister ends the
 * registration.
 */
package com.sysatix.sidebarlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BatteryReceiver extends BroadcastReceiver {
	Context context;
	
	private int level;
	private boolean plugged;
	
	private ArrayList icons = new ArrayList();
	private ArrayList levelTexts = new ArrayList();
	private ArrayList listeners = new ArrayList();
	
	public BatteryReceiver(Context context) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		// registerReceiver returns the last sticky battery broadcast, so values exist before the
		// first onReceive; if it returns null, level stays 0 and plugged false.
		Intent intent = context.registerReceiver(this, intentFilter);
		if (intent != null) {
			// A missing extra gives 50 here but 0 in onReceive.
			this.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
			// Any non-zero EXTRA_PLUGGED value counts as plugged, whatever the power source.
			this.plugged = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? true : false);
		}
	}
	
	public void unregister() {
		try {
			// Exceptions, such as the IllegalArgumentException from a second unregister, are
			// swallowed.
			context.unregisterReceiver(this);
		} catch (Exception e) {}
	}
	
	public void addViews(ImageView icon, TextView levelText) {
		if (icon != null) icons.add(icon);
		if (levelText != null) levelTexts.add(levelText);
		refreshViews();
	}

	public void removeViews(ImageView icon, TextView levelText) {
		if (icon != null) icons.remove(icon);
		if (levelText != null) levelTexts.remove(levelText);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			this.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			this.plugged = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? true : false);
			refreshViews();
			
			for (BatteryListener listener : (ArrayList<BatteryListener>)listeners) {
				listener.onBatteryChanged(level, plugged);
			}
			
		}
	}
	
	public void refreshViews() {
		int icon = plugged ? R.drawable.batt_charge_fr1 : R.drawable.batt_fr1;
		
		int size = icons.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView = (ImageView)icons.get(i);
			imageView.setImageDrawable(context.getResources().getDrawable(icon));
			imageView.setImageLevel(level);
		}
		
		size = levelTexts.size();
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView)levelTexts.get(i);
			// Shown as the bare number with no percent sign; level 73 displays as 73.
			textView.setText("" + level);
		}
	}
}
