/*
 * SQLiteOpenHelper singleton on the application context that owns the two tables behind the cards:
 * categories, one row per card, and items, one row per card item, linked by items.container =
 * categories._id. Every delete and move shifts its neighbours, so each list keeps gap-free
 * positions that match the in-memory lists. Readers take columns by their index in
 * CATEGORY_COLUMNS and ITEM_COLUMNS, so those strings and the table layout must change together.
 * The static arrays map tile group ids to icons and titles by shared index.
 */
package com.sysatix.sidebarlauncher.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.ToggleTile;

/**
 * The launcher database: one row per card (categories) and one per card item (items), read back
 * by column index in the order the queries list. Also holds the tables of card type names and of
 * the built-in tiles.
 */
public class AppIconCache extends SQLiteOpenHelper {
	private static final String DB_NAME = "sidebar.db";
	private static final int DB_VERSION = 1;

	/**
	 * This order fixes the cursor indexes: type is index 1, position 2, showTitle 6.
	 */
	private static final String CATEGORY_COLUMNS = "_id, type, position, title, data, subtitle, showTitle";
	/**
	 * For example, package is index 4, itemType 7 and icon 10.
	 */
	private static final String ITEM_COLUMNS = "_id, container, position, groupId, package, class, title, itemType, fallback, extra, icon";

	/** Names of the card types, as logged: index = the card's place in this list, not its type. */
	public static final String[] CARD_TYPE_NAMES = { "shortcut", "recent_apps", "call_log", "messages",
			"music", "power", "setting_tiles", "apps", "tools", "clock" };

	/** Groups of the type-12 tiles, with their icons and titles at the same index. */
	public static final int[] builtInAppIds = { 100, 101, 102, 103, 104, 105, 106, 107, 108, 109 };
	/**
	 * Same length and order as builtInAppIds and builtInAppTitles: group 102 is index 2, so it
	 * takes the third icon and the third title.
	 */
	public static final int[] builtInAppIcons = { R.drawable.ic_brightness_mid, R.drawable.ic_auto_rotate_on,
			R.drawable.custom_icon_wifi_on, R.drawable.ic_tt_wifi_hotspot_on, R.drawable.custom_icon_bluetooth_on,
			R.drawable.custom_icon_mobile_data_on, R.drawable.ic_ringer_normal, R.drawable.tile_one_key,
			R.drawable.tile_airplane_on, R.drawable.ic_tt_sync };
	public static final int[] builtInAppTitles = { R.string.title_brightness, R.string.title_auto_rotate,
			R.string.title_wifi, R.string.title_hotspot, R.string.title_bluetooth, R.string.title_mobile_data,
			R.string.title_ringer_mode, R.string.title_menu_key, R.string.title_airplane, R.string.title_sync };

	/** Groups of the type-17 tiles, with their icons and titles at the same index. */
	public static final int[] toolIds = { 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010 };
	/**
	 * Eleven entries, matching toolIds and toolTitles; for example, group 1004 is index 4.
	 */
	public static final int[] toolIcons = { R.drawable.mag_op_location_enabled, R.drawable.tile_lock,
			R.drawable.mag_op_home, R.drawable.mag_op_storage, R.drawable.ic_tt_close, R.drawable.ic_tt_allapps,
			R.drawable.mag_op_expand_status_bar, R.drawable.ic_tt_volume_up, R.drawable.ic_tt_volume_down,
			R.drawable.custom_icon_silent_mode, R.drawable.ic_recents };
	public static final int[] toolTitles = { R.string.title_location, R.string.title_lock_screen,
			R.string.title_home, R.string.title_storage, R.string.title_close_sidebar, R.string.title_all_apps,
			R.string.title_expand_status_bar, R.string.title_volume_up, R.string.title_volume_down,
			R.string.title_silent_mode, R.string.title_recent_apps };

	private static AppIconCache instance;

	private AppIconCache(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized, so threads racing on the first call still share one helper.
	 */
	public static synchronized AppIconCache getInstance(Context context) {
		if (instance == null) {
			instance = new AppIconCache(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// showTitle is stored as the text "true" or "false", because inserts and updates use
		// String.valueOf.
		db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
				+ " position INTEGER, title TEXT, data TEXT, subtitle TEXT, showTitle TEXT)");
		// fallback defaults to 0 because insertItem never sets it; extra stays null for the same
		// reason.
		db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, container INTEGER,"
				+ " position INTEGER, groupId INTEGER, package TEXT, class TEXT, title TEXT,"
				+ " itemType INTEGER, fallback INTEGER DEFAULT 0, extra TEXT, icon BLOB)");
	}

	/**
	 * With DB_VERSION 1 this is never called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static int indexOfBuiltInApp(int group) {
		return indexOf(builtInAppIds, group);
	}

	public static int indexOfTool(int group) {
		return indexOf(toolIds, group);
	}

	/**
	 * Linear search returning the first match, or -1 when the group is absent; for example,
	 * indexOf(toolIds, 1003) is 3.
	 */
	private static int indexOf(int[] ids, int group) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == group) {
				return i;
			}
		}
		return -1;
	}

	/** The bundled icon shown for a missing package; 0 = none (no package has one bundled). */
	public static int getIconForPackage(String packageName) {
		// Always returns 0.
		return 0;
	}

	/**
	 * Returns the new _id, or -1 when the insert fails. data and subtitle stay null, and no other
	 * rows shift, so a position already in use ends up held by two cards.
	 */
	public long insertCategory(int type, int position, String title, boolean showTitle) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("position", position);
		values.put("title", title);
		values.put("showTitle", String.valueOf(showTitle));
		return getWritableDatabase().insert("categories", null, values);
	}

	public Cursor queryCategories() {
		// position order is the sidebar's top-to-bottom order. The caller must close the cursor.
		return getReadableDatabase().rawQuery(
				"SELECT " + CATEGORY_COLUMNS + " FROM categories ORDER BY position", null);
	}

	/** Deletes the card with its items and closes the gap in the positions after it. */
	public int deleteCategory(long rowId) {
		SQLiteDatabase db = getWritableDatabase();
		String[] id = { String.valueOf(rowId) };
		Cursor c = db.rawQuery("SELECT position FROM categories WHERE _id = ?", id);
		// -1 when the row is missing; then delete returns 0 and no shift runs.
		int position = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		int rows = db.delete("categories", "_id = ?", id);
		if (rows > 0) {
			db.delete("items", "container = ?", id);
			// For example, deleting the card at position 2 of 0 to 4 turns positions 3 and 4 into
			// 2 and 3.
			db.execSQL("UPDATE categories SET position = position - 1 WHERE position > ?",
					new Object[] { position });
		}
		return rows;
	}

	/**
	 * Moves the card from position from to position to, shifting the cards between by one, as
	 * cards.CardManager.moveCard does with its list.
	 */
	public void moveCategory(long rowId, int from, int to) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// From 1 to 3: rows at 2 and 3 become 1 and 2, then the moved row takes 3. From 3 to
			// 1: rows at 1 and 2 become 2 and 3, then the moved row takes 1. Both ranges exclude
			// the moved row, and from equal to to shifts nothing.
			if (from < to) {
				db.execSQL("UPDATE categories SET position = position - 1 WHERE position > ? AND position <= ?",
						new Object[] { from, to });
			} else {
				db.execSQL("UPDATE categories SET position = position + 1 WHERE position >= ? AND position < ?",
						new Object[] { to, from });
			}
			// Set by _id, since the moved row still holds its old position. The transaction makes
			// the shift and the set happen together or not at all.
			db.execSQL("UPDATE categories SET position = ? WHERE _id = ?", new Object[] { to, rowId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int updateTitle(long rowId, String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		return updateCategory(rowId, values);
	}

	public int updateShowTitle(long rowId, boolean showTitle) {
		ContentValues values = new ContentValues();
		values.put("showTitle", String.valueOf(showTitle));
		return updateCategory(rowId, values);
	}

	/** Stores the music card's chosen player package as its subtitle. */
	public int updateRow(long rowId, String packageName) {
		ContentValues values = new ContentValues();
		values.put("subtitle", packageName);
		return updateCategory(rowId, values);
	}

	/**
	 * Returns the number of rows changed, 0 for an unknown rowId.
	 */
	private int updateCategory(long rowId, ContentValues values) {
		return getWritableDatabase().update("categories", values, "_id = ?",
				new String[] { String.valueOf(rowId) });
	}

	/**
	 * Returns the new _id, or -1 on failure. Rows already at position are not shifted.
	 */
	public long insertItem(long container, int group, int position, int itemType, String packageName,
			String className, String title, byte[] icon) {
		ContentValues values = new ContentValues();
		values.put("container", container);
		values.put("groupId", group);
		values.put("position", position);
		values.put("itemType", itemType);
		values.put("package", packageName);
		values.put("class", className);
		values.put("title", title);
		values.put("icon", icon);
		return getWritableDatabase().insert("items", null, values);
	}

	/**
	 * Returns the card's items in position order; the caller must close the cursor.
	 */
	public Cursor queryItems(long container) {
		return getReadableDatabase().rawQuery(
				"SELECT " + ITEM_COLUMNS + " FROM items WHERE container = ? ORDER BY position",
				new String[] { String.valueOf(container) });
	}

	/**
	 * Same deletion as removeFromCache; the two differ only in the item type they accept.
	 */
	public int deleteItem(AppItem item) {
		return deleteItemRow(item);
	}

	public int removeFromCache(ToggleTile tile) {
		return deleteItemRow(tile);
	}

	/** Deletes the item's row and closes the gap in its card's positions, as the card's list does. */
	private int deleteItemRow(LauncherItem item) {
		SQLiteDatabase db = getWritableDatabase();
		// Shifts by the in-memory containerId and position, so these must match the stored row.
		// For example, deleting position 1 of 0 to 3 turns 2 and 3 into 1 and 2.
		int rows = db.delete("items", "_id = ?", new String[] { String.valueOf(item.rowId) });
		if (rows > 0) {
			db.execSQL("UPDATE items SET position = position - 1 WHERE container = ? AND position > ?",
					new Object[] { item.containerId, item.position });
		}
		return rows;
	}
}
