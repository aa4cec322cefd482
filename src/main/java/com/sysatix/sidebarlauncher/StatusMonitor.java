/*
 * Keeps a list of tiles waiting for a redraw and posts each one to the main thread one second
 * later, where it is redrawn only if it is still in the list. remove drops a card's tiles from the
 * list, so their delayed runs do nothing. The singleton holds the application context.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.LauncherItem;

import java.util.ArrayList;

/**
 * Redraws tiles a while after an action whose system state changes later (such as GPS).
 */
public class StatusMonitor {
	private static final long REFRESH_DELAY = 1000;
	private static StatusMonitor instance = null;
	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<LauncherItem> pending = new ArrayList<LauncherItem>();

	private StatusMonitor(Context context) {
		this.context = context;
	}

	public static StatusMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new StatusMonitor(context.getApplicationContext());
		}
		return instance;
	}

	public void scheduleRefresh(final LauncherItem item) {
		// The same tile scheduled twice is listed twice; each delayed run removes one entry, so
		// both redraws happen.
		pending.add(item);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A tile whose card was removed meanwhile is left alone.
				if (pending.remove(item)) {
					item.applyBackground();
				}
			}
		}, REFRESH_DELAY);
	}

	/**
	 * Drops the pending redraws of the card's tiles.
	 */
	public void remove(BaseCard card) {
		// Walks backwards so removing an entry never skips the next one.
		for (int i = pending.size() - 1; i >= 0; i--) {
			if (pending.get(i).parent == card) {
				pending.remove(i);
			}
		}
	}
}
