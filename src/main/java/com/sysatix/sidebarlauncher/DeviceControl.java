/*
 * Static helpers with no state. loadRecords rebuilds a card's tiles from its stored rows. The
 * other methods carry out a tile's device action and log the failure they expect instead of
 * throwing it. lockScreen and setMode depend on device admin or ringer rights, and injectKeyEvent
 * runs a separate process.
 */
package com.sysatix.sidebarlauncher;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;

import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.ToggleTile;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.util.Preferences;

import java.io.IOException;

/**
 * Device actions the tiles run, and loading of a card's stored tiles.
 */
public class DeviceControl {

	/**
	 * Adds one tile per stored row of the card, in position order. A row of a group that no tile
	 * class knows is left out, and the tiles after it close the gap.
	 */
	public static void loadRecords(Context context, CardItem card) {
		Cursor c = AppIconCache.getInstance(context).queryItems(card.rowId);
		// A null or empty cursor adds nothing. A non-null cursor is closed either way.
		if (c != null && c.moveToFirst()) {
			do {
				ToggleTile tile = ToggleTile.fromCursor(context, c);
				// Any position that fromCursor set is replaced by getNextPosition, which numbers
				// tiles in the order the rows arrive.
				if (tile == null) continue;
				tile.position = card.getNextPosition();
				tile.parent = card;
				card.addItem(tile);
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Locks at once; this needs the app to be an active device admin.
	 */
	public static void lockScreen(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		try {
			dpm.lockNow();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a key press through the input command. False when the command cannot be run.
	 */
	public static boolean injectKeyEvent(Context context, int keycode) {
		try {
			// exec starts the process and returns without waiting for it. True only means the
			// command started, not that the key arrived.
			Runtime.getRuntime().exec(new String[] { "input", "keyevent", String.valueOf(keycode) });
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Mode 4 is silent mode: the ringer goes silent and the silent mode flag is set. False when
	 * the ringer cannot be changed or the mode is unknown.
	 */
	public static boolean setMode(Context context, int mode) {
		// Any mode other than 4 returns false without touching the ringer.
		if (mode != 4) {
			return false;
		}
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			// On newer Android versions this can throw SecurityException when the app lacks Do Not
			// Disturb access.
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
		// The flag is set only after the ringer change went through, so a failed attempt never
		// marks silent mode.
		Preferences.getInstance().setSilentMode(true);
		return true;
	}
}
