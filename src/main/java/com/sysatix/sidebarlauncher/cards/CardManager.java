package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.database.Cursor;

import com.sysatix.sidebarlauncher.CardListAdapter;
import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SidebarService;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the ordered card list. The index in cards equals each card's position after any remove or
 * move.
 */
public class CardManager {
	private static CardManager instance = null;
	private ArrayList cards = null;

	private CardManager() {
		cards = new ArrayList();
	}

	/**
	 * Created lazily. After destroy() the next call builds a fresh manager with an empty list.
	 */
	public static CardManager getInstance() {
		if (instance == null) {
			instance = new CardManager();
		}
		return instance;
	}

	/**
	 * Unregisters every card before dropping them. A reference still held to this instance
	 * afterwards has a null card list until loadCards fills a new one.
	 */
	public void destroy() {
		Logger.debug("sb", "CategoryManager onDestroy===");
		if (cards != null) {
			for (BaseCard category : (ArrayList<BaseCard>) cards) {
				category.unregister();
			}
			cards.clear();
			cards = null;
		}
		instance = null;
	}

	/**
	 * The database row is inserted first so its id can be stored on the card. The type must map to
	 * a CardItem subclass, or the cast at return fails.
	 */
	public CardItem addCategory(SidebarService context, int type, String title, boolean showTitle) {
		BaseCard category = null;
		// Taken from the last card, not the list size. Example: if the last card has position 4,
		// the new card gets 5.
		int position = nextPosition();
		Logger.debug("sb", "addCategory position:" + position + " type:" + type + " label:" + title + " showTitle:" + showTitle);
		long id = AppIconCache.getInstance(context).insertCategory(type, position, title, showTitle);
		category = createCard(context.getApplicationContext(), type);
		category.rowId = id;
		category.type =  type;
		category.position = position;
		category.title = title;
		category.showTitle = showTitle;
		addCard(category);
		return (CardItem) category;
	}

	/**
	 * The index is -1 when the card is not in the list. SidebarManager receives it unchanged.
	 */
	public void removeCategory(BaseCard category) {
		int which = cards.indexOf(category);
		SidebarManager.getInstance().removeCategory(which);
		Logger.debug("sb", "removeCategory which:" + which);
	}

	/**
	 * The in-memory list changes only when the database delete affected a row. notifyCardsChanged
	 * runs either way.
	 */
	public void removeCard(Context context, CardListAdapter adapter, int which) {
		BaseCard category = (BaseCard) cards.get(which);
		int  row = AppIconCache.getInstance(context).deleteCategory(category.rowId);
		Logger.debug("sb", "onRemove which:" + which + " row:" + row);
		if (row > 0) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("type", category.getTypeName());
			EventTracker.logEventWithParams(context, "remove_card", data);

			cards.remove(which);
			category.unregister();

			// Renumbers the remaining cards 0..n-1 so positions stay contiguous after the gap.
			updateCardPositions();
			adapter.notifyDataSetChanged();
		}
		notifyCardsChanged();
	}

	/**
	 * Example: from 0 to 2 turns [A,B,C] into [B,C,A]. The in-memory positions are renumbered
	 * before the database move is applied.
	 */
	public void moveCard(Context context, CardListAdapter adapter, int from, int to) {
		Logger.debug("sb", "onDrop from:" + from + " to:" + to);

		if (from != to) {
			BaseCard category = (BaseCard) cards.get(from);
			cards.remove(from);
			cards.add(to, category);
			updateCardPositions();

			AppIconCache.getInstance(context).moveCategory(category.rowId, from, to);
			adapter.notifyDataSetChanged();
			notifyCardsChanged();
		}
	}

	public ArrayList getCardsByType(int type) {
		ArrayList cs = new ArrayList();
		for (BaseCard category : (ArrayList<BaseCard>) cards) {
			if (category.type == type) {
				cs.add(category);
			}
		}
		return cs;
	}

	private void updateCardPositions() {
		int pos = 0;
		for (BaseCard category : (ArrayList<BaseCard>) cards) {
			category.position = pos;
			pos++;
		}
	}

	/** 删除/移动Category操作之后调用. */
	public void notifyCardsChanged() {
	}

	private void addCard(BaseCard category) {
		cards.add(category);
	}

	/**
	 * Returns 0 for an empty list.
	 */
	private int nextPosition() {
		int position = 0;
		if (cards.size() == 0) {
			position = 0;
		} else {
			BaseCard category = (BaseCard) cards.get(cards.size() - 1);
			position = category.position + 1;
		}
		return position;
	}

	/**
	 * Reads the database only when no cards are held, so repeated calls return the same list.
	 * Column 1 picks the card class before the full row is loaded.
	 */
	public ArrayList loadCards(Context context) {
		if (cards == null || cards.size() == 0) {
			if (cards == null) {
				cards = new ArrayList();
			}
			Cursor c = AppIconCache.getInstance(context).queryCategories();
			if (c != null && c.moveToFirst()) {
				do {
					BaseCard category = createCard(context, c.getInt(1));
					category.loadFromCursor(c);
					addCard(category);
				} while (c.moveToNext());
			}
			// The cursor is closed even when it had no rows.
			if (c != null) {
				c.close();
			}
		}
		return cards;
	}

	public void refreshAll() {
		for (BaseCard category : (ArrayList<BaseCard>) cards) {
			category.refreshTheme();
		}
	}

	/**
	 * Only cards whose view already exists receive the value.
	 */
	public void setTitleHeight(int height) {
		for (BaseCard category : (ArrayList<BaseCard>) cards) {
			if (category.itemView != null) {
				category.titleHeight = height;
			}
		}
	}

	/**
	 * Types 11 to 20 each map to one card class. Any other type yields null.
	 */
	private BaseCard createCard(Context context, int type) {
		BaseCard category = null;
		switch (type) {
		case 11:
			category = new PackageCard(context);
			break;
		case 12:
			category = new AppsCard(context);
			break;
		case 13:
			category = new ShortcutCard(context);
			break;
		case 14:
			category = new RecentAppsPage(context);
			break;
		case 15:
			category = new CallLogCard(context);
			break;
		case 16:
			category = new MmsCard(context);
			break;
		case 17:
			category = new AppListPage(context);
			break;
		case 18:
			category = new PowerCard(context);
			break;
		case 19:
			category = new DateTimeCard(context);
			break;
		case 20:
			category = new MusicWidget(context);
			break;
		}
		return category;
	}
}
