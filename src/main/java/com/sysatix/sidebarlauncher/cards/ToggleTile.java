/*
 * Abstract base for quick-action tiles and the factory that builds them. fromCursor reads one
 * stored row, and create picks the concrete tile by group, then copies position, group, row id,
 * type and container onto it. itemType 12 switches a tile to the action layout with a visible
 * title; any other type uses the toggle layout without a title.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.ItemView;

public abstract class ToggleTile extends LauncherItem {

	/**
	 * String resource for the label, set by create and shown only for itemType 12.
	 */
	public int titleResId;

	public ToggleTile(Context context) {
		super(context);
	}

	@Override
	public ItemView getItemView() {
		ItemView v = super.getItemView();
		// Icons are centred without scaling in every toggle tile view.
		v.setScaleType(ImageView.ScaleType.CENTER);
		return v;
	}

	@Override
	public void removeItem() {
		// The tile leaves its parent card only when the cache reports at least one entry removed;
		// otherwise it stays shown.
		if (AppIconCache.getInstance(context).removeFromCache(this) > 0) {
			parent.removeItem(this);
		}
	}

	@Override
	public void applyBackground() {
		super.applyBackground();
		if (itemType == 12) {
			itemView.setTitle(titleResId);
			itemView.setTitleColor(context.getResources().getColor(
					R.color.card_toggle_label));
		}
	}

	@Override
	public int getLayoutId() {
		return itemType == 12 ? R.layout.item_view_action
				: R.layout.item_view_toggle;
	}

	public static ToggleTile fromCursor(Context context, Cursor c) {
		// The column order is fixed: 0 row id, 1 container, 2 position, 3 group, 7 item type. The
		// container is read as an int and widened to long.
		final int position = c.getInt(2);
		final long rowId = c.getLong(0);
		final int group = c.getInt(3);
		final int itemType = c.getInt(7);
		final long containerId = c.getInt(1);

		return create(context, rowId, containerId, position, group, itemType);
	}

	/**
	 * group picks both the subclass and its title. Each listed value, 100..109 and 1000..1010,
	 * maps to exactly one tile class; any other group yields null.
	 */
	public static ToggleTile create(Context context, long rowId,
			long containerId, int position, int group, int itemType) {
		ToggleTile tile = null;
		switch (group) {
		case 100:
			tile = new BrightnessTile(context);
			tile.titleResId = R.string.title_brightness;
			break;
		case 101:
			tile = new AutoRotateTile(context);
			tile.titleResId = R.string.title_auto_rotate;
			break;
		case 102:
			tile = new WifiItem(context);
			tile.titleResId = 2131099716;
			break;
		case 103:
			tile = new WifiHotspotCard(context);
			tile.titleResId = 2131099717;
			break;
		case 104:
			tile = new BluetoothItem(context);
			tile.titleResId = 2131099718;
			break;
		case 105:
			tile = new MobileDataItem(context);
			tile.titleResId = 2131099720;
			break;
		case 106:
			tile = new RingerModeTile(context);
			tile.titleResId = R.string.title_ringer_mode;
			break;
		case 107:
			tile = new SilentModeTile(context);
			tile.titleResId = 2131099722;
			break;
		case 108:
			tile = new AirplaneModeTile(context);
			tile.titleResId = 2131099719;
			break;
		case 109:
			tile = new SyncCard(context);
			tile.titleResId = 2131099723;
			break;
		case 1000:
			tile = new LocationCard(context);
			tile.titleResId = 2131099694;
			break;
		case 1001:
			tile = new WirelessTile(context);
			tile.titleResId = 2131099697;
			break;
		case 1002:
			tile = new HomeCard(context);
			tile.titleResId = 2131099698;
			break;
		case 1003:
			tile = new StorageCard(context);
			tile.titleResId = 2131099708;
			break;
		case 1004:
			tile = new ActionCard(context);
			tile.titleResId = 2131099710;
			break;
		case 1005:
			tile = new AllAppsCard(context);
			tile.titleResId = 2131099703;
			break;
		case 1006:
			tile = new ExpandStatusBarCard(context);
			tile.titleResId = 2131099706;
			break;
		case 1007:
			tile = new VolumeUpCard(context);
			tile.titleResId = 2131099707;
			break;
		case 1008:
			tile = new VolumeDownCard(context);
			tile.titleResId = 2131099705;
			break;
		case 1009:
			tile = new SilentModeItem(context);
			tile.titleResId = 2131099702;
			break;
		case 1010:
			tile = new RecentAppsToggleTile(context);
			tile.titleResId = R.string.title_recent_apps;
			break;
		default:
			// Returning here skips the field copies below, so callers must check the result.
			return null;
		}

		// These copies run after the switch, so every tile built here carries its stored row
		// identity.
		tile.position = position;
		tile.group = group;
		tile.rowId = rowId;
		tile.itemType = itemType;
		tile.containerId = containerId;
		return tile;
	}
}
