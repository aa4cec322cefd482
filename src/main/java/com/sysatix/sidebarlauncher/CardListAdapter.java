/*
 * Places one view per card from cards.CardManager directly into a container instead of handing
 * them to a ListView. The constructor registers an observer on the adapter itself, so
 * notifyDataSetChanged refills the container, and then fills it once. Every count and item lookup
 * calls loadCards again, so the container always mirrors that manager's current list.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.widget.CategoryItemView;

/**
 * The card list: one CategoryItemView per card of cards.CardManager, in card order. Each card is
 * inflated once into its frame; the list container is refilled whenever the data set changes
 * (a card removed or moved).
 */
public class CardListAdapter extends BaseAdapter {
	private final Context context;
	private final ViewGroup container;

	public CardListAdapter(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
		// Listening to its own changes is what rebuilds the container after callers move or remove
		// a card and call notifyDataSetChanged.
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillContainer();
			}
		});
		fillContainer();
	}

	private void fillContainer() {
		// Every view is removed and added again. Each card keeps its inflated itemView, so a
		// refill reuses those views instead of inflating them again.
		container.removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			container.addView(getView(i, null, container));
		}
	}

	@Override
	public int getCount() {
		return CardManager.getInstance().loadCards(context).size();
	}

	@Override
	public Object getItem(int position) {
		return CardManager.getInstance().loadCards(context).get(position);
	}

	@Override
	public long getItemId(int position) {
		// The card's database row id serves as the item id.
		return ((BaseCard) getItem(position)).rowId;
	}

	/**
	 * The card's frame, inflated from its layout (item_category) on first use.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCard card = (BaseCard) getItem(position);
		// A card that already has an itemView is returned as it is. convertView is ignored because
		// each card owns exactly one view.
		if (card.itemView == null) {
			CategoryItemView frame = (CategoryItemView) LayoutInflater.from(context).inflate(
					card.getLayoutId(), parent, false);
			frame.bindCard(card);
			card.inflateCard();
			card.attachToContainer();
			frame.bindCard(card);
			frame.refreshTheme();
		}
		return card.itemView;
	}
}
