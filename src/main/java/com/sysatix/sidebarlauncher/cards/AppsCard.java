package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.view.View;

import com.sysatix.sidebarlauncher.DeviceControl;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.StatusMonitor;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.ArrayList;

/**
 * Card showing recently used apps, filled by DeviceControl when inflated.
 */
public class AppsCard extends CardItem {

	public AppsCard(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_launcher_small;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean canAddItem() {
		// The cap is the smaller of 10 and the number of built-in tiles. Example: with 8 tiles,
		// at most 8 items.
		int maxItemCount = Math.min(10, AppIconCache.builtInAppIds.length);
		return items.size() < maxItemCount;
	}

	@Override
	public String getDefaultTitle() {
		return context.getString(R.string.recently_app_used);
	}

	@Override
	public int getItemWidth() {
		return context.getResources().getDimensionPixelSize(R.dimen.category_item_width);
	}

	@Override
	public void inflateCard() {
		super.inflateCard();
		setActionVisibility(View.VISIBLE);
		setHeaderVisibility(View.GONE);
		// Records are loaded after the base views exist, and refreshTheme then styles them.
		DeviceControl.loadRecords(context, this);
		refreshTheme();
	}

	@Override
	public void unregister() {
		super.unregister();
		// Also removes the card from StatusMonitor.
		StatusMonitor.getInstance(context).remove(this);
	}

	@Override
	protected void onActionClick(View whichView) {
	}
	
	@Override
	public String getTypeName() {
		return AppIconCache.CARD_TYPE_NAMES[6];
	}

	@Override
	public void refreshTheme() {
		// Skipped until the card has a view.
		if (hasView()) {
			super.refreshTheme();
			for (LauncherItem item : (ArrayList<LauncherItem>) items) {
				item.applyBackground();
			}
		}
	}
}
