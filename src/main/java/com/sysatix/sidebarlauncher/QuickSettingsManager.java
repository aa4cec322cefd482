/*
 * Turns a state id into a tile group and redraws that group in every card of types 12 and 17 that
 * cards.CardManager holds. Holds no state; getInstance ignores its context.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;

import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.CardManager;

/**
 * Redraws the tiles that show a system state when QuickSettingsReceiver reports a change.
 */
public class QuickSettingsManager {
	private static QuickSettingsManager instance = null;

	private QuickSettingsManager() {
	}

	public static QuickSettingsManager getInstance(Context context) {
		if (instance == null) {
			instance = new QuickSettingsManager();
		}
		return instance;
	}

	/**
	 * The id names a state; the tiles showing it are found by their group in the tile cards
	 * (types 12 and 17). Unknown ids redraw nothing.
	 */
	public void refresh(int id) {
		int group = getGroup(id);
		if (group < 0) {
			return;
		}
		// Example: refresh(104) maps to group 102, and refreshGroup(102) runs on every type 12
		// card and then every type 17 card.
		for (int type : new int[] { 12, 17 }) {
			for (Object card : CardManager.getInstance().getCardsByType(type)) {
				((CardItem) card).refreshGroup(group);
			}
		}
	}

	/**
	 * State id to tile group (as in ToggleTile.create).
	 */
	private static int getGroup(int id) {
		// Most ids differ from their groups. Example: 108 (hotspot) gives 103, the group that
		// CardManager.toggleHotspot redraws. Only 106 and 109 map to themselves.
		switch (id) {
		case 102: // Bluetooth
			return 104;
		case 103: // mobile data
			return 105;
		case 104: // Wi-Fi
			return 102;
		case 105: // location
			return 1000;
		case 106: // ringer
			return 106;
		case 107: // airplane mode
			return 108;
		case 108: // hotspot
			return 103;
		case 109: // sync
			return 109;
		default:
			return -1;
		}
	}
}
