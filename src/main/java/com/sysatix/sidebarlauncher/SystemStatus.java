/*
 * Single shared holder of battery and memory state for the power cards. Battery icon and level
 * views are handed to one BatteryReceiver through bindViews and unbindViews. The memory figures
 * live in one shared MemoryInfo, which refreshStatus, cleanMemory and refreshAfterClean read again
 * before using it. Power cards given to addListener are the ones refreshAfterClean updates.
 * unregister stops the receiver and clears the instance, so the next getInstance builds a new
 * receiver.
 */
package com.sysatix.sidebarlauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.cards.PlaceholderTile;
import com.sysatix.sidebarlauncher.cards.PowerCard;
import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide battery and memory state behind the power cards. Battery views are kept current by
 * one BatteryReceiver; the memory figures come from ActivityManager.MemoryInfo.
 */
public class SystemStatus {
	private static SystemStatus instance = null;

	private final Context context;
	private final ActivityManager activityManager;
	private final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	private final BatteryReceiver batteryReceiver;
	private ArrayList listeners = new ArrayList();

	private SystemStatus(Context context) {
		this.context = context;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		batteryReceiver = new BatteryReceiver(context);
		// An initial read, so the labels have figures before any refresh.
		activityManager.getMemoryInfo(memoryInfo);
	}

	public static SystemStatus getInstance(Context context) {
		if (instance == null)
			instance = new SystemStatus(context.getApplicationContext());
		return instance;
	}

	/**
	 * Stops the battery updates and drops the cards; the next getInstance starts afresh.
	 */
	public void unregister() {
		batteryReceiver.unregister();
		listeners.clear();
		// Code still holding the old instance keeps a receiver that no longer gets updates.
		instance = null;
	}

	/**
	 * Gives a card without a tile its PlaceholderTile, and keeps the card for memory updates.
	 */
	public void addListener(Context context, PowerCard card) {
		// Only a card whose item is still null gets a PlaceholderTile, with the card set as its
		// parent.
		if (card.item == null) {
			PlaceholderTile tile = new PlaceholderTile(context);
			tile.parent = card;
			card.addItem(tile);
		}
		// A card added twice is updated once.
		if (!listeners.contains(card)) {
			listeners.add(card);
		}
	}

	/**
	 * A view bound twice is kept once, so one unbindViews releases it.
	 */
	public void bindViews(ImageView icon, TextView levelText) {
		batteryReceiver.removeViews(icon, levelText);
		batteryReceiver.addViews(icon, levelText);
	}

	public void unbindViews(ImageView icon, TextView levelText) {
		batteryReceiver.removeViews(icon, levelText);
	}

	/**
	 * Reads the memory state again and redraws the bound battery views.
	 */
	public void refreshStatus() {
		activityManager.getMemoryInfo(memoryInfo);
		batteryReceiver.refreshViews();
	}

	/** Total memory, e.g. "2.0 GB". */
	public String getPrimaryLabel() {
		return Formatter.formatShortFileSize(context, memoryInfo.totalMem);
	}

	/** Available memory, e.g. "1.0 GB". */
	public String getSecondaryLabel() {
		return Formatter.formatShortFileSize(context, memoryInfo.availMem);
	}

	/** Used memory in percent, 0 when the total is unknown. */
	public int getProgress() {
		if (memoryInfo.totalMem <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps precision, and the long arithmetic cannot overflow.
		// For example, a total of 4 GB with 1 GB free gives 3 * 100 / 4 = 75.
		return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
	}

	/**
	 * Kills the background processes of every other package and reports how many bytes of
	 * available memory that gained (0 or less when nothing was freed).
	 */
	public void cleanMemory(Context context, ClearCallback callback) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memoryInfo);
		long before = memoryInfo.availMem;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Processes without a package list are skipped, and this app's own package is
				// never killed.
				if (process.pkgList == null) continue;
				for (String pkg : process.pkgList) {
					if (!pkg.equals(context.getPackageName())) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
		am.getMemoryInfo(memoryInfo);
		Logger.debug("mwm", "cleanMemory before:" + before + " after:" + memoryInfo.availMem);
		// For example, 800 MB available before and 1,000 MB after reports 200 MB; if memory
		// dropped, the result is negative.
		callback.onMemoryCleared(memoryInfo.availMem - before);
	}

	/**
	 * Shows the memory state after a clean on every power card.
	 */
	public void refreshAfterClean() {
		// Reads memory once, then gives every card the same labels and progress.
		activityManager.getMemoryInfo(memoryInfo);
		for (PowerCard card : (ArrayList<PowerCard>) listeners) {
			card.setLabels(getPrimaryLabel(), getSecondaryLabel());
			card.setMemoryProgress(getProgress());
		}
	}

	/**
	 * Free bytes on the external storage, or -1 when it is not mounted.
	 */
	public static long getAvailableExternalStorage(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// -1 marks storage that is not mounted, distinct from a mounted volume with 0 free
			// bytes.
			return -1;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
