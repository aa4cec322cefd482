/*
 * Frames one card in the card list and routes the user's edit actions from it. onFinishInflate
 * looks up the body and the edit-bar buttons and makes this view the click, long-click and drag
 * listener for them, so bindCard must come after inflation because it uses those views.
 * onStateChanged records edit mode, and that flag decides whether expand shows the bar, whether a
 * tap on the frame toggles the card, what a long press does and whether drags are accepted. A drop
 * hands the dragged card's position and this card's position to SidebarManager.moveCard.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.CardManager;

/**
 * A card's frame in the card list: the card's body (CardContentView, the card's widgetView) and,
 * while the card is expanded in edit mode, its edit bar (add items, rename, show or hide the
 * title, remove the card, leave edit mode). In edit mode a long press drags the card; dropping it
 * on another card moves it there.
 */
public class CategoryItemView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnDragListener {
	private BaseCard card;
	private CardContentView contentView;
	private View editBar;
	private View addButton;
	private View removeButton;
	private TextView titleButton;
	/**
	 * Set only by onStateChanged; it is false until the first call, so a fresh frame behaves as
	 * outside edit mode.
	 */
	private boolean editMode;

	public CategoryItemView(Context context) {
		super(context);
	}

	public CategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each looked-up view must be in the inflated layout, because the listener calls below
		// dereference them and a missing one fails here.
		contentView = (CardContentView) findViewById(R.id.card_content);
		editBar = findViewById(R.id.edit_bar);
		addButton = findViewById(R.id.edit_add);
		removeButton = findViewById(R.id.edit_remove);
		titleButton = (TextView) findViewById(R.id.edit_show_title);
		addButton.setOnClickListener(this);
		findViewById(R.id.edit_rename).setOnClickListener(this);
		titleButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		findViewById(R.id.edit_done).setOnClickListener(this);
		// The frame is a click target too; its clicks reach the default branch of onClick because
		// its id matches none of the bar's buttons.
		setOnClickListener(this);
		setOnLongClickListener(this);
		setOnDragListener(this);
	}

	/**
	 * Makes this the card's frame and its body the card's widgetView; binding again refreshes the
	 * edit bar.
	 */
	public void bindCard(BaseCard card) {
		this.card = card;
		// These back-references let other code reach the frame and body through the card; a card
		// bound again to another frame points at the newest one.
		card.itemView = this;
		card.widgetView = contentView;
		// Cards whose layout has an add button take items; the bar offers the same.
		addButton.setVisibility(contentView.findViewById(R.id.action_container) != null
				? View.VISIBLE : View.GONE);
		removeButton.setVisibility(card.isDismissible() ? View.VISIBLE : View.GONE);
		titleButton.setSelected(card.isTitleShown());
		// A disabled CardItem is hidden outright, while cards of other types are always shown.
		setVisibility(!(card instanceof CardItem) || ((CardItem) card).isEnabled() ? View.VISIBLE : View.GONE);
	}

	public void onStateChanged(boolean editMode) {
		this.editMode = editMode;
		// Leaving edit mode hides the bar at once, but entering it shows nothing until expand is
		// called.
		if (!editMode) {
			editBar.setVisibility(View.GONE);
		}
	}

	public void expand(boolean animated) {
		// Outside edit mode expanding leaves the bar hidden.
		if (editMode) {
			editBar.setVisibility(View.VISIBLE);
		}
	}

	public void collapse(boolean animated) {
		editBar.setVisibility(View.GONE);
	}

	public void refreshTheme() {
		int color = getResources().getColor(R.color.menu_title_color);
		// Every child of the edit bar is cast to TextView, so the bar's layout must hold only
		// TextViews.
		for (int i = 0; i < ((LinearLayout) editBar).getChildCount(); i++) {
			((TextView) ((LinearLayout) editBar).getChildAt(i)).setTextColor(color);
		}
	}

	/**
	 * alpha 0 to 255, for the edit bar's background.
	 */
	public void setAlpha(int alpha) {
		// A bar without a background is left as it is.
		if (editBar.getBackground() != null) {
			editBar.getBackground().setAlpha(alpha);
		}
	}

	public void onClick(View v) {
		// Any tap, on the bar or on the frame, first reports user activity to SidebarManager.
		SidebarManager.getInstance().notifyUserActivity();
		switch (v.getId()) {
		// Add and rename both treat the card as a CardItem.
		case R.id.edit_add:
			((CardItem) card).registerCard();
			break;
		case R.id.edit_rename:
			SidebarManager.getInstance().showNameEditor((CardItem) card);
			break;
		case R.id.edit_show_title:
			// Flips the card's title flag; titleButton's selected state is set from that flag in
			// bindCard.
			card.setShowTitle(!card.isTitleShown());
			break;
		case R.id.edit_remove:
			CardManager.getInstance().removeCategory(card);
			break;
		case R.id.edit_done:
			SidebarManager.getInstance().setEditMode(false);
			break;
		default:
			// A tap on the frame itself: in edit mode it expands or collapses the card.
			if (editMode) {
				card.toggleExpand();
			}
			break;
		}
	}

	/**
	 * Outside edit mode a long press turns edit mode on; in edit mode it starts dragging the card.
	 */
	public boolean onLongClick(View v) {
		if (!editMode) {
			SidebarManager.getInstance().setEditMode(true);
		} else {
			// The card itself travels as the drag's local state, which onDrag reads back on the
			// target frame; no ClipData is passed.
			startDragAndDrop(null, new View.DragShadowBuilder(this), card, 0);
		}
		return true;
	}

	public boolean onDrag(View v, DragEvent event) {
		// Only the drop moves anything: dragging the card at position 0 onto the card at 2 calls
		// moveCard(0, 2).
		if (event.getAction() == DragEvent.ACTION_DROP) {
			BaseCard dragged = (BaseCard) event.getLocalState();
			SidebarManager.getInstance().moveCard(dragged.position, card.position);
		}
		// The same answer is returned for every event, and a false answer to ACTION_DRAG_STARTED
		// means this view gets no more events for that drag, the drop included, so cards take
		// drops only in edit mode.
		return editMode;
	}
}
