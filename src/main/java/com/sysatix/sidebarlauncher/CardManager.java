/*
 * Holds the AppListPage cards passed to attachCard, after loading each card's stored tiles through
 * DeviceControl.loadRecords. Group refreshes walk every attached card, so one state change redraws
 * the matching tiles everywhere. toggleHotspot flips the hotspot and then redraws group 103.
 * createItem stores a new row in AppIconCache and appends the matching ToggleTile to the card. The
 * instance keeps the application context, not the caller's.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sysatix.sidebarlauncher.cards.AppListPage;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.ToggleTile;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.ArrayList;

/**
 * Keeps the attached tile cards (type 17) so that tiles of one group can be redrawn together, and
 * stores new tiles.
 */
public class CardManager {
	private static CardManager instance = null;
	private Context context;
	/**
	 * Cards in attach order. A card stays here, and keeps getting group refreshes, until
	 * removeCard is called for it.
	 */
	private ArrayList<BaseCard> cards = new ArrayList<BaseCard>();

	private CardManager(Context context) {
		this.context = context;
	}

	public static CardManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to an activity or
			// service.
			instance = new CardManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Adds the card's stored tiles and keeps the card until removeCard.
	 */
	public void attachCard(Context context, AppListPage card) {
		DeviceControl.loadRecords(context, card);
		cards.add(card);
	}

	public void removeCard(BaseCard card) {
		cards.remove(card);
	}

	/**
	 * Redraws the tiles of the given group (ToggleTile.create numbering) in every attached card.
	 */
	public void refreshGroup(int group) {
		for (BaseCard card : cards) {
			((CardItem) card).refreshGroup(group);
		}
	}

	/**
	 * Redraws the tile, and the tiles of its group in the same card.
	 */
	public void refreshCard(LauncherItem tile) {
		((CardItem) tile.parent).refreshGroupOf(tile);
	}

	/**
	 * Same as refreshCard: only the tile's own card is redrawn, not the other attached cards.
	 */
	public void notifyCardChanged(LauncherItem tile) {
		refreshCard(tile);
	}

	/**
	 * Starts or stops the Wi-Fi hotspot through the hidden WifiManager calls; without the system
	 * permission the state stays as it was.
	 */
	public void toggleHotspot() {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			if (wm.isWifiApEnabled()) {
				wm.stopSoftAp();
			} else {
				wm.startSoftAp(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 103 is the hotspot group in QuickSettingsManager's mapping. The redraw runs even when
		// the toggle threw, so the tiles show the state as it now stands.
		refreshGroup(103);
	}

	/**
	 * Stores a tile of the given group after the card's last item and shows it in the card.
	 */
	public LauncherItem createItem(Context context, CardItem card, int group) {
		// The new tile goes after the last item. Example: a card holding 5 items gives the new
		// tile position 5.
		int position = card.getItemCount();
		// The id of the stored row is passed on to the tile, which ties the tile to its row. The
		// last four values are stored as null.
		long id = AppIconCache.getInstance(context).insertItem(card.rowId,
				group, position, card.type, null, null, null, null);
		ToggleTile tile = ToggleTile.create(context, id, card.rowId, position,
				group, card.type);
		tile.parent = card;
		card.addItem(tile);
		// Called after addItem, so the card sees its new item count.
		card.onItemsChanged();
		return tile;
	}
}
