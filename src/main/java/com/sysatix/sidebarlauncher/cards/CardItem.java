/*
 * Base for cards that show a row of item tiles in a horizontal scroll view, with an optional
 * header text, expand bar and add button. inflateCard must run first. It inflates the layout into
 * widgetView, looks up those optional views, registers the card as a SidebarManager listener, and
 * applies the current edit mode and title visibility. unregister removes the listener. Items live
 * both in items and as child views of itemsContainer, each at its position index, and getItemCount
 * derives the next free position from the last item. Edit mode lets cards expand and collapse, and
 * leaving it collapses the card.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SidebarService;
import com.sysatix.sidebarlauncher.util.Preferences;
import com.sysatix.sidebarlauncher.widget.ItemView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CardItem extends BaseCard {
	/**
	 * Width of each item tile, read from item_width in inflateCard.
	 */
	protected int cardWidth;
	/**
	 * Full height including the title bar; hideContents subtracts titleHeight from it.
	 */
	protected int cardHeight;

	protected ViewGroup cardContainer;
	protected ViewGroup itemsContainer;
	protected HorizontalScrollView scrollView;
	protected View expandBar;
	protected TextView expandText;
	protected ImageView expandIcon;
	protected TextView moreButton;
	protected ViewGroup actionContainer;
	protected ItemView addButton;
	private boolean enabled = true;

	public CardItem(Context context) {
		super(context);
	}

	@Override
	public boolean removeItem(LauncherItem item) {
		// The view is removed first. adjustIndexesAfter then runs while item is still in the list,
		// the entry is dropped, and the add button is re-evaluated.
		itemsContainer.removeView((View) item.getItemView());
		adjustIndexesAfter(items, item);
		boolean removed = items.remove(item);
		onItemsChanged();
		return removed;
	}

	/**
	 * After an item was added or removed: the add button shows only while one more item fits.
	 */
	public void onItemsChanged() {
		setActionVisibility(canAddItem() ? View.VISIBLE : View.GONE);
	}

	/** The position a new item takes: after the last one. */
	public int getNextPosition() {
		return getItemCount();
	}

	@Override
	public void addItem(LauncherItem item) {
		ItemView view = item.getItemView();
		view.setItem(item);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		// The position is also the child index, so an item whose position exceeds the current
		// child count makes addView fail.
		itemsContainer.addView((View) view, item.position, lp);
		items.add(item);
	}

	@Override
	public void attachToContainer() {
		// Moves the already inflated cardContainer into widgetView. It is first detached from any
		// previous parent, because a view can have only one parent.
		if (widgetView != null) {
			widgetView.removeAllViews();
			View parentView = (View) cardContainer.getParent();
			if (parentView != null) {
				((ViewGroup) parentView).removeView(cardContainer);
			}
			widgetView.addView(cardContainer, 0);
		}
	}

	public void refreshGroupOf(LauncherItem item) {
		// Re-applies backgrounds to every item with the same group number.
		refreshGroup(item.group);
	}

	public void refreshGroup(int group) {
		ArrayList items = getItemsInGroup(group);
		for (Object item : items) {
			((LauncherItem) item).applyBackground();
		}
	}

	@Override
	public void showContents() {
		if (expandBar != null) {
			expandBar.setVisibility(View.VISIBLE);
			// The expand bar shows the title, and the card gets back its full height.
			expandText.setText(getTitle());

			ViewGroup.LayoutParams lp = cardContainer.getLayoutParams();
			lp.height = cardHeight;
			cardContainer.setLayoutParams(lp);
		}
	}

	@Override
	public void hideContents() {
		if (expandBar != null) {
			expandBar.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = cardContainer.getLayoutParams();
			// For example, cardHeight 200 and titleHeight 40 leave 160 pixels.
			lp.height = cardHeight - titleHeight;
			cardContainer.setLayoutParams(lp);
		}
	}

	public void setHeaderText(int resId) {
		if (moreButton != null) {
			moreButton.setText(resId);
		}
	}

	public void setHeaderVisibility(int visibility) {
		if (moreButton != null) {
			moreButton.setVisibility(visibility);
		}
	}

	/**
	 * Linear scan of items; a group no item has gives an empty list.
	 */
	private ArrayList getItemsInGroup(int group) {
		ArrayList list = new ArrayList();
		for (Object item : items) {
			if (((LauncherItem) item).group == group) {
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public int getItemCount() {
		// This is not the list size but the last item's position plus one. With positions 0, 1 and
		// 4 it returns 5, and an empty or null list gives 0. It relies on the last entry holding
		// the highest position.
		int lastIndex = 0;
		if (items != null && items.size() != 0) {
			lastIndex = ((LauncherItem) items.get(items.size() - 1)).position + 1;
		}
		return lastIndex;
	}

	public int getCardHeight() {
		return context.getResources().getDimensionPixelSize(R.dimen.card_height3);
	}

	/** The height of the card's item editor. */
	public int getHeight() {
		return getCardHeight();
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Kept in memory; SidebarService.saveCategory shows or hides the card by it. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected int getDefaultLayoutId() {
		return R.layout.custom_card1;
	}

	protected int getItemLayoutId() {
		return R.layout.custom_item_app;
	}

	@Override
	public void inflateCard() {
		// Sizes are read before inflating because showContents and hideContents use cardHeight.
		cardWidth = context.getResources().getDimensionPixelSize(R.dimen.item_width);
		cardHeight = getCardHeight();
		// Inflated without a parent; it is added to widgetView below with the card height.
		cardContainer = (ViewGroup) LayoutInflater.from(context).inflate(getDefaultLayoutId(), null);
		scrollView = (HorizontalScrollView) cardContainer.findViewById(R.id.scrollView1);
		expandBar = cardContainer.findViewById(R.id.expand_bar);
		// Layouts without an expand bar skip its icon and text, and later code checks expandBar
		// before touching either.
		if (expandBar != null) {
			expandIcon = (ImageView) cardContainer.findViewById(R.id.expand_icon);
			expandIcon.setAlpha(SidebarService.toAlpha(Preferences.getInstance().getTransparency()));
			expandText = (TextView) cardContainer.findViewById(R.id.expand_text);
		}
		moreButton = (TextView) cardContainer.findViewById(R.id.text_more);
		if (moreButton != null) {
			moreButton.setOnClickListener(new CardClickListener(this));
		}
		actionContainer = (ViewGroup) cardContainer.findViewById(R.id.action_container);
		// Only layouts with an action container get an add button.
		if (actionContainer != null) {
			inflateAction(actionContainer);
		}
		itemsContainer = (ViewGroup) cardContainer.findViewById(R.id.item_container_inner);
		// The same scroll view is fetched again as a ViewGroup; a tap on its first child toggles
		// expansion in edit mode.
		ViewGroup scrollViewTabs = (ViewGroup) cardContainer.findViewById(R.id.scrollView1);

		if (scrollViewTabs != null) {
			scrollViewTabs.getChildAt(0).setOnClickListener(new CardToggleListener(this));
		}

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
		widgetView.addView(cardContainer, 0, lp);

		// Registers for edit-mode changes, then applies the current mode once so the card starts
		// in step with it.
		SidebarManager.getInstance().addListener(this);
		onStateChanged(SidebarManager.getInstance().isEditMode());

		if (isTitleShown()) {
			showContents();
		} else {
			hideContents();
		}
	}

	private void inflateAction(ViewGroup parent) {
		// The item layout is attached to parent, so the add button is parent's first child.
		LayoutInflater.from(context).inflate(getItemLayoutId(), parent, true);
		addButton = (ItemView) parent.getChildAt(0);
		addButton.setTitle(R.string.item_title_add);
		addButton.setScaleType(ImageView.ScaleType.CENTER);
		((View) addButton).setOnClickListener(new CardExpandListener(this));
		refreshActionColors();
	}

	public void setActionVisibility(int visibility) {
		if (actionContainer != null) {
			actionContainer.setVisibility(visibility);
		}
	}

	public void registerCard() {
		// Opens the item picker for this card; it is reached from the add button.
		SidebarManager.getInstance().openItemPicker(this);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStateChanged(boolean editMode) {
		if (itemView != null) {
			itemView.onStateChanged(editMode);
		}
		// Leaving edit mode always collapses the card, without animation.
		if (!editMode) {
			collapse(false);
		}
	}

	@Override
	public boolean hasView() {
		return cardContainer != null;
	}

	@Override
	public void unregister() {
		SidebarManager.getInstance().removeListener(this);
	}

	public void expand(boolean animated) {
		// toggleExpand and other cards read expanded.
		expanded = true;

		// only one card stays expanded at a time
		ArrayList<BaseCard> cards = (ArrayList<BaseCard>) CardManager.getInstance().loadCards(context);
		for (BaseCard card : cards) {
			if (card.expanded && card != this) {
				card.collapse(animated);
			}
		}

		itemView.expand(animated);
	}

	@Override
	public void collapse(boolean animated) {
		expanded = false;
		if (itemView != null) {
			itemView.collapse(animated);
		}
	}

	@Override
	public void toggleExpand() {
		if (expanded) {
			collapse(true);
		} else {
			expand(true);
		}
	}

	public void logClick() {
		// Logs a click_card event whose type parameter is this card's type name.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", getTypeName());
		EventTracker.logEventWithParams(context, "click_card", params);
	}

	protected abstract void onActionClick(View view);

	@Override
	public void refreshTheme() {
		if (itemView != null) {
			itemView.refreshTheme();
		}

		Resources res = context.getResources();

		if (moreButton != null) {
			moreButton.setTextColor(res.getColor(R.color.default_title_color6));
		}

		// expandIcon and expandText are looked up only when expandBar exists, so this check covers
		// both.
		if (expandBar != null) {
			expandIcon.setImageDrawable(res.getDrawable(R.drawable.ic_expand_down));
			expandText.setTextColor(res.getColor(R.color.default_title_color7));
		}

		refreshActionColors();
	}

	/** Colours of the add button; apart from the overridable refreshColors. */
	private void refreshActionColors() {
		if (addButton != null) {
			Resources res = context.getResources();
			addButton.setTitleColor(res.getColor(R.color.default_title_color1));
			addButton.setImageResource(R.drawable.ic_add);
			addButton.setBackgroundDrawable(res.getDrawable(R.drawable.card_item_bkg));
		}
	}

	@Override
	public void setCardAlpha(int alpha) {
		// Each view is checked first because layouts and inflation state can leave it null.
		if (itemView != null) {
			itemView.setAlpha(alpha);
		}
		if (expandIcon != null) {
			expandIcon.setAlpha(alpha);
		}
	}
}
