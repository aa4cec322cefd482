/*
 * Full-width card listing recent tasks as tiles. SidebarDataManager.loadRecents fills it when the
 * card is inflated and again on every start, and refreshGroupOf places each tile's view into the
 * container at the tile's position. refreshColors clears the container, and the header doubles as
 * the empty-list view.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarDataManager;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.ArrayList;

public class RecentAppsPage extends CardItem {

	public RecentAppsPage(Context context) {
		super(context);
	}

	@Override
	public boolean removeItem(LauncherItem item) {
		// Tiles cannot be removed one by one; false is returned and nothing changes.
		return false;
	}

	@Override
	public void refreshGroupOf(LauncherItem item) {
		addTile(item);
	}

	private void addTile(LauncherItem item) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cardWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// item.position is used as the child index, so it must not exceed the current child count.
		// Each tile is cardWidth wide and fills the height.
		itemsContainer.addView(item.getView(), item.position, params);
		item.applyBackground();
	}

	@Override
	public void refreshColors() {
		itemsContainer.removeAllViews();
	}

	@Override
	public void inflateCard() {
		super.inflateCard();
		setActionVisibility(View.GONE);
		// The header stays hidden while there are recent tasks; setEmptyViewVisibility shows it
		// when there are none.
		setHeaderText(2131099730);
		setHeaderVisibility(View.GONE);
		SidebarDataManager.getInstance(context).loadRecents(this);
		refreshTheme();
	}

	@Override
	public void registerCard() {
		// Registers with SidebarManager.addCard instead of the inherited registration.
		SidebarManager.getInstance().addCard(this);
	}

	/**
	 * The header stands for the empty view.
	 */
	public void setEmptyViewVisibility(int visibility) {
		setHeaderVisibility(visibility);
	}

	public RecentAppTile getTileAt(int position) {
		// Only an index past the end returns null, and an entry that is not a RecentAppTile makes
		// the cast throw.
		if (position > items.size() - 1) {
			return null;
		}
		return (RecentAppTile) items.get(position);
	}

	@Override
	public void onStart() {
		super.onStart();
		SidebarDataManager.getInstance(itemView.getContext()).loadRecents(this);
		// After reloading, the strip is scrolled back to its left edge if a scroll view exists.
		if (scrollView != null) {
			scrollView.fullScroll(View.FOCUS_LEFT);
		}
	}

	@Override
	public String getDefaultTitle() {
		return context.getString(R.string.title_recent_apps);
	}

	@Override
	public int getCardHeight() {
		return context.getResources().getDimensionPixelSize(
				R.dimen.card_smart_height);
	}

	@Override
	protected void onActionClick(View view) {

	}

	@Override
	public boolean isFullWidth() {
		return true;
	}

	@Override
	public boolean canAddItem() {
		return false;
	}

	@Override
	public String getTypeName() {
		return AppIconCache.CARD_TYPE_NAMES[1];
	}

	@Override
	public void refreshTheme() {
		if (!hasView()) {
			return;
		}
		super.refreshTheme();
		for (LauncherItem item : (ArrayList<LauncherItem>) items)
			item.applyBackground();
	}

}
