/*
 * Full-width card of launcher tiles that registers itself with CardManager when inflated and
 * removes itself on unregister. Whenever the view exists, its tiles are repainted after the card
 * theme, and canAddItem caps how many tiles it may hold.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.view.View;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.ArrayList;

public class AppListPage extends CardItem {

	public AppListPage(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_view_toggle;
	}

	@Override
	public void inflateCard() {
		super.inflateCard();
		setActionVisibility(View.VISIBLE);
		setHeaderVisibility(View.GONE);
		CardManager.getInstance(context).attachCard(context, this);
		refreshTheme();
	}

	@Override
	protected void onActionClick(View view) {
	}

	@Override
	public boolean canAddItem() {
		// The limit is 10 tiles, or fewer if toolIds is shorter: with 7 types the card holds at
		// most 7.
		int maxItemCount = Math.min(10, AppIconCache.toolIds.length);
		return items.size() < maxItemCount;
	}

	@Override
	public void unregister() {
		super.unregister();
		// Removal from CardManager mirrors the attachCard call in inflateCard.
		CardManager.getInstance(context).removeCard(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start also refreshes group 103 through CardManager, the same group value that
		// ToggleTile.create maps to a WifiHotspotCard.
		CardManager.getInstance(context).refreshGroup(103);
	}

	@Override
	public String getDefaultTitle() {
		return context.getString(R.string.title_myapps);
	}

	@Override
	public boolean isFullWidth() {
		return true;
	}

	@Override
	public String getTypeName() {
		return AppIconCache.CARD_TYPE_NAMES[8];
	}

	@Override
	public int getCardHeight() {
		return context.getResources().getDimensionPixelSize(
				R.dimen.card_large_height);
	}

	@Override
	public void refreshTheme() {
		// Without a view there is nothing to paint, so both the base theme and the per-tile
		// backgrounds are skipped. Each tile repaints after the base, so its own background is
		// applied last.
		if (!hasView()) {
			return;
		}
		super.refreshTheme();
		for (LauncherItem item : (ArrayList<LauncherItem>) items)
			item.applyBackground();
	}

}
