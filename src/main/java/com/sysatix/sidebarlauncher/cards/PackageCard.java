package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.view.View;

import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarDataManager;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.ArrayList;

/**
 * Card listing installed apps. Every element of items is expected to be an AppItem.
 */
public class PackageCard extends CardItem {
	
	public PackageCard(Context context) {
		super(context);
	}

	public void removeItemByPkgName(String pkgName) {
		Logger.debug("sb", "removeItemByPkgName pkgName:" + pkgName);
		// Walks backwards so removing an entry does not skip the one that shifts into its index.
		for (int i = items.size() - 1; i >= 0; i--) {
			AppItem item = (AppItem) items.get(i);
			if (item.packageName.equals(pkgName)) {
				removeItem(item);
			}
		}
	}

	public void updateItemByPkgName(String pkgName) {
		Logger.debug("sb", "updateItemByPkgName pkgName:" + pkgName);
		// Every item with a matching package is restyled, not just the first.
		for (LauncherItem item : (ArrayList<LauncherItem>) items) {
			AppItem appItem = (AppItem) item;
			if (appItem.packageName.equals(pkgName)) {
				appItem.applyBackground();
			}
		}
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
		// Holds at most 10 items.
		return items.size() < 10;
	}

	@Override
	public String getDefaultTitle() {
		return context.getString(R.string.ac_installed_apps);
	}

	@Override
	public int getItemWidth() {
		return context.getResources().getDimensionPixelSize(R.dimen.category_item_width);
	}

	@Override
	public void inflateCard() {
		// The base views must exist before visibility is set and apps are loaded into them.
		super.inflateCard();
		setActionVisibility(View.VISIBLE);
		setHeaderVisibility(View.GONE);
		SidebarDataManager.getInstance(context).loadEntries(this);
		// Runs after loading so the newly added items get styled.
		refreshTheme();
	}
	
	@Override
	protected void onActionClick(View whichView) {
	}
	
	@Override
	public String getTypeName() {
		return AppIconCache.CARD_TYPE_NAMES[7];
	}
	
	@Override
	public void refreshTheme() {
		// Skipped until the card is inflated, because the items have no views to style before
		// then.
		if (hasView()) {
			super.refreshTheme();
			for (LauncherItem item : (ArrayList<LauncherItem>) items) {
				item.applyBackground();
			}
		}
	}
}
